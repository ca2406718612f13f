/*
 * A statistics holder whose count and stamp range are set by the constructor. The value statistics
 * start null and are filled in through setters, so a caller may set only some of them, and the
 * name can be changed later.
 */
package cern.accsoft.cals.extr.domain.core.timeseriesdata.spi;

import cern.accsoft.cals.extr.domain.core.timeseriesdata.VariableStatistics;

import java.sql.Timestamp;

public class VariableStatisticsImpl implements VariableStatistics {
    private String variableName;
    private long valueCount;
    private Double minValue;
    private Double maxValue;
    private Double avgValue;
    private Double standardDeviationValue;
    private Timestamp minStamp;
    private Timestamp maxStamp;

    /**
     * Stores the arguments as given and leaves min, max, mean and deviation null.
     */
    public VariableStatisticsImpl(String variableName, long valueCount, Timestamp minStamp, Timestamp maxStamp) {
        this.variableName = variableName;
        this.valueCount = valueCount;
        this.minStamp = minStamp;
        this.maxStamp = maxStamp;
    }

    @Override
    public String getVariableName() {
        return variableName;
    }

    /**
     * Renaming changes what VariableStatisticsSetImpl finds by name, because that class compares
     * names on every lookup.
     */
    public void setVariableName(String variableName) {
        this.variableName = variableName;
    }

    @Override
    public long getValueCount() {
        return valueCount;
    }

    @Override
    public Double getMinValue() {
        return minValue;
    }

    public void setMinValue(Double minValue) {
        this.minValue = minValue;
    }

    @Override
    public Double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(Double maxValue) {
        this.maxValue = maxValue;
    }

    @Override
    public Double getAvgValue() {
        return avgValue;
    }

    public void setAvgValue(Double avgValue) {
        this.avgValue = avgValue;
    }

    @Override
    public Double getStandardDeviationValue() {
        return standardDeviationValue;
    }

    public void setStandardDeviationValue(Double standardDeviationValue) {
        this.standardDeviationValue = standardDeviationValue;
    }

    @Override
    public Timestamp getMinStamp() {
        return minStamp;
    }

    @Override
    public Timestamp getMaxStamp() {
        return maxStamp;
    }
}
