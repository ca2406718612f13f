/*
 * Truncates a given instant in UTC to the constant's unit. NOW only drops digits below the
 * millisecond, and START_OF_HOUR turns 10:37:12.345Z into 10:00:00Z.
 */
package cern.accsoft.cals.extr.domain.core.snapshot;

import java.sql.Timestamp;
import java.time.Instant;
import java.time.temporal.ChronoUnit;

/** The reference time that a length of time is counted back from, in UTC. */
public enum PriorTime {
    NOW(ChronoUnit.MILLIS), START_OF_HOUR(ChronoUnit.HOURS), START_OF_DAY(ChronoUnit.DAYS);

    private final ChronoUnit unit;

    PriorTime(ChronoUnit unit) {
        this.unit = unit;
    }

    public Timestamp getTime(Instant now) {
        return Timestamp.from(now.truncatedTo(unit));
    }
}
