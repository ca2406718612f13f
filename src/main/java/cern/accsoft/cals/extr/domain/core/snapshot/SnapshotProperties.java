/*
 * Snapshot properties: the inherited selection criteria plus the selected variables, which start
 * as an empty set rather than null.
 */
package cern.accsoft.cals.extr.domain.core.snapshot;

import cern.accsoft.cals.extr.domain.core.ClientSelectionDataCriteria;
import cern.accsoft.cals.extr.domain.core.metadata.VariableSet;

public class SnapshotProperties extends ClientSelectionDataCriteria {
    private VariableSet selectedVariables = new VariableSet();

    public VariableSet getSelectedVariables() {
        return selectedVariables;
    }

    /**
     * Accepts null, after which getSelectedVariables returns null.
     */
    public void setSelectedVariables(VariableSet selectedVariables) {
        this.selectedVariables = selectedVariables;
    }
}
