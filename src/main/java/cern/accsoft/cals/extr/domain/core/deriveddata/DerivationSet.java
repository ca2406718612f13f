package cern.accsoft.cals.extr.domain.core.deriveddata;

import java.util.ArrayList;

/** The derivations of one variable, in the order of their validity. */
public class DerivationSet extends ArrayList<Derivation> {
}
