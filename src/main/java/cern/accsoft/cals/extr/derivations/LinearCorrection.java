/*
 * A derivation that applies a linear scale and offset to numeric raw points, reading both numbers
 * from the derivation's parameter string each time a point is derived.
 */
package cern.accsoft.cals.extr.derivations;

import cern.accsoft.cals.extr.domain.core.deriveddata.Derivation;
import cern.accsoft.cals.extr.domain.core.deriveddata.DerivedData;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.NumericData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.NumericDoubleData;

/** value * factor + offset, with the derivation's parameters "factor offset"; a null value stays null. */
public class LinearCorrection implements DerivedData {

    /**
     * Takes the driving variable of the first derivation in the list; an empty list throws
     * IndexOutOfBoundsException.
     */
    @Override
    public Variable getDrivingVariable(Variable variable) {
        return variable.getDerivations().get(0).getDrivingVariable();
    }

    @Override
    public TimeseriesData derive(TimeseriesData raw, Derivation derivation) {
        // Raw points must be NumericData, or the cast fails with ClassCastException.
        NumericData data = (NumericData) raw;
        if (data.isNullValue()) {
            return raw;
        }
        // Trimming first means leading spaces do not produce an empty first token. Example:
        // parameters "2 0.5" with value 3 give 3 × 2 + 0.5 = 6.5. Fewer than two tokens throws
        // ArrayIndexOutOfBoundsException, and a non-number token throws NumberFormatException.
        String[] parameters = derivation.getParameters().trim().split("\\s+");
        return new NumericDoubleData(raw.getStamp(),
                data.getDoubleValue() * Double.parseDouble(parameters[0]) + Double.parseDouble(parameters[1]));
    }
}
