/*
 * An ArrayList of Variable; getVariables returns a new list of the same Variable objects, so
 * changes to that list leave the set unchanged.
 */
package cern.accsoft.cals.extr.domain.core.metadata;

import java.util.ArrayList;
import java.util.List;

public class VariableSet extends ArrayList<Variable> {

    public List<Variable> getVariables() {
        return new ArrayList<>(this);
    }
}
