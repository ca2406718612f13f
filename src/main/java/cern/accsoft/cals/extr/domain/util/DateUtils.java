/*
 * Formats and parses "yyyy-MM-dd HH:mm:ss.SSS" timestamp text in a LoggingTimeZone. Both public
 * methods get their formatter from formatFor, which builds a new strict formatter on every call.
 */
package cern.accsoft.cals.extr.domain.util;

import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeZone;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class DateUtils {
    public static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    private DateUtils() {
    }

    /**
     * A new SimpleDateFormat per call keeps its mutable parse state out of shared use. Because it
     * is non-lenient, parseTimestamp throws ParseException for a field out of range, such as month
     * 13, instead of rolling it over.
     */
    private static SimpleDateFormat formatFor(LoggingTimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(TIMESTAMP_FORMAT);
        format.setTimeZone(timeZone.getTimeZone());
        format.setLenient(false);
        return format;
    }

    /** "null" for a null stamp. */
    public static String formatTimestamp(Timestamp stamp, LoggingTimeZone timeZone) {
        return stamp == null ? "null" : formatFor(timeZone).format(stamp);
    }

    /** Parses yyyy-MM-dd HH:mm:ss.SSS in the given zone. */
    public static Timestamp parseTimestamp(String text, LoggingTimeZone timeZone) throws ParseException {
        return new Timestamp(formatFor(timeZone).parse(text).getTime());
    }
}
