/*
 * Immutable description of how to rescale data in time: an aggregation algorithm applied over
 * intervals of scaleSize units. It can only be built through the static factory.
 */
package cern.accsoft.cals.extr.domain.core.constants;

import java.io.Serializable;

public class TimescalingProperties implements Serializable {
    private final ScaleAlgorithm scaleAlgorithm;
    private final int scaleSize;
    private final LoggingTimeInterval timeInterval;

    private TimescalingProperties(ScaleAlgorithm scaleAlgorithm, int scaleSize, LoggingTimeInterval timeInterval) {
        this.scaleAlgorithm = scaleAlgorithm;
        this.scaleSize = scaleSize;
        this.timeInterval = timeInterval;
    }

    /**
     * The only way to create an instance; no argument is checked.
     */
    public static TimescalingProperties getTimeScaleProperties(ScaleAlgorithm scaleAlgorithm, int scaleSize,
            LoggingTimeInterval timeInterval) {
        return new TimescalingProperties(scaleAlgorithm, scaleSize, timeInterval);
    }

    public ScaleAlgorithm getScaleAlgorithm() {
        return scaleAlgorithm;
    }

    public int getScaleSize() {
        return scaleSize;
    }

    public LoggingTimeInterval getTimeInterval() {
        return timeInterval;
    }

    /** The length of one scaling interval in milliseconds. */
    public long getIntervalMs() {
        // The int scale size times the long unit is computed as a long. Example: 5 MINUTE gives 5
        // × 60,000 = 300,000 ms.
        return scaleSize * timeInterval.getTimeMs();
    }

    @Override
    public String toString() {
        return scaleAlgorithm + " every " + scaleSize + " " + timeInterval;
    }
}
