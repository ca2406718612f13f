/*
 * Keeps a snapshot's name, owner and visibility, fixed at construction, beside a properties object
 * that starts null and is attached later through setProperties.
 */
package cern.accsoft.cals.extr.domain.core.snapshot;

import java.io.Serializable;

/** A saved selection of variables and time, identified by name and owner. Its properties come with its attributes. */
public class Snapshot implements Serializable {
    private final String name;
    private final String owner;
    private final boolean publicSnapshot;
    /**
     * Null until setProperties is called, so a snapshot built from its identity alone has no
     * properties.
     */
    private SnapshotProperties properties;

    public Snapshot(String name, String owner, boolean publicSnapshot) {
        this.name = name;
        this.owner = owner;
        this.publicSnapshot = publicSnapshot;
    }

    public String getName() {
        return name;
    }

    public String getOwner() {
        return owner;
    }

    public boolean isPublic() {
        return publicSnapshot;
    }

    public SnapshotProperties getProperties() {
        return properties;
    }

    /**
     * Stores the reference as given, so later changes to the passed object show through this
     * snapshot.
     */
    public void setProperties(SnapshotProperties properties) {
        this.properties = properties;
    }
}
