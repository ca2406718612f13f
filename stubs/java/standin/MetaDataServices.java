// Stand-in for the logging server: variables, derivations, variable lists and fills, read from the store.
package standin;

import cern.accsoft.cals.extr.client.service.LHCFillDataService;
import cern.accsoft.cals.extr.client.service.MetaDataService;
import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeZone;
import cern.accsoft.cals.extr.domain.core.deriveddata.Derivation;
import cern.accsoft.cals.extr.domain.core.deriveddata.DerivationSet;
import cern.accsoft.cals.extr.domain.core.filldata.LHCFill;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.metadata.VariableList;
import cern.accsoft.cals.extr.domain.core.metadata.VariableListSet;
import cern.accsoft.cals.extr.domain.core.metadata.VariableSet;
import cern.accsoft.cals.extr.domain.exceptions.DataAccessException;
import cern.accsoft.cals.extr.domain.service.DerivationExtractionService;
import cern.accsoft.cals.extr.domain.service.spec.SpecificationBuilder.VariableListSpecification;
import cern.accsoft.cals.extr.domain.util.DateUtils;

import java.text.ParseException;
import java.util.Collections;
import java.util.Set;

final class MetaDataServices implements MetaDataService, DerivationExtractionService, LHCFillDataService {
    private final Store store;

    MetaDataServices(Store store) {
        this.store = store;
    }

    @Override
    public VariableListSet getMetaDataForSpec(VariableListSpecification spec) {
        String user = spec.getUserName();
        Set<String> groups = store.groupsOfUser.getOrDefault(user, Set.of());
        VariableListSet result = new VariableListSet();
        for (VariableList list : store.lists.values()) {
            boolean readable;
            if (user == null) {
                readable = list.isPublicList();
            } else if (spec.isGroupedVariableLists()) {
                readable = !user.equals(list.getUserName())
                        && !Collections.disjoint(groups, store.readGroups.get(list.getVariableListId()));
            } else {
                readable = user.equals(list.getUserName());
            }
            if (readable && Store.like(list.getVariableListName(), spec.getListName())
                    && Store.like(list.getDescription(), spec.getListDesc())) {
                result.add(list);
            }
        }
        return result;
    }

    @Override
    public VariableSet getVariablesWithNameLikePattern(String pattern) {
        VariableSet result = new VariableSet();
        for (String name : store.variables.keySet()) {
            if (Store.like(name, pattern)) {
                result.add(store.variable(name));
            }
        }
        return result;
    }

    @Override
    public DerivationSet getDerivationContext(Variable variable) {
        DerivationSet result = new DerivationSet();
        try {
            for (String[] r : store.derivations(variable.getVariableName())) {
                result.add(new Derivation(r[2], store.variable(r[3]), DateUtils.parseTimestamp(r[4], LoggingTimeZone.UTC_TIME),
                        r[5]));
            }
        } catch (ParseException e) {
            throw new DataAccessException(10, e.getMessage());
        }
        return result;
    }

    @Override
    public LHCFill getLHCFillAndBeamModesByFillNumber(int fillNumber) {
        return store.fills.get(fillNumber);
    }
}
