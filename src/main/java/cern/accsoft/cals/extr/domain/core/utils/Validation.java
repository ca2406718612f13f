/*
 * Static checks. checkTimestamps throws DataAccessException with code 10 when the list holds a
 * null timestamp, and lets a null or empty list pass.
 */
package cern.accsoft.cals.extr.domain.core.utils;

import cern.accsoft.cals.extr.domain.exceptions.DataAccessException;

import java.sql.Timestamp;
import java.util.List;
import java.util.Objects;

public final class Validation {

    /**
     * Private, so the class is used only through its static methods.
     */
    private Validation() {
    }

    public static void checkTimestamps(List<Timestamp> timestamps) {
        if (timestamps != null && timestamps.stream().anyMatch(Objects::isNull)) {
            throw new DataAccessException(10, "The given timestamps contain a null timestamp");
        }
    }
}
