// Stand-in for the logging server: changes to the stored variable lists.
package standin;

import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.metadata.VariableList;
import cern.accsoft.cals.extr.domain.core.metadata.VariableSet;
import cern.accsoft.cals.extr.domain.exceptions.DataAccessException;
import cern.accsoft.cals.extr.domain.service.MetaDataManipulationService;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps variable lists in the shared Store, keyed by id. Creation assigns one more than the
 * largest id (1 when empty) and an empty read-group set. Every other call looks the list up by id
 * and throws DataAccessException if it is absent. Insertion skips names already present and counts
 * only additions. Replace clears the list first, then inserts.
 */
final class VariableLists implements MetaDataManipulationService {
    private final Store store;

    VariableLists(Store store) {
        this.store = store;
    }

    @Override
    public long createVariableList(VariableList variableList) {
        long id = store.lists.isEmpty() ? 1 : Collections.max(store.lists.keySet()) + 1;
        VariableList stored = new VariableList(variableList.getVariableListName(), variableList.getDescription(),
                variableList.getUserName(), variableList.isPublicList());
        stored.setVariableListId(id);
        stored.getVariables().addAll(variableList.getVariables());
        store.lists.put(id, stored);
        store.readGroups.put(id, new HashSet<>());
        return id;
    }

    @Override
    public int deleteVariableListVariables(VariableList variableList) {
        VariableSet variables = find(variableList).getVariables();
        int count = variables.size();
        variables.clear();
        return count;
    }

    @Override
    public void deleteVariableList(VariableList variableList) {
        store.lists.remove(find(variableList).getVariableListId());
    }

    @Override
    public int insertVariableListVariables(VariableSet variables, VariableList variableList) {
        VariableSet stored = find(variableList).getVariables();
        int count = 0;
        for (Variable variable : variables) {
            if (stored.stream().noneMatch(v -> v.getVariableName().equals(variable.getVariableName()))) {
                stored.add(variable);
                count++;
            }
        }
        return count;
    }

    @Override
    public int replaceVariableListVariables(VariableSet variables, VariableList variableList) {
        deleteVariableListVariables(variableList);
        return insertVariableListVariables(variables, variableList);
    }

    /** Write groups are not kept: nothing in the stand-in reads them. */
    @Override
    public VariableList updateVariableList(VariableList variableList, String updatedName, String updatedDescription,
            String updatedUsername, boolean updatedPublicFlag, String[] removedReadGroups, String[] removedWriteGroups,
            String[] addedReadGroups, String[] addedWriteGroups) {
        VariableList old = find(variableList);
        VariableList updated = new VariableList(updatedName, updatedDescription, updatedUsername, updatedPublicFlag);
        updated.setVariableListId(old.getVariableListId());
        updated.getVariables().addAll(old.getVariables());
        store.lists.put(updated.getVariableListId(), updated);
        Set<String> groups = store.readGroups.get(updated.getVariableListId());
        if (removedReadGroups != null) {
            groups.removeAll(Arrays.asList(removedReadGroups));
        }
        if (addedReadGroups != null) {
            groups.addAll(Arrays.asList(addedReadGroups));
        }
        return updated;
    }

    private VariableList find(VariableList variableList) {
        VariableList stored = store.lists.get(variableList.getVariableListId());
        if (stored == null) {
            throw new DataAccessException(10, "Unknown variable list " + variableList.getVariableListId());
        }
        return stored;
    }
}
