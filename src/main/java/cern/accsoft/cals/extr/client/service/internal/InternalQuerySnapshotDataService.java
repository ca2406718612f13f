package cern.accsoft.cals.extr.client.service.internal;

import cern.accsoft.cals.extr.client.service.QuerySnapshotDataService;
import cern.accsoft.cals.extr.domain.core.metadata.VariableList;
import cern.accsoft.cals.extr.domain.core.metadata.VariableListSet;
import cern.accsoft.cals.extr.domain.core.metadata.VariableSet;
import cern.accsoft.cals.extr.domain.core.snapshot.Snapshot;

/**
 * <p>Internal service for the access to the Data Warehouse. It can not be accessed directly from the client.</p>
 *
 */
interface InternalQuerySnapshotDataService extends QuerySnapshotDataService {

        /**
     * @param userName The user whose associated metadata is to be returned.
     * @return the {@link VariableListSet} of variables for the specified user.
     */
    VariableListSet getVariableListsOfUser(String userName);


    /**
     * @param userName The user whose associated metadata is to be returned.
     * @param listName The pattern matching the name of the variable list
     * @param listDescription The pattern matching the description of the variable list
     * @return VariableListSet corresponding to the specified user and the like clauses.
     */
    VariableListSet getGroupVariableListsForUserWithNameLike(String userName, String listName, String listDescription);


    /**
     * Saves the specified new variable list.
     * @param variableList the variable list to create.
     */
    void saveNewVariableList(VariableList variableList);


    /**
     * Deletes all the variables in the specified variable list.
     * @param variableList the {@link VariableList} associated with the variables to be removed.
     * @return the number of rows affected by the deletion.
     */
    int deleteVariableListVariables(VariableList variableList);


    /**
     * Delete the {@link VariableList} matching the specified criteria
     * @param variableList The {@link VariableList} to be removed.
     */
    void deleteVariableList(VariableList variableList);


    /**
     * Inserts variables corresponding to the specified set into the database associated with the variableList.
     * @param variableSet the set of variables to insert
     * @param variableList the variable list the set is to be associated with
     * @return the number of rows affected by the insertion operation.
     */
    int insertVariableListVariables(VariableSet variableSet, VariableList variableList);


    /**
     * Updates the {@link VariableList} specified using the other parameters
     * @param variableList {@link VariableList} which is to be updated
     * @param updatedName the new name of the list
     * @param updatedDescription the new description of the list
     * @param updatedUsername the new owner of the list
     * @param updatedPublicFlag whether the list is visible to the public
     * @param removedReadGroups the groups losing read access
     * @param removedWriteGroups the groups losing write access
     * @param addedReadGroups the groups gaining read access
     * @param addedWriteGroups the groups gaining write access
     * @return {@link VariableList} after update
     */
    VariableList updateVariableList(VariableList variableList, String updatedName, String updatedDescription, String updatedUsername,
                                    boolean updatedPublicFlag, String[] removedReadGroups, String[] removedWriteGroups, String[] addedReadGroups, String[] addedWriteGroups);


    /**
     * @param listName The pattern matching the name of the variable
     * @param listDescription The pattern matching the description of the variable
     * @return VariableListSet corresponding to the specified  the like clauses.
     */
    VariableListSet getPublicVariableListsWithNameLikeAndDescPattern(String listName, String listDescription);


    /**
     * @param snapshot The snapshot to be created.
     * @return the created snapshot.
     */
    Snapshot createSnapshot(Snapshot snapshot);


    /**
     * @param snapshot The snapshot whose associated metadata is to be deleted.
     */
    void deleteSnapshot(Snapshot snapshot);


    /**
     * @param snapshot The snapshot whose associated metadata is to be updated.
     */
    void updateSnapshot(Snapshot snapshot);


    /**
     * Deletes all the variables in the specified variable list and adds all the new variables.
     * @param variableSet the set of variables to insert
     * @param variableList the variable list the set is to be associated with
     * @return the number of rows affected by the insertion operation.
     */
    int replaceVariableListVariables(VariableSet variableSet, VariableList variableList);
}
