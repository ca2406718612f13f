/*
 * Immutable snapshot search criteria, made only through the nested builder. The builder takes the
 * name pattern and owner, withPublic optionally sets publicOnly, and build copies the three fields
 * into a new criteria object.
 */
package cern.accsoft.cals.extr.domain.core.snapshot;

import java.io.Serializable;

public class SnapshotCriteria implements Serializable {
    private final String namePattern;
    private final String owner;
    private final boolean publicOnly;

    /**
     * Private, so build is the only way to create criteria; the fields are copied, so the criteria
     * stay fixed whatever happens to the builder later.
     */
    private SnapshotCriteria(SnapshotCriteriaBuilder builder) {
        this.namePattern = builder.namePattern;
        this.owner = builder.owner;
        this.publicOnly = builder.publicOnly;
    }

    /** An SQL-LIKE pattern of snapshot names. */
    public String getNamePattern() {
        return namePattern;
    }

    public String getOwner() {
        return owner;
    }

    public boolean isPublicOnly() {
        return publicOnly;
    }

    public static class SnapshotCriteriaBuilder {
        private final String namePattern;
        private final String owner;
        /**
         * False unless withPublic is called, and the builder has no way to set it back to false.
         */
        private boolean publicOnly;

        public SnapshotCriteriaBuilder(String namePattern, String owner) {
            this.namePattern = namePattern;
            this.owner = owner;
        }

        public SnapshotCriteriaBuilder withPublic() {
            this.publicOnly = true;
            return this;
        }

        /**
         * Each call makes a new criteria object from the builder's current fields.
         */
        public SnapshotCriteria build() {
            return new SnapshotCriteria(this);
        }
    }
}
