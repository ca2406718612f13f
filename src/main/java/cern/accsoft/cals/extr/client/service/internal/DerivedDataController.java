/*
 * Turns raw data into derived values for a variable. Subclasses supply the raw reader,
 * getRawDataInTimeWindow. getDerivatedDataSet first makes sure the variable's derivations and
 * driving variable are loaded through DerivationUtils. It then reads raw points from either the
 * driving variable (when the variable is virtual) or the variable itself, and derives each point
 * with the derivation that selectDerivation picks for that point's stamp. The selection mode and
 * derivation time are fixed at construction and shared by every call.
 */
package cern.accsoft.cals.extr.client.service.internal;

import cern.accsoft.cals.extr.client.service.RequestInfo;
import cern.accsoft.cals.extr.domain.core.constants.DerivationSelection;
import cern.accsoft.cals.extr.domain.core.deriveddata.Derivation;
import cern.accsoft.cals.extr.domain.core.deriveddata.DerivedData;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.TimeseriesDataSetImpl;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

/**
 * Computes the data of virtual variables (from their driving variable) and of variables with a derivation context
 * (from their own raw data), with the derivation that the selection chooses.
 */
abstract class DerivedDataController extends AbstractService {
    private final DerivationSelection derivationSelection;
    private final Timestamp derivationTime;

    DerivedDataController(RequestInfo info, DerivationSelection derivationSelection, Timestamp derivationTime) {
        super(info);
        this.derivationSelection = derivationSelection;
        this.derivationTime = derivationTime;
    }

    DerivationSelection getDerivationSelection() {
        return derivationSelection;
    }

    Timestamp getDerivationTime() {
        return derivationTime;
    }

    /**
     * Implemented by subclasses; gets the variable that getDerivatedDataSet passes, which for
     * virtual variables is the driving variable and not the one requested.
     */
    protected abstract TimeseriesDataSet getRawDataInTimeWindow(Variable variable, Timestamp startTime,
            Timestamp endTime);

    TimeseriesDataSet getDerivatedDataSet(Variable variable, Timestamp startTime, Timestamp endTime) {
        // Derivations are loaded only when the list is still null, which is how Variable marks
        // them as not yet set, so a variable that was already loaded keeps the list it has.
        if (!variable.areDerivationsSet()) {
            DerivationUtils.setVariableDerivations(variable, info);
        }
        // Runs on every call, whether or not the derivations were already loaded, and must come
        // before the line that follows, which reads the driving variable.
        DerivationUtils.setDrivingVariableForVariable(variable, info);
        // A virtual variable has no stored data of its own, so its raw points come from the
        // driving variable, while the result still carries the requested variable's name.
        Variable source = variable.isVirtual() ? variable.getDrivingVariable() : variable;
        TimeseriesDataSetImpl result = new TimeseriesDataSetImpl();
        result.setVariableName(variable.getVariableName());
        // Keeps one DerivedData instance per derivation for this call, so that a thousand points
        // sharing a single derivation create just one instance.
        Map<Derivation, DerivedData> instances = new HashMap<>();
        for (TimeseriesData raw : getRawDataInTimeWindow(source, startTime, endTime)) {
            // The derivation is picked separately for each point, so within one window points on
            // either side of a validFrom boundary can be derived differently.
            Derivation derivation = selectDerivation(variable, raw.getStamp());
            result.add(instances.computeIfAbsent(derivation, DerivationUtils::getDerivedDataInstance).derive(raw,
                    derivation));
        }
        return result;
    }

    /**
     * AVAILABLE_AT_TIME_OF_DATA: the newest derivation valid at the stamp (the oldest one before all of them);
     * otherwise the newest derivation.
     */
    private Derivation selectDerivation(Variable variable, Timestamp stamp) {
        // Starts from the first derivation in the list, valid or not, and replaces it with any
        // later one that is valid and starts after it. Example with AVAILABLE_AT_TIME_OF_DATA,
        // validFrom values 10, 20, 30 and stamp 25: 10 is taken first, 20 is valid and later so it
        // replaces 10, and 30 is not valid, so the result is 20. A stamp of 5 keeps 10. With
        // BEST_NOW or RAW every derivation counts as valid, so the result is 30.
        Derivation selected = null;
        for (Derivation derivation : variable.getDerivations()) {
            boolean valid = derivationSelection != DerivationSelection.AVAILABLE_AT_TIME_OF_DATA
                    || !derivation.getValidFrom().after(stamp);
            if (selected == null || valid && derivation.getValidFrom().after(selected.getValidFrom())) {
                selected = derivation;
            }
        }
        return selected;
    }
}
