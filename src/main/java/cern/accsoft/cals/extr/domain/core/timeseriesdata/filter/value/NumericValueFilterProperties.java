/*
 * Tests numeric points against a bound. The constructor rejects any operator outside OPERATORS,
 * and accepts compares the point's double with the bound through Double.compare, then maps the
 * sign of the result to the chosen operator.
 */
package cern.accsoft.cals.extr.domain.core.timeseriesdata.filter.value;

import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.NumericData;

import java.util.List;

/** Keeps the numeric values that compare with a bound by one of {@code < <= > >= = !=}. Null values never pass. */
public class NumericValueFilterProperties extends AbstractVariableValueFilterProperties<Double> {
    public static final List<String> OPERATORS = List.of("<=", ">=", "!=", "<", ">", "=");

    private final String operator;
    private final double bound;

    public NumericValueFilterProperties(String operator, double bound) {
        // Only the exact strings listed are accepted, so "==" or "<>" throws
        // IllegalArgumentException.
        if (!OPERATORS.contains(operator)) {
            throw new IllegalArgumentException("Unknown operator " + operator + ", expected one of " + OPERATORS);
        }
        this.operator = operator;
        this.bound = bound;
    }

    @Override
    public boolean accepts(TimeseriesData data) {
        // Vector points and null values fail here, before getDoubleValue, which would unbox a null
        // in NumericDoubleData.
        if (!(data instanceof NumericData) || ((NumericData) data).isNullValue()) {
            return false;
        }
        // Double.compare puts NaN above every number, so a NaN value passes ">" and "!=" for any
        // finite bound. For value 3.0 and bound 5.0, cmp is negative, so "<=" passes.
        int cmp = Double.compare(((NumericData) data).getDoubleValue(), bound);
        switch (operator) {
        case "<":
            return cmp < 0;
        case "<=":
            return cmp <= 0;
        case ">":
            return cmp > 0;
        case ">=":
            return cmp >= 0;
        case "=":
            return cmp == 0;
        // Only "!=" reaches this branch, since the constructor admits nothing else.
        default:
            return cmp != 0;
        }
    }
}
