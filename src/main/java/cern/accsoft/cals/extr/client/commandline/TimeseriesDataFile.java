/*
 * Lays out one block per added variable, in the order of addVariableData. Each block has a name
 * line, optional description, unit and datatype lines, a header, then one row per data point
 * holding its stamp and the point itself. OutputFile prints that point by its formatted value. The
 * variables and data sets are parallel lists kept in step by addVariableData, so the i-th data set
 * belongs to the i-th variable.
 */
package cern.accsoft.cals.extr.client.commandline;

import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeZone;
import cern.accsoft.cals.extr.domain.core.constants.TimescalingProperties;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSet;

import java.util.ArrayList;
import java.util.List;

/** One block per variable: its name, optionally its metadata, a header and a line per point. */
public class TimeseriesDataFile extends OutputFile {
    private final List<Variable> variables = new ArrayList<>();
    private final List<TimeseriesDataSet> dataSets = new ArrayList<>();

    public TimeseriesDataFile(LoggingTimeZone timeZone, boolean showMetaData, TimescalingProperties timescaling,
            boolean filtered, boolean timeUnixFormat) {
        super(timeZone, showMetaData, timescaling, filtered, timeUnixFormat);
    }

    public void addVariableData(Variable variable, TimeseriesDataSet data) {
        variables.add(variable);
        dataSets.add(data);
    }

    @Override
    void addRows(List<Object[]> rows) {
        for (int i = 0; i < variables.size(); i++) {
            Variable variable = variables.get(i);
            // An empty row, printed as a blank line, separates blocks; none precedes the first.
            if (i > 0) {
                rows.add(new Object[0]);
            }
            rows.add(new Object[] { "VARIABLE: " + variable.getVariableName() });
            if (showMetaData) {
                rows.add(new Object[] { "DESCRIPTION: " + variable.getDescription() });
                rows.add(new Object[] { "UNIT: " + variable.getUnit() });
                rows.add(new Object[] { "DATATYPE: " + variable.getVariableDataType() });
            }
            rows.add(new Object[] { "Timestamp (" + timeZone.getSymbol() + ")", "Value" });
            // A null data set still gives a block with its name and header, but no rows.
            if (dataSets.get(i) != null) {
                for (TimeseriesData data : dataSets.get(i)) {
                    // Null entries in a data set are skipped rather than printed as empty lines.
                    if (data != null) {
                        rows.add(new Object[] { data.getStamp(), data });
                    }
                }
            }
        }
    }
}
