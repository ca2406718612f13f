/*
 * Reports whether a Variable is versioned by asking the variable for its own isVersioned flag.
 */
package cern.accsoft.cals.extr.domain.util;

import cern.accsoft.cals.extr.domain.core.metadata.Variable;

public final class VariableUtils {

    private VariableUtils() {
    }

    /** A versioned variable may have several values for one stamp, each logged at another time. */
    public static boolean isVersioned(Variable variable) {
        return variable.isVersioned();
    }
}
