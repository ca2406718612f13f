// Stand-in for the logging server: the stored snapshots, identified by name and owner.
package standin;

import cern.accsoft.cals.extr.domain.core.snapshot.Snapshot;
import cern.accsoft.cals.extr.domain.core.snapshot.SnapshotCriteria;
import cern.accsoft.cals.extr.domain.exceptions.DataAccessException;
import cern.accsoft.cals.extr.domain.service.SnapshotExtractionService;

import java.util.ArrayList;
import java.util.List;

final class Snapshots implements SnapshotExtractionService {
    private final Store store;

    Snapshots(Store store) {
        this.store = store;
    }

    @Override
    public List<Snapshot> getSnapshotsFor(SnapshotCriteria criteria) {
        List<Snapshot> result = new ArrayList<>();
        for (Snapshot s : store.snapshots) {
            if (Store.like(s.getName(), criteria.getNamePattern())
                    && (criteria.getOwner() == null || criteria.getOwner().equals(s.getOwner()))
                    && (s.isPublic() || !criteria.isPublicOnly())) {
                result.add(new Snapshot(s.getName(), s.getOwner(), s.isPublic()));
            }
        }
        return result;
    }

    @Override
    public Snapshot getSnapshotWithAttributes(Snapshot snapshot) {
        int index = indexOf(snapshot);
        return index < 0 ? null : store.snapshots.get(index);
    }

    @Override
    public Snapshot create(Snapshot snapshot) {
        if (indexOf(snapshot) >= 0) {
            throw new DataAccessException(10, "Snapshot " + snapshot.getName() + " of " + snapshot.getOwner() + " exists");
        }
        store.snapshots.add(snapshot);
        return snapshot;
    }

    @Override
    public void update(Snapshot snapshot) {
        store.snapshots.set(indexOf(snapshot), snapshot);
    }

    @Override
    public void delete(Snapshot snapshot) {
        int index = indexOf(snapshot);
        if (index >= 0) {
            store.snapshots.remove(index);
        }
    }

    private int indexOf(Snapshot snapshot) {
        for (int i = 0; i < store.snapshots.size(); i++) {
            Snapshot s = store.snapshots.get(i);
            if (s.getName().equals(snapshot.getName()) && s.getOwner().equals(snapshot.getOwner())) {
                return i;
            }
        }
        return -1;
    }
}
