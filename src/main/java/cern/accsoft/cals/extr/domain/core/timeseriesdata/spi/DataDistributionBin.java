/*
 * One histogram bin: its two limits and the number of values in it, all fixed at construction.
 */
package cern.accsoft.cals.extr.domain.core.timeseriesdata.spi;

import java.io.Serializable;

/** The number of values in [bottomLimit, topLimit); the last bin of a set also holds its top limit. */
public class DataDistributionBin implements Serializable {
    private final double bottomLimit;
    private final double topLimit;
    /**
     * A count of values, not a share of the total.
     */
    private final long valueCount;

    public DataDistributionBin(double bottomLimit, double topLimit, long valueCount) {
        this.bottomLimit = bottomLimit;
        this.topLimit = topLimit;
        this.valueCount = valueCount;
    }

    public double getBottomLimit() {
        return bottomLimit;
    }

    public double getTopLimit() {
        return topLimit;
    }

    public long getValueCount() {
        return valueCount;
    }
}
