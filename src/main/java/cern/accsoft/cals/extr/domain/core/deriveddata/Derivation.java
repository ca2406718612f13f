/*
 * Immutable description of one derivation of a variable. DerivedDataController compares validFrom
 * against each raw point's stamp to choose a derivation, and the DerivedData implementation
 * interprets the parameter string, as LinearCorrection does with its factor and offset.
 */
package cern.accsoft.cals.extr.domain.core.deriveddata;

import cern.accsoft.cals.extr.domain.core.metadata.Variable;

import java.io.Serializable;
import java.sql.Timestamp;

/** A derivation of a variable: the class that computes it, its driving variable, since when it is valid, its parameters. */
public class Derivation implements Serializable {
    private final String className;
    private final Variable drivingVariable;
    /**
     * The start of validity; a derivation counts as valid for stamps at or after this time.
     */
    private final Timestamp validFrom;
    /**
     * Free text whose format belongs to the deriving class.
     */
    private final String parameters;

    public Derivation(String className, Variable drivingVariable, Timestamp validFrom, String parameters) {
        this.className = className;
        this.drivingVariable = drivingVariable;
        this.validFrom = validFrom;
        this.parameters = parameters;
    }

    public String getClassName() {
        return className;
    }

    public Variable getDrivingVariable() {
        return drivingVariable;
    }

    public Timestamp getValidFrom() {
        return validFrom;
    }

    public String getParameters() {
        return parameters;
    }
}
