/*
 * A named, owned list of variables that can be public or private. Everything except the id is
 * fixed at construction, and the variable set is a live collection for callers to fill.
 */
package cern.accsoft.cals.extr.domain.core.metadata;

import java.io.Serializable;

public class VariableList implements Serializable {
    /**
     * -1 until an id is assigned through the setter.
     */
    private long variableListId = -1;
    private final String variableListName;
    private final String description;
    private final String userName;
    private final boolean publicList;
    /**
     * Created empty; the getter returns this very set, so adding to it changes the list.
     */
    private final VariableSet variables = new VariableSet();

    public VariableList(String variableListName, String description, String userName, boolean publicList) {
        this.variableListName = variableListName;
        this.description = description;
        this.userName = userName;
        this.publicList = publicList;
    }

    public long getVariableListId() {
        return variableListId;
    }

    public void setVariableListId(long variableListId) {
        this.variableListId = variableListId;
    }

    public String getVariableListName() {
        return variableListName;
    }

    public String getDescription() {
        return description;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isPublicList() {
        return publicList;
    }

    public VariableSet getVariables() {
        return variables;
    }
}
