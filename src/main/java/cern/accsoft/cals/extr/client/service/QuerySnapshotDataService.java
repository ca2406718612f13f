/*
 * Remote queries over variable lists and saved snapshots: lists found by owner and patterns, one
 * public list by name, and snapshots found by criteria.
 */
package cern.accsoft.cals.extr.client.service;

import cern.accsoft.cals.extr.domain.core.metadata.VariableList;
import cern.accsoft.cals.extr.domain.core.metadata.VariableListSet;
import cern.accsoft.cals.extr.domain.core.snapshot.Snapshot;
import cern.accsoft.cals.extr.domain.core.snapshot.SnapshotCriteria;

import java.util.List;

public interface QuerySnapshotDataService {

    /**
     * Both the name and the description are taken as patterns and combined with the owner's user
     * name.
     */
    VariableListSet getVariableListsOfUserWithNameLikeAndDescLike(String userName, String listNamePattern,
            String listDescriptionPattern);

    /** The first public list whose name matches the pattern, or null. */
    VariableList getVariableListWithName(String listNamePattern);

    /**
     * The snapshots that the criteria select.
     */
    List<Snapshot> getSnapshotsFor(SnapshotCriteria criteria);

    /**
     * Fetches the given snapshot again, this time with its attributes.
     */
    Snapshot getSnapshotWithAttributes(Snapshot snapshot);
}
