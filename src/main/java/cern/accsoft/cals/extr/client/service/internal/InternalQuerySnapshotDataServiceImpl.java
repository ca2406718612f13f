/*
 * Answers variable-list and snapshot requests by passing them on to three services that the
 * AbstractService base class supplies for the RequestInfo given at construction. Read queries
 * build a VariableListSpecification through SpecificationBuilder, set its filters, and hand it to
 * the metadata service's getMetaDataForSpec. Create, update and delete of variable lists go to the
 * metadata manipulation service. Snapshot calls go to the snapshot extraction service. The only
 * logic of its own is writing a new list's id back onto the list and rejecting deletion of a list
 * whose id is -1.
 */
package cern.accsoft.cals.extr.client.service.internal;

import cern.accsoft.cals.extr.client.service.RequestInfo;
import cern.accsoft.cals.extr.domain.core.metadata.VariableList;
import cern.accsoft.cals.extr.domain.core.metadata.VariableListSet;
import cern.accsoft.cals.extr.domain.core.metadata.VariableSet;
import cern.accsoft.cals.extr.domain.core.snapshot.Snapshot;
import cern.accsoft.cals.extr.domain.core.snapshot.SnapshotCriteria;
import cern.accsoft.cals.extr.domain.exceptions.DataAccessException;
import cern.accsoft.cals.extr.domain.service.spec.SpecificationBuilder;
import cern.accsoft.cals.extr.domain.service.spec.SpecificationBuilder.VariableListSpecification;

import java.util.List;

/**
 * <p>Internal Impl for {@link InternalQuerySnapshotDataService}.</p>
 *
 */
class InternalQuerySnapshotDataServiceImpl
        extends AbstractService
        implements InternalQuerySnapshotDataService {

    InternalQuerySnapshotDataServiceImpl(RequestInfo requestInfo) {
        super(requestInfo);
    }


    @Override
    public VariableListSet getVariableListsOfUser(String userName) {
        // Filtering by user name alone returns every list of that user.
        VariableListSpecification spec = SpecificationBuilder.newVariableListSpecificationInstance();
        spec.setUserName(userName);
        return getMetaDataService().getMetaDataForSpec(spec);
    }


    @Override
    public VariableListSet getVariableListsOfUserWithNameLikeAndDescLike(String userName, String listNamePattern, String listDescriptionPattern) {
        VariableListSpecification spec = SpecificationBuilder.newVariableListSpecificationInstance();
        // Each setter returns the spec, so the chain narrows one specification by user,
        // description pattern and name pattern together.
        spec.setUserName(userName).setListDesc(listDescriptionPattern).setListName(listNamePattern);
        return getMetaDataService().getMetaDataForSpec(spec);
    }


    @Override
    public VariableList getVariableListWithName(String listNamePattern) {
        VariableListSpecification spec = SpecificationBuilder.newVariableListSpecificationInstance();
        spec.setListName(listNamePattern);
        // With no user set, the name pattern may match lists of any user.
        VariableListSet varList = getMetaDataService().getMetaDataForSpec(spec);
        // An empty result gives null. When the pattern matches several lists, only the one at
        // index 0 is returned, so callers get one arbitrary match rather than an error.
        return varList.size()>0 ?
                varList.getVariableList(0) :
                null;
    }


    @Override
    public VariableListSet getGroupVariableListsForUserWithNameLike(String userName, String listNamePattern,
            String listDescriptionPattern) {
        VariableListSpecification spec = SpecificationBuilder.newVariableListSpecificationInstance();
        // Differs from the user query above only by the setGroupedVariableLists call.
        spec.setUserName(userName).setGroupedVariableLists().setListDesc(listDescriptionPattern)
                .setListName(listNamePattern);
        return getMetaDataService().getMetaDataForSpec(spec);
    }




    @Override
    public void saveNewVariableList(VariableList variableList) {
        // The id returned by createVariableList is stored on the caller's own object. Without this
        // the list keeps whatever id it had, and deleteVariableList below refuses an id of -1.
        variableList.setVariableListId(getMetaDataManipulationService().createVariableList(variableList));
    }

    @Override
    public int deleteVariableListVariables(VariableList variableList) {
        return getMetaDataManipulationService().deleteVariableListVariables(variableList);
    }


    @Override
    public void deleteVariableList(VariableList variableList) {
        // An id of -1 marks a list that was never saved. Such a list throws DataAccessException
        // with code 7 and never reaches the manipulation service.
        if (variableList.getVariableListId() != -1) {
            getMetaDataManipulationService().deleteVariableList(variableList);
        } else {
            throw new DataAccessException(7,
                    "Variable List Invalid");
        }
    }


    @Override
    public int insertVariableListVariables(VariableSet vars, VariableList variableList) {
        return getMetaDataManipulationService().insertVariableListVariables(vars, variableList);
    }


    @Override
    public int replaceVariableListVariables(VariableSet vars, VariableList variableList) {
        // Delete-then-insert is left to the manipulation service as one call, not done here as two
        // separate calls.
        return getMetaDataManipulationService().replaceVariableListVariables(vars, variableList);
    }

    @Override
    public VariableList updateVariableList(VariableList variableList, String updatedName, String updatedDescription, String updatedUsername, boolean updatedPublicFlag, String[] removedReadGroups, String[] removedWriteGroups, String[] addedReadGroups, String[] addedWriteGroups) {
        return getMetaDataManipulationService().updateVariableList(variableList, updatedName, updatedDescription, updatedUsername, updatedPublicFlag, removedReadGroups, removedWriteGroups, addedReadGroups, addedWriteGroups);
    }

    @Override
	public VariableListSet getPublicVariableListsWithNameLikeAndDescPattern(String listNamePattern, String listDescriptionPattern) {
		VariableListSpecification spec = SpecificationBuilder
				.newVariableListSpecificationInstance();
		// Only the name and description patterns are set. Unlike the other queries, no user name
		// is set here.
		spec.setListName(listNamePattern).setListDesc(listDescriptionPattern);
		return getMetaDataService().getMetaDataForSpec(spec);
	}


    @Override
    public List<Snapshot> getSnapshotsFor(SnapshotCriteria spec) {
        return getSnapshotExtractionService().getSnapshotsFor(spec);
    }


    @Override
    public Snapshot createSnapshot(Snapshot snapshot) {
        // The caller should use the returned Snapshot, since it comes from the service and may
        // differ from the argument.
        return getSnapshotExtractionService().create(snapshot);
    }

    @Override
    public Snapshot getSnapshotWithAttributes(Snapshot snapshot) {
        return getSnapshotExtractionService().getSnapshotWithAttributes(snapshot);
    }

    @Override
    public void deleteSnapshot(Snapshot snapshot) {
        getSnapshotExtractionService().delete(snapshot);
    }


    @Override
    public void updateSnapshot(Snapshot snapshot) {
        // Like deleteSnapshot, nothing is returned, so changes made by the service are not visible
        // to the caller through this call.
        getSnapshotExtractionService().update(snapshot);
    }
}
