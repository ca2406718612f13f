/*
 * A single lookup: the derivation context of a given variable, returned as a DerivationSet.
 */
package cern.accsoft.cals.extr.domain.service;

import cern.accsoft.cals.extr.domain.core.deriveddata.DerivationSet;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;

public interface DerivationExtractionService {

    DerivationSet getDerivationContext(Variable variable);
}
