/*
 * The kinds of value a logged variable holds.
 */
package cern.accsoft.cals.extr.domain.core.constants;

public enum VariableDataType {
    NUMERIC, VECTOR_NUMERIC, FUNDAMENTAL
}
