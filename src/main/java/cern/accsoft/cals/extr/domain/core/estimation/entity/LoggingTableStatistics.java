/*
 * Immutable per-variable averages taken from the logging tables, all as double values.
 */
package cern.accsoft.cals.extr.domain.core.estimation.entity;

import java.io.Serializable;

/** What the logging tables hold on average for one variable: bytes per record, seconds between records, bytes of its metadata. */
public class LoggingTableStatistics implements Serializable {
    /**
     * Average size of one logged record, in bytes.
     */
    private final double avgSizeLogDataBytes;
    private final double avgIntervalTimeSec;
    private final double avgSizeVariableBytes;

    public LoggingTableStatistics(double avgSizeLogDataBytes, double avgIntervalTimeSec, double avgSizeVariableBytes) {
        this.avgSizeLogDataBytes = avgSizeLogDataBytes;
        this.avgIntervalTimeSec = avgIntervalTimeSec;
        this.avgSizeVariableBytes = avgSizeVariableBytes;
    }

    public double getAvgSizeLogDataBytes() {
        return avgSizeLogDataBytes;
    }

    public double getAvgIntervalTimeSec() {
        return avgIntervalTimeSec;
    }

    public double getAvgSizeVariableBytes() {
        return avgSizeVariableBytes;
    }
}
