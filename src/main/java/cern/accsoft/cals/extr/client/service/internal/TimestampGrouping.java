/*
 * Collects data sets together with their variable names and then merges them by timestamp. Column
 * order follows the order of addTimeseriesData calls, and the two lists stay index-aligned. Each
 * call to getMultiColumnTimeseriesDataSet rebuilds the rows from every set added so far.
 */
package cern.accsoft.cals.extr.client.service.internal;

import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.MultiColumnTimeseriesDataSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSet;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/** Merges the data sets of several variables into one row per distinct stamp, in time order, one column per variable. */
class TimestampGrouping {
    /**
     * Index i in this list names column i in the other list; adding the same variable twice gives
     * two columns.
     */
    private final List<String> variableNames = new ArrayList<>();
    private final List<TimeseriesDataSet> dataSets = new ArrayList<>();

    void addTimeseriesData(Variable variable, TimeseriesDataSet data) {
        variableNames.add(variable.getVariableName());
        dataSets.add(data);
    }

    MultiColumnTimeseriesDataSet getMultiColumnTimeseriesDataSet() {
        // The TreeMap keeps rows in ascending stamp order, with one array slot per added set.
        TreeMap<Timestamp, TimeseriesData[]> rows = new TreeMap<>();
        for (int column = 0; column < dataSets.size(); column++) {
            if (dataSets.get(column) != null) {
                for (TimeseriesData data : dataSets.get(column)) {
                    if (data != null) {
                        // Example with A at 1 and 2 and B at 2 and 3: rows are 1:[a1, null],
                        // 2:[a2, b2], 3:[null, b3]. A null set leaves its column empty, and a
                        // repeated stamp within one set keeps the later point.
                        rows.computeIfAbsent(data.getStamp(), stamp -> new TimeseriesData[dataSets.size()])[column] = data;
                    }
                }
            }
        }
        MultiColumnTimeseriesDataSet result = new MultiColumnTimeseriesDataSet(variableNames);
        rows.forEach(result::addRow);
        return result;
    }
}
