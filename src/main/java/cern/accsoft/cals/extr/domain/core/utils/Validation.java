package cern.accsoft.cals.extr.domain.core.utils;

import cern.accsoft.cals.extr.domain.exceptions.DataAccessException;

import java.sql.Timestamp;
import java.util.List;

public final class Validation {

    private Validation() {
    }

    public static void checkTimestamps(List<Timestamp> timestamps) {
        if (timestamps != null && timestamps.contains(null)) {
            throw new DataAccessException(10, "The given timestamps contain a null timestamp");
        }
    }
}
