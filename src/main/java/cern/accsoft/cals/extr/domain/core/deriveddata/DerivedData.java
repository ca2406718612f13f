/*
 * Contract for classes that compute derived values; DerivedDataController calls derive once per
 * raw point.
 */
package cern.accsoft.cals.extr.domain.core.deriveddata;

import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;

/** Computes derived values. Implementations live in cern.accsoft.cals.extr.derivations and have a no-arg constructor. */
public interface DerivedData {

    /**
     * Returns the variable whose raw data feeds the derivation.
     */
    Variable getDrivingVariable(Variable variable);

    TimeseriesData derive(TimeseriesData raw, Derivation derivation);
}
