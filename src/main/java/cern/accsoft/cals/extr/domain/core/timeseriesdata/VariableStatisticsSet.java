/*
 * Statistics of several variables, found by position, by variable name or by Variable.
 */
package cern.accsoft.cals.extr.domain.core.timeseriesdata;

import cern.accsoft.cals.extr.domain.core.metadata.Variable;

import java.io.Serializable;

public interface VariableStatisticsSet extends Serializable {

    int size();

    void addVariableStatistics(VariableStatistics statistics);

    /**
     * The position follows the order in which the statistics were added.
     */
    VariableStatistics getVariableStatistics(int index);

    /** null when the set holds no statistics of that name. */
    VariableStatistics getVariableStatistics(String variableName);

    VariableStatistics getVariableStatistics(Variable variable);
}
