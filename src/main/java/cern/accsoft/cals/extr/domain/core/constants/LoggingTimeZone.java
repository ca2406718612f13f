/*
 * Time zones for displaying logged times, each paired with the short symbol printed after a time.
 */
package cern.accsoft.cals.extr.domain.core.constants;

import java.util.TimeZone;

public enum LoggingTimeZone {
    /**
     * LOCAL_TIME captures the JVM default zone when the enum is initialised, so later changes to
     * the default do not reach it.
     */
    UTC_TIME("UTC", TimeZone.getTimeZone("UTC")), LOCAL_TIME("LOCAL", TimeZone.getDefault());

    private final String symbol;
    private final TimeZone timeZone;

    LoggingTimeZone(String symbol, TimeZone timeZone) {
        this.symbol = symbol;
        this.timeZone = timeZone;
    }

    public String getSymbol() {
        return symbol;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    /**
     * Gives the symbol with a leading space, for example " UTC", ready to append after a formatted
     * time.
     */
    @Override
    public String toString() {
        return " " + symbol;
    }
}
