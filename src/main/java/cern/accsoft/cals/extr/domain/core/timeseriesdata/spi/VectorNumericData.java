/*
 * A point holding an array of doubles; the constructor, getDoubleValues and alignToTimestamp all
 * share the same array rather than copying it.
 */
package cern.accsoft.cals.extr.domain.core.timeseriesdata.spi;

import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.stream.Collectors;

public class VectorNumericData implements TimeseriesData {
    private final Timestamp stamp;
    private final double[] values;

    public VectorNumericData(Timestamp stamp, double[] values) {
        this.stamp = stamp;
        this.values = values;
    }

    @Override
    public Timestamp getStamp() {
        return stamp;
    }

    public double[] getDoubleValues() {
        return values;
    }

    @Override
    public TimeseriesData alignToTimestamp(Timestamp newStamp) {
        return new VectorNumericData(newStamp, values);
    }

    @Override
    public String getFormattedValue() {
        // Joins the elements with single spaces using Double.toString, so {1.0, 2.5} gives "1.0
        // 2.5"; an empty array and a null array both give an empty string.
        return values == null ? "" : Arrays.stream(values).mapToObj(Double::toString).collect(Collectors.joining(" "));
    }
}
