/*
 * An ArrayList of VariableList; getVariableList is plain index access and throws on an index
 * outside the list.
 */
package cern.accsoft.cals.extr.domain.core.metadata;

import java.util.ArrayList;

public class VariableListSet extends ArrayList<VariableList> {

    public VariableList getVariableList(int index) {
        return get(index);
    }
}
