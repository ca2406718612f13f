/*
 * Creates, deletes and edits variable lists and the variables they hold; each call names the list
 * it acts on.
 */
package cern.accsoft.cals.extr.domain.service;

import cern.accsoft.cals.extr.domain.core.metadata.VariableList;
import cern.accsoft.cals.extr.domain.core.metadata.VariableSet;

/** Changes variable lists; the int results are the numbers of rows changed. */
public interface MetaDataManipulationService {

    /** Returns the new list's id. */
    long createVariableList(VariableList variableList);

    int deleteVariableListVariables(VariableList variableList);

    void deleteVariableList(VariableList variableList);

    /**
     * The VariableSet comes first and the target list second.
     */
    int insertVariableListVariables(VariableSet variables, VariableList variableList);

    int replaceVariableListVariables(VariableSet variables, VariableList variableList);

    /**
     * Group changes come as separate removed and added arrays for read and write access; the
     * method returns a VariableList.
     */
    VariableList updateVariableList(VariableList variableList, String updatedName, String updatedDescription,
            String updatedUsername, boolean updatedPublicFlag, String[] removedReadGroups, String[] removedWriteGroups,
            String[] addedReadGroups, String[] addedWriteGroups);
}
