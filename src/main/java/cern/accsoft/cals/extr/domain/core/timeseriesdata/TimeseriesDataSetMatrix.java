/*
 * Two insertion-ordered maps keyed by variable name, one holding the Variable and one its data
 * set. addTimeSeriesDataSet fills both together, so their keys always match.
 */
package cern.accsoft.cals.extr.domain.core.timeseriesdata;

import cern.accsoft.cals.extr.domain.core.metadata.Variable;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/** Data sets of several variables, kept by variable name in the order they were added. */
public class TimeseriesDataSetMatrix implements Serializable {
    private final Map<String, Variable> variables = new LinkedHashMap<>();
    private final Map<String, TimeseriesDataSet> dataSets = new LinkedHashMap<>();

    /**
     * Adding the same name again replaces both entries but keeps the name in its first position in
     * the order.
     */
    public void addTimeSeriesDataSet(Variable variable, TimeseriesDataSet dataSet) {
        variables.put(variable.getVariableName(), variable);
        dataSets.put(variable.getVariableName(), dataSet);
    }

    public String[] getVariablesName() {
        // A new array on each call, in insertion order; it is empty when nothing was added.
        return variables.keySet().toArray(new String[0]);
    }

    /**
     * Null for an unknown name; getTimeSeriesDataSet behaves the same way.
     */
    public Variable getVariable(String name) {
        return variables.get(name);
    }

    public TimeseriesDataSet getTimeSeriesDataSet(String name) {
        return dataSets.get(name);
    }
}
