/*
 * Checks domain classes alone, without a server: stamp bounds of a data set, lookup in a
 * statistics set, beam modes of one value in a fill, timestamp validation and the query
 * specification builder. T1 to T3 are one, two and three seconds after the epoch, and only their
 * order matters.
 */
package cern.accsoft.cals.extr.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cern.accsoft.cals.extr.domain.core.constants.BeamModeValue;
import cern.accsoft.cals.extr.domain.core.constants.VariableDataType;
import cern.accsoft.cals.extr.domain.core.filldata.BeamMode;
import cern.accsoft.cals.extr.domain.core.filldata.BeamModeSet;
import cern.accsoft.cals.extr.domain.core.filldata.LHCFill;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.VariableStatistics;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.NumericDoubleData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.TimeseriesDataSetImpl;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.VariableStatisticsImpl;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.VariableStatisticsSetImpl;
import cern.accsoft.cals.extr.domain.core.utils.Validation;
import cern.accsoft.cals.extr.domain.exceptions.DataAccessException;
import cern.accsoft.cals.extr.domain.service.spec.SpecificationBuilder;
import cern.accsoft.cals.extr.domain.service.spec.SpecificationBuilder.TimeseriesDataSetSpecification;

import java.sql.Timestamp;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class DomainRulesTest {
    private static final Timestamp T1 = new Timestamp(1000);
    private static final Timestamp T2 = new Timestamp(2000);
    private static final Timestamp T3 = new Timestamp(3000);

    @Test
    void dataSetStampsSkipNullEntries() {
        TimeseriesDataSetImpl set = new TimeseriesDataSetImpl();
        // An empty set has no minimum stamp and gives null rather than throwing.
        assertNull(set.getMinStamp());
        set.addTimeSeriesData(new NumericDoubleData(T2, 1.0));
        // A null element is ignored for the stamp bounds, but a point whose value is null still
        // counts, so T1 becomes the minimum.
        set.addTimeSeriesData(null);
        set.addTimeSeriesData(new NumericDoubleData(T1, null));
        assertEquals(T1, set.getMinStamp());
        assertEquals(T2, set.getMaxStamp());
    }

    @Test
    void statisticsAreFoundByIndexNameAndVariable() {
        VariableStatisticsSetImpl set = new VariableStatisticsSetImpl();
        VariableStatistics a = new VariableStatisticsImpl("A", 1, T1, T1);
        VariableStatistics b = new VariableStatisticsImpl("B", 2, T1, T2);
        set.addVariableStatistics(a);
        set.addVariableStatistics(b);
        // Index 1 is the second one added, so lookup by index follows insertion order.
        assertSame(b, set.getVariableStatistics(1));
        assertSame(a, set.getVariableStatistics("A"));
        // A new Variable with the same name finds b, so lookup by Variable goes by name, not by
        // identity.
        assertSame(b, set.getVariableStatistics(new Variable("B", "", "", VariableDataType.NUMERIC)));
        // An unknown name gives null.
        assertNull(set.getVariableStatistics("C"));
    }

    @Test
    void beamModesOfOneValueComeInTimeOrder() {
        LHCFill fill = new LHCFill(1, T1, T3);
        fill.getBeamModes().add(new BeamMode(BeamModeValue.RAMP, T2, T3));
        // The modes are added out of time order; the filtered set comes back sorted by start time,
        // and SETUP is left out.
        fill.getBeamModes().add(new BeamMode(BeamModeValue.SETUP, T1, T2));
        fill.getBeamModes().add(new BeamMode(BeamModeValue.RAMP, T1, T2));
        BeamModeSet ramps = fill.getBeamModes(BeamModeValue.RAMP);
        assertEquals(2, ramps.size());
        assertEquals(T1, ramps.getBeamMode(0).getStartTime());
        assertEquals(T2, ramps.getBeamMode(1).getStartTime());
        // A value with no modes gives an empty set, not null.
        assertEquals(0, fill.getBeamModes(BeamModeValue.STABLE).size());
    }

    @Test
    void timestampListsHoldingNullAreRejected() {
        // A list without null passes without throwing.
        Validation.checkTimestamps(Arrays.asList(T1, T2));
        DataAccessException e = assertThrows(DataAccessException.class,
                () -> Validation.checkTimestamps(Arrays.asList(T1, null)));
        assertEquals(10, e.getCode());
    }

    @Test
    void specificationSettersRecordTheQuery() {
        Variable v = new Variable("V", "", "", VariableDataType.NUMERIC);
        TimeseriesDataSetSpecification spec = SpecificationBuilder.newTimeseriesDataSetSpecificationInstance();
        // isDataDistribution here sets the flag that isDataDistributionAsked reads back below.
        spec.setVariable(v).setTimeWindow(T1, T2).setOrLastFilter().isDataDistribution();
        assertSame(v, spec.getVariable());
        assertEquals(T1, spec.getStartTime());
        assertEquals(T2, spec.getEndTime());
        assertTrue(spec.isOrLast() && spec.isDataDistributionAsked());
        // setOrLastFilter without an interval leaves the or-last interval null.
        assertNull(spec.getOrLastInterval());
    }
}
