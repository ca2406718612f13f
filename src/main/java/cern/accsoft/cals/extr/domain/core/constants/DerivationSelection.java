/*
 * Controls which derivation a derived point uses; only AVAILABLE_AT_TIME_OF_DATA limits the choice
 * by stamp.
 */
package cern.accsoft.cals.extr.domain.core.constants;

public enum DerivationSelection {
    BEST_NOW, AVAILABLE_AT_TIME_OF_DATA, RAW
}
