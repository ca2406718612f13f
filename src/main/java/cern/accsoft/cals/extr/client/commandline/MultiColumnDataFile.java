/*
 * Lays out a multi-column dataset for OutputFile. It writes optional metadata lines, one per
 * variable, then a header row of a timestamp column followed by the data set's column names. After
 * that comes one row per stamp, with the stamp first and that row's values after it.
 * setVariablesData must be called before writing. With null data the header names the variables
 * instead, and no data rows follow.
 */
package cern.accsoft.cals.extr.client.commandline;

import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeZone;
import cern.accsoft.cals.extr.domain.core.constants.TimescalingProperties;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.metadata.VariableSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.MultiColumnTimeseriesDataSet;

import java.util.ArrayList;
import java.util.List;

/** One table: a column per variable, a row per stamp, an empty cell where a variable has no value. */
public class MultiColumnDataFile extends OutputFile {
    private VariableSet variables;
    private MultiColumnTimeseriesDataSet data;

    public MultiColumnDataFile(LoggingTimeZone timeZone, boolean showMetaData, TimescalingProperties timescaling,
            boolean filtered, boolean timeUnixFormat) {
        super(timeZone, showMetaData, timescaling, filtered, timeUnixFormat);
    }

    public void setVariablesData(VariableSet variables, MultiColumnTimeseriesDataSet data) {
        this.variables = variables;
        this.data = data;
    }

    @Override
    void addRows(List<Object[]> rows) {
        List<Object> header = new ArrayList<>();
        // The header's first cell shows the zone symbol the stamps are printed in.
        header.add("Timestamp (" + timeZone.getSymbol() + ")");
        for (Variable variable : variables) {
            if (showMetaData) {
                rows.add(new Object[] { "VARIABLE: " + variable.getVariableName() + ", DESCRIPTION: "
                        + variable.getDescription() + ", UNIT: " + variable.getUnit() + ", DATATYPE: "
                        + variable.getVariableDataType() });
            }
            // Variable names fill the header only when there is no data set; otherwise the data
            // set's own column names are used.
            if (data == null) {
                header.add(variable.getVariableName());
            }
        }
        if (data != null) {
            header.addAll(data.getColumnNames());
        }
        rows.add(header.toArray());
        for (int r = 0; data != null && r < data.size(); r++) {
            // Each row is one cell wider than the data row, so the stamp can go in cell 0. For
            // example, values [1.0, null] become [stamp, 1.0, null], and the null prints as an
            // empty cell.
            Object[] row = new Object[data.getRow(r).length + 1];
            row[0] = data.getStamp(r);
            System.arraycopy(data.getRow(r), 0, row, 1, row.length - 1);
            rows.add(row);
        }
    }
}
