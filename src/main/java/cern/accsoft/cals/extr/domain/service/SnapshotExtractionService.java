/*
 * Finds, reads, creates, updates and deletes snapshots. A snapshot found by criteria is passed
 * back to getSnapshotWithAttributes to load its properties.
 */
package cern.accsoft.cals.extr.domain.service;

import cern.accsoft.cals.extr.domain.core.snapshot.Snapshot;
import cern.accsoft.cals.extr.domain.core.snapshot.SnapshotCriteria;

import java.util.List;

/** Snapshots are identified by name and owner; those found by criteria come without their properties. */
public interface SnapshotExtractionService {

    List<Snapshot> getSnapshotsFor(SnapshotCriteria criteria);

    /** The snapshot with its properties, or null when it does not exist. */
    Snapshot getSnapshotWithAttributes(Snapshot snapshot);

    /**
     * Returns a Snapshot, which need not be the same object as the one passed in.
     */
    Snapshot create(Snapshot snapshot);

    void update(Snapshot snapshot);

    void delete(Snapshot snapshot);
}
