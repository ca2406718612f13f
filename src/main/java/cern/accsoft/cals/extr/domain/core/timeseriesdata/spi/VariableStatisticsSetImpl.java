/*
 * An ArrayList of statistics. A lookup by name scans the list in order and returns the first entry
 * whose name equals the one given, so with duplicates the earlier entry wins.
 */
package cern.accsoft.cals.extr.domain.core.timeseriesdata.spi;

import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.VariableStatistics;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.VariableStatisticsSet;

import java.util.ArrayList;

public class VariableStatisticsSetImpl extends ArrayList<VariableStatistics> implements VariableStatisticsSet {

    @Override
    public void addVariableStatistics(VariableStatistics statistics) {
        add(statistics);
    }

    @Override
    public VariableStatistics getVariableStatistics(int index) {
        return get(index);
    }

    @Override
    public VariableStatistics getVariableStatistics(String variableName) {
        for (VariableStatistics statistics : this) {
            // Calls equals on the stored name: an entry with a null name throws
            // NullPointerException, and a null argument matches nothing.
            if (statistics.getVariableName().equals(variableName)) {
                return statistics;
            }
        }
        return null;
    }

    @Override
    public VariableStatistics getVariableStatistics(Variable variable) {
        // Delegates by name, so two Variable objects with the same name find the same entry.
        return getVariableStatistics(variable.getVariableName());
    }
}
