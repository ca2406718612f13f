/*
 * Metadata for one logged variable. The name, description, unit and data type are fixed at
 * construction, while the virtual, versioned and derivation-context flags and the derivation links
 * are set after construction. The derivations list stays null until loaded, and
 * DerivedDataController loads it on first use and then picks the driving variable as its source
 * when the variable is virtual.
 */
package cern.accsoft.cals.extr.domain.core.metadata;

import cern.accsoft.cals.extr.domain.core.constants.VariableDataType;
import cern.accsoft.cals.extr.domain.core.deriveddata.DerivationSet;

import java.io.Serializable;

public class Variable implements Serializable {
    private final String variableName;
    private final String description;
    private final String unit;
    private final VariableDataType variableDataType;
    /**
     * True means the variable has no stored data of its own, and its data is derived from the
     * driving variable.
     */
    private boolean virtual;
    private boolean versioned;
    private boolean derivationContext;
    /**
     * Null means not yet loaded; areDerivationsSet tests exactly that, and an empty list counts as
     * set.
     */
    private DerivationSet derivations;
    /**
     * Set through DerivationUtils before derived data is computed.
     */
    private Variable drivingVariable;

    public Variable(String variableName, String description, String unit, VariableDataType variableDataType) {
        this.variableName = variableName;
        this.description = description;
        this.unit = unit;
        this.variableDataType = variableDataType;
    }

    public String getVariableName() {
        return variableName;
    }

    public String getDescription() {
        return description;
    }

    public String getUnit() {
        return unit;
    }

    public VariableDataType getVariableDataType() {
        return variableDataType;
    }

    public boolean isVirtual() {
        return virtual;
    }

    public void setVirtual(boolean virtual) {
        this.virtual = virtual;
    }

    public boolean isVersioned() {
        return versioned;
    }

    public void setVersioned(boolean versioned) {
        this.versioned = versioned;
    }

    public boolean hasDerivationContext() {
        return derivationContext;
    }

    public void setDerivationContext(boolean derivationContext) {
        this.derivationContext = derivationContext;
    }

    /**
     * False only while the list is null, which is what triggers the lazy load in
     * DerivedDataController.
     */
    public boolean areDerivationsSet() {
        return derivations != null;
    }

    public DerivationSet getDerivations() {
        return derivations;
    }

    public void setDerivations(DerivationSet derivations) {
        this.derivations = derivations;
    }

    public Variable getDrivingVariable() {
        return drivingVariable;
    }

    public void setDrivingVariable(Variable drivingVariable) {
        this.drivingVariable = drivingVariable;
    }

    /**
     * Only the name is returned, so messages that concatenate a variable show just its name.
     */
    @Override
    public String toString() {
        return variableName;
    }
}
