/*
 * Resolves the derivations of a virtual variable and, from them, the variable that drives it.
 * setDrivingVariableForVariable loads the derivation set through the service located for the
 * request info only when none is set yet. It then instantiates the first derivation's class by
 * reflection and stores the driving variable that instance reports back on the variable.
 */
package cern.accsoft.cals.extr.client.service.internal;

import cern.accsoft.cals.extr.client.service.RequestInfo;
import cern.accsoft.cals.extr.domain.core.deriveddata.Derivation;
import cern.accsoft.cals.extr.domain.core.deriveddata.DerivationSet;
import cern.accsoft.cals.extr.domain.core.deriveddata.DerivedData;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.exceptions.DataAccessException;
import cern.accsoft.cals.extr.domain.service.DerivationExtractionService;

public final class DerivationUtils {

    public static final String DERIVED_DATA_PACKAGE = "cern.accsoft.cals.extr.derivations";

    private DerivationUtils() {
    }

    public static void setVariableDerivations(Variable var,
            RequestInfo info) {

        final DerivationExtractionService derivationService = ServiceLocator.getService(DerivationExtractionService.class,
                info);

        DerivationSet derivations = derivationService.getDerivationContext(var);
        var.setDerivations(derivations);
    }

    /**
     * creates the instance of the derivation as from the derivation linked to the virtual variable
     *
     * @param deriv the derivation used to instantiate the deriver
     * @return the instance of the DerivedData
     */

    public static DerivedData getDerivedDataInstance(Derivation deriv)
            throws DataAccessException {
        DerivedData derivedData = null;
        try {
            // The derivation supplies a simple class name that is resolved only inside
            // DERIVED_DATA_PACKAGE, so a name "X" loads "cern.accsoft.cals.extr.derivations.X".
            String className = DERIVED_DATA_PACKAGE + "." + deriv.getClassName();
            Class<?> derivedDataClass = Class.forName(className);
            // The class needs an accessible no-argument constructor; each reflective failure is
            // rethrown as DataAccessException with code 15.
            derivedData = (DerivedData) derivedDataClass.newInstance();
        } catch (InstantiationException e) {
            throw new DataAccessException(15,
                    "InstantiationException" + e.getLocalizedMessage());
        } catch (IllegalAccessException e) {
            throw new DataAccessException(15, "Illegal access" + e.getLocalizedMessage());
        } catch (ClassNotFoundException e) {
            throw new DataAccessException(15,
                    "Derivation Class Not Found" + e.getLocalizedMessage());
        }
        return derivedData;
    }

    public static void setDrivingVariableForVariable(Variable var, RequestInfo info) {
        // Null or non-virtual variables, and those whose driving variable is already set, are left
        // untouched, so repeated calls do no further lookups.
        if (var != null && var.isVirtual() && var.getDrivingVariable() == null) {
            if (!var.areDerivationsSet()) {
                setVariableDerivations(var, info);
            }
            DerivedData derivedData;
            // Only the first derivation the set's iterator yields is used; an empty set makes
            // next() throw NoSuchElementException.
            Derivation deriv = var.getDerivations().iterator().next(); // always take the first
            derivedData = getDerivedDataInstance(deriv);
            var.setDrivingVariable(derivedData.getDrivingVariable(var));
        }
    }

}
