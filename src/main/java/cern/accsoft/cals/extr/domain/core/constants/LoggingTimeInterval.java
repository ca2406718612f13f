/*
 * Fixed calendar units in milliseconds, used to compute window lengths and scaling intervals.
 */
package cern.accsoft.cals.extr.domain.core.constants;

public enum LoggingTimeInterval {
    /**
     * A month is taken as 30 days and a year as 365 days. The long literal 1000L makes the last
     * multiplication long, so YEAR reaches 31,536,000,000 ms, which is beyond the int range.
     */
    SECOND(1000L), MINUTE(60 * 1000L), HOUR(3600 * 1000L), DAY(24 * 3600 * 1000L), WEEK(7 * 24 * 3600 * 1000L),
    MONTH(30 * 24 * 3600 * 1000L), YEAR(365 * 24 * 3600 * 1000L);

    private final long timeMs;

    LoggingTimeInterval(long timeMs) {
        this.timeMs = timeMs;
    }

    public long getTimeMs() {
        return timeMs;
    }
}
