/*
 * Exercises the metadata services of the shared builder. It covers snapshots (looked up, read with
 * attributes, created, updated and deleted), variable lists reached through ownership, groups and
 * public visibility and then edited, and lookup of variables by name pattern together with fill
 * and beam-mode data. Write operations go through InternalQuerySnapshotDataService, obtained by
 * casting the QuerySnapshotDataService the builder returns. Each editing test removes what it
 * created.
 */
package cern.accsoft.cals.extr.client.service.internal;

import static org.junit.jupiter.api.Assertions.*;

import cern.accsoft.cals.extr.client.service.QuerySnapshotDataService;
import cern.accsoft.cals.extr.client.service.TimeseriesDataService;
import cern.accsoft.cals.extr.domain.core.constants.BeamModeValue;
import cern.accsoft.cals.extr.domain.core.constants.DerivationSelection;
import cern.accsoft.cals.extr.domain.core.filldata.LHCFill;
import cern.accsoft.cals.extr.domain.core.metadata.VariableList;
import cern.accsoft.cals.extr.domain.core.metadata.VariableListSet;
import cern.accsoft.cals.extr.domain.core.metadata.VariableSet;
import cern.accsoft.cals.extr.domain.core.snapshot.Snapshot;
import cern.accsoft.cals.extr.domain.core.snapshot.SnapshotCriteria.SnapshotCriteriaBuilder;
import cern.accsoft.cals.extr.domain.core.snapshot.SnapshotProperties;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSet;
import cern.accsoft.cals.extr.domain.exceptions.DataAccessException;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class LibraryMetaDataJobsTest extends LibraryTestBase {
    private final QuerySnapshotDataService queries = BUILDER.createQuerySnapshotService();
    /**
     * The cast relies on the builder returning an implementation of the internal interface, which
     * carries the create, update and delete methods used below.
     */
    private final InternalQuerySnapshotDataService internal = (InternalQuerySnapshotDataService) queries;

    @Test
    void dataOfAPublicSnapshotByNameAndOwner() {
        TimeseriesDataService service = service(DerivationSelection.BEST_NOW);
        // Found by exact name and owner. This snapshot has two variables, the first with 4 values
        // in its own time range.
        List<TimeseriesDataSet> data = service.getDataForSnapshot("Energy snapshot", "alice");
        assertEquals(2, data.size());
        assertEquals(4, data.get(0).size());
        assertEquals("BEAM.INTENSITY", data.get(1).getVariableName());
        // fill 1000 runs from 09:00 to 12:00
        assertEquals(7, service.getDataForSnapshot("Energy snapshot old", "alice").get(0).size());

        // A pattern matching two snapshots fails with "More than one". A name and owner with no
        // public snapshot fails with "No public snapshot". Both are thrown as RuntimeException.
        assertTrue(assertThrows(RuntimeException.class, () -> service.getDataForSnapshot("Energy%", "alice"))
                .getMessage().startsWith("More than one"));
        assertTrue(assertThrows(RuntimeException.class, () -> service.getDataForSnapshot("Magnet snapshot", "bob"))
                .getMessage().startsWith("No public snapshot"));
    }

    @Test
    void snapshotsByCriteriaAndWithAttributes() {
        // Criteria searches return snapshots without properties. getSnapshotWithAttributes loads
        // them, here two selected variables and an end time of 10:30.
        List<Snapshot> found = queries.getSnapshotsFor(new SnapshotCriteriaBuilder("Energy%", "alice").build());
        assertEquals(2, found.size());
        assertNull(found.get(0).getProperties());
        // withPublic with a null owner returns public snapshots of any owner.
        assertEquals(2, queries.getSnapshotsFor(new SnapshotCriteriaBuilder("%", null).withPublic().build()).size());

        Snapshot snapshot = queries.getSnapshotWithAttributes(new Snapshot("Energy snapshot", "alice", true));
        assertEquals(2, snapshot.getProperties().getSelectedVariables().size());
        assertEquals(t("10:30"), snapshot.getProperties().getEndTime());
    }

    @Test
    void snapshotCreateUpdateAndDeleteInPackage() {
        Snapshot snapshot = new Snapshot("Test snapshot", "dave", false);
        snapshot.setProperties(new SnapshotProperties());
        snapshot.getProperties().getSelectedVariables().add(variable("BEAM.ENERGY"));
        snapshot.getProperties().setFillNumber(1000);
        internal.createSnapshot(snapshot);
        // Creating the same snapshot twice throws DataAccessException.
        assertThrows(DataAccessException.class, () -> internal.createSnapshot(snapshot));

        snapshot.getProperties().setFillNumber(1001);
        internal.updateSnapshot(snapshot);
        assertEquals(1001, internal.getSnapshotWithAttributes(snapshot).getProperties().getFillNumber());
        internal.deleteSnapshot(snapshot);
        // After deletion, the lookup returns null instead of throwing.
        assertNull(internal.getSnapshotWithAttributes(snapshot));
    }

    @Test
    void variableListsOfAUserThroughGroupsPublicAndByName() {
        // bob reaches lists 2 and 3, and the Magnet% name pattern narrows this to 2. carol reaches
        // 1 and 2 through groups, and only list 1 is public and matches "%list".
        assertEquals(List.of(2L, 3L), ids(internal.getVariableListsOfUser("bob")));
        assertEquals(List.of(2L), ids(queries.getVariableListsOfUserWithNameLikeAndDescLike("bob", "Magnet%", null)));
        assertEquals(List.of(1L, 2L), ids(internal.getGroupVariableListsForUserWithNameLike("carol", null, null)));
        assertEquals(List.of(1L), ids(internal.getPublicVariableListsWithNameLikeAndDescPattern("%list", null)));
        assertEquals(2, queries.getVariableListWithName("Energy list").getVariables().size());
        // null for "Magnet list", although list 2 matches Magnet% for bob.
        assertNull(queries.getVariableListWithName("Magnet list"));
    }

    @Test
    void variableListCreateFillReplaceUpdateAndDeleteInPackage() {
        VariableList list = new VariableList("Test list", "Made by a test", "dave", false);
        // Deleting a list that was never saved fails with code 7. Saving then assigns an id above
        // the three existing lists.
        assertEquals(7, assertThrows(DataAccessException.class, () -> internal.deleteVariableList(list)).getCode());
        internal.saveNewVariableList(list);
        assertTrue(list.getVariableListId() > 3);

        // Insert returns the number of variables newly added. The second call adds only
        // BEAM.INTENSITY because BEAM.ENERGY is already present.
        assertEquals(2, internal.insertVariableListVariables(variables("BEAM.ENERGY", "MAGNET.CURRENT"), list));
        assertEquals(1, internal.insertVariableListVariables(variables("BEAM.ENERGY", "BEAM.INTENSITY"), list));
        // Replace drops the three current variables and returns 1, the count it put in.
        assertEquals(1, internal.replaceVariableListVariables(variables("BPM.POSITIONS"), list));
        String[] none = {};
        // With empty arrays in the four trailing parameters, the renamed list still holds its one
        // variable, as the check below shows.
        VariableList renamed = internal.updateVariableList(list, "Renamed list", "Updated", "dave", false, none, none,
                none, none);
        VariableListSet own = internal.getVariableListsOfUser("dave");
        assertEquals("Renamed list", own.getVariableList(0).getVariableListName());
        assertEquals(1, own.getVariableList(0).getVariables().size());

        // Returns the number of variables removed from the list, here its single BPM.POSITIONS.
        assertEquals(1, internal.deleteVariableListVariables(renamed));
        internal.deleteVariableList(renamed);
        assertTrue(internal.getVariableListsOfUser("dave").isEmpty());
    }

    @Test
    void variablesByNamePatternAndFillWithBeamModes() {
        // Matches come back ordered by name, and the virtual one is flagged.
        VariableSet found = BUILDER.createMetaService().getVariablesWithNameLikePattern("BEAM.%");
        assertEquals(List.of("BEAM.ENERGY", "BEAM.ENERGY.TEV", "BEAM.INTENSITY"),
                found.stream().map(v -> v.getVariableName()).collect(Collectors.toList()));
        assertTrue(found.get(1).isVirtual());

        // Fill 1000 has 6 beam modes, two of them RAMP. An unknown fill gives null instead of an
        // exception.
        LHCFill fill = BUILDER.createLHCFillService().getLHCFillAndBeamModesByFillNumber(1000);
        assertEquals(6, fill.getBeamModes().size());
        assertEquals(2, fill.getBeamModes(BeamModeValue.RAMP).size());
        assertNull(BUILDER.createLHCFillService().getLHCFillAndBeamModesByFillNumber(999));
    }

    /**
     * Keeps the ids in the set's order, so the assertions compare order as well as membership.
     */
    private static List<Long> ids(VariableListSet lists) {
        return lists.stream().map(VariableList::getVariableListId).collect(Collectors.toList());
    }
}
