/*
 * Remote metadata queries: the variables and lists that a specification describes, or the
 * variables whose names match a pattern.
 */
package cern.accsoft.cals.extr.client.service;

import cern.accsoft.cals.extr.domain.core.metadata.VariableListSet;
import cern.accsoft.cals.extr.domain.core.metadata.VariableSet;
import cern.accsoft.cals.extr.domain.service.spec.SpecificationBuilder.VariableListSpecification;

public interface MetaDataService {

    /**
     * Returns the metadata grouped by variable list, as described by the given specification.
     */
    VariableListSet getMetaDataForSpec(VariableListSpecification spec);

    /** The variables whose names match an SQL-LIKE pattern ({@code %}, {@code _}), in name order. */
    VariableSet getVariablesWithNameLikePattern(String pattern);
}
