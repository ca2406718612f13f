/*
 * A scalar point whose boxed value may be null; isNullValue, getDoubleValue and getFormattedValue
 * each deal with that null in their own way.
 */
package cern.accsoft.cals.extr.domain.core.timeseriesdata.spi;

import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;

import java.sql.Timestamp;

public class NumericDoubleData implements NumericData {
    private final Timestamp stamp;
    private final Double value;

    /** A null value marks a stamp without data. */
    public NumericDoubleData(Timestamp stamp, Double value) {
        this.stamp = stamp;
        this.value = value;
    }

    @Override
    public Timestamp getStamp() {
        return stamp;
    }

    @Override
    public boolean isNullValue() {
        return value == null;
    }

    @Override
    public double getDoubleValue() {
        // Unboxing throws NullPointerException for a null value, so callers check isNullValue
        // first, as the numeric filter does.
        return value;
    }

    @Override
    public TimeseriesData alignToTimestamp(Timestamp newStamp) {
        // Keeps the value, null included, under the new stamp and leaves this point unchanged.
        return new NumericDoubleData(newStamp, value);
    }

    @Override
    public String getFormattedValue() {
        // Uses Double.toString, so 2.5 gives "2.5" and 1e10 gives "1.0E10".
        return value == null ? "" : value.toString();
    }
}
