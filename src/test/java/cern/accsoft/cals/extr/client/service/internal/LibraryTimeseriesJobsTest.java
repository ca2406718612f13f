/*
 * Checks the timeseries service's combined jobs against the sample data: filtering by stamps and
 * vector indices, aggregation over several variables, alignment to another data set, multi-column
 * tables, distributions and heap estimates. Expected numbers follow from the sample values, such
 * as BEAM.ENERGY logged every ten minutes from 450 at 10:00 up to a maximum of 6500. Refused
 * requests are checked only by their DataAccessException code: 7 for series of unequal length and
 * 10 in the other cases.
 */
package cern.accsoft.cals.extr.client.service.internal;

import static org.junit.jupiter.api.Assertions.*;

import cern.accsoft.cals.extr.client.service.TimeseriesDataService;
import cern.accsoft.cals.extr.domain.core.constants.DerivationSelection;
import cern.accsoft.cals.extr.domain.core.constants.ScaleAlgorithm;
import cern.accsoft.cals.extr.domain.core.constants.TimescalingProperties;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.MultiColumnTimeseriesDataSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.DataDistributionBinSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.VectorNumericData;
import cern.accsoft.cals.extr.domain.exceptions.DataAccessException;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class LibraryTimeseriesJobsTest extends LibraryTestBase {
    /**
     * This is an instance field, and JUnit makes a new instance per test, so each test gets its
     * own BEST_NOW service.
     */
    private final TimeseriesDataService service = service(DerivationSelection.BEST_NOW);

    @Test
    void dataFilteredByTimestampsAndByVectorIndices() {
        Variable energy = variable("BEAM.ENERGY");
        // Only the points at exactly 10:10 and 10:30 come back; an empty stamp list is refused
        // with code 10.
        assertEquals(Arrays.asList(1000.0, 3500.0),
                values(service.getDataFilteredByTimestamps(energy, List.of(t("10:10"), t("10:30")))));
        assertEquals(10, assertThrows(DataAccessException.class,
                () -> service.getDataFilteredByTimestamps(energy, List.of())).getCode());

        TimeseriesDataSet vectors = service.getVectornumericDataInTimeWindowFilteredByVectorIndices(
                variable("BPM.POSITIONS"), START, END, new int[] {0, 3});
        // Indices past a vector's end are dropped, so the first vector, shorter than four
        // elements, keeps only element 0, while the second gives elements 0 and 3.
        assertArrayEquals(new double[] {0.1}, ((VectorNumericData) vectors.getTimeSeriesData(0)).getDoubleValues());
        assertArrayEquals(new double[] {0.4, 0.7},
                ((VectorNumericData) vectors.getTimeSeriesData(1)).getDoubleValues());
    }

    @Test
    void aggregationOfSeveralVariablesAveragesTotalSumOverTotalCount() {
        // 30-minute intervals from 10:00 to 11:30; the last one holds no data
        TimeseriesDataSet avg = aggregate(service, ScaleAlgorithm.AVG, "BEAM.ENERGY", "MAGNET.CURRENT");
        // Each value is the sum over both variables divided by their joint count. In the first
        // interval, 750 times the count of 5 is a total of 3750. The empty last interval gives NaN
        // here, not null, and each point is stamped at its interval start.
        assertEquals(Arrays.asList(750.0, 3825.0, 3450.0, Double.NaN), values(avg));
        assertEquals(t("10:30"), avg.getTimeSeriesData(1).getStamp());
        assertEquals(Arrays.asList(5.0, 4.0, 2.0, Double.NaN),
                values(aggregate(service, ScaleAlgorithm.COUNT, "BEAM.ENERGY", "MAGNET.CURRENT")));
    }

    @Test
    void aggregationRefusesNonNumericVariablesOtherAlgorithmsAndUnequalLengths() {
        // BPM.POSITIONS holds vectors and cannot be summed, and REPEAT is not accepted for this
        // job; both are refused with code 10.
        assertEquals(10, assertThrows(DataAccessException.class,
                () -> aggregate(service, ScaleAlgorithm.SUM, "BEAM.ENERGY", "BPM.POSITIONS")).getCode());
        assertEquals(10, assertThrows(DataAccessException.class,
                () -> aggregate(service, ScaleAlgorithm.REPEAT, "BEAM.ENERGY", "MAGNET.CURRENT")).getCode());

        // MAGNET.CURRENT is read over a shorter window, so it has fewer intervals
        InternalTimeseriesDataServiceImpl uneven = new InternalTimeseriesDataServiceImpl(DerivationSelection.BEST_NOW,
                null, INFO) {
            @Override
            public TimeseriesDataSet getDataInFixedIntervals(Variable variable, Timestamp start, Timestamp end,
                    TimescalingProperties properties) {
                // Ending MAGNET.CURRENT at 10:30 leaves it two 30-minute points, 10:00 and 10:30,
                // against four for BEAM.ENERGY. The aggregation must reject this with code 7. The
                // override takes effect because the aggregation reads each variable through
                // getDataInFixedIntervals.
                Timestamp shortEnd = variable.getVariableName().equals("MAGNET.CURRENT") ? t("10:30") : end;
                return super.getDataInFixedIntervals(variable, start, shortEnd, properties);
            }
        };
        assertEquals(7, assertThrows(DataAccessException.class,
                () -> aggregate(uneven, ScaleAlgorithm.SUM, "BEAM.ENERGY", "MAGNET.CURRENT")).getCode());
    }

    @Test
    void alignmentToAnotherDataSetLeavesOutStampsBeforeTheFirstValue() {
        TimeseriesDataSet energy = service.getDataInTimeWindow(variable("BEAM.ENERGY"), START, END);
        // BEAM.INTENSITY has no value before 10:10, so energy's 10:00 stamp is left out and six of
        // its seven stamps remain. Each takes the latest intensity value before it, and the gap at
        // 10:30 stays null.
        TimeseriesDataSet aligned = service.getDataAlignedToTimestamps(variable("BEAM.INTENSITY"), energy);
        assertEquals(t("10:10"), aligned.getTimeSeriesData(0).getStamp());
        assertEquals(Arrays.asList(1.0E11, 1.2E11, null, 1.1E11, 0.9E11, 0.9E11), values(aligned));
        // nothing in the window: the last value before it is repeated at every stamp
        assertEquals(Collections.nCopies(7, 5.0),
                values(service.getDataAlignedToTimestamps(variable("SPARSE.SIGNAL"), energy)));

        // The table keeps all seven energy stamps, including 10:00, where intensity has no value
        // yet and its cell is null.
        MultiColumnTimeseriesDataSet table = service.getMultiColumnDataAlignedToTimestamps(
                variables("BEAM.ENERGY", "BEAM.INTENSITY"), energy);
        assertEquals(7, table.size());
        assertNull(table.getRow(0)[1]);
        assertEquals(1.0E11, value(table.getRow(1)[1]));
    }

    @Test
    void multiColumnDataHasOneRowPerStampInTimeOrderWithGaps() {
        MultiColumnTimeseriesDataSet table = service.getMultiColumnDataInTimeWindow(
                variables("BEAM.INTENSITY", "BEAM.ENERGY"), t("10:00"), t("10:20"));
        // Columns keep the requested order. Rows are the union of both variables' stamps from
        // 10:00 to 10:20, five in all, with null where a variable has no point at that stamp.
        assertEquals(List.of("BEAM.INTENSITY", "BEAM.ENERGY"), table.getColumnNames());
        assertEquals(5, table.size());
        assertEquals(t("10:05"), table.getStamp(1));
        assertNull(table.getRow(0)[0]);
        assertEquals(450.0, value(table.getRow(0)[1]));
        assertNull(table.getRow(1)[1]);

        MultiColumnTimeseriesDataSet scaled = service.getMultiColumnDataInFixedIntervals(
                variables("BEAM.ENERGY", "MAGNET.CURRENT"), START, END, scaling(ScaleAlgorithm.MAX, 30));
        // The 30-minute intervals from 10:00 to 11:00 start at 10:00, 10:30 and 11:00, giving
        // three rows; column 1 is MAGNET.CURRENT.
        assertEquals(3, scaled.size());
        assertEquals(200.0, value(scaled.getRow(0)[1]));
    }

    @Test
    void maxValueAndOneAggregateOverAWindow() {
        assertEquals(6500.0, value(service.getDataHavingMaxValueInTimeWindow(variable("BEAM.ENERGY"), START, END)));
        TimeseriesData avg = service.getDataForVariableAggregated(variable("MAGNET.CURRENT"), START, END,
                ScaleAlgorithm.AVG);
        assertEquals(250.0, value(avg));
        // The single aggregate is stamped at the window start, not at any logged point.
        assertEquals(t("10:00"), avg.getStamp());
    }

    @Test
    void fundamentalDataByNamePattern() {
        // The points of every fundamental whose name matches CPS:% are merged into one set.
        assertEquals(4, service.getFundamentalDataInTimeWindowWithFundamentalNamesLikePattern("CPS:%", START, END)
                .size());
    }

    @Test
    void maxVectorElementCount() {
        assertEquals(4, service.getMaxVectornumericElementCountInTimeWindow(variable("BPM.POSITIONS"), START, END));
    }

    @Test
    void valueDistributionInAWindowAndInBins() {
        // A distribution returns the non-null values sorted by value, not by time.
        assertEquals(Arrays.asList(0.9E11, 1.0E11, 1.1E11, 1.2E11),
                values(service.getDataDistribution(variable("BEAM.INTENSITY"), START, END)));
        DataDistributionBinSet bins = service.getDataDistributionInTimewindowForBinsNumber(variable("BEAM.ENERGY"),
                START, END, 2);
        assertEquals(2, bins.size());
        // Bins split the value range evenly: (6500 - 450) / 2 = 3025, so the first bin tops out at
        // 450 + 3025 = 3475. It holds the three values below that limit, and the second bin holds
        // the other four.
        assertEquals(3475.0, bins.get(0).getTopLimit());
        assertEquals(3, bins.get(0).getValueCount());
        assertEquals(4, bins.get(1).getValueCount());
    }

    @Test
    void heapEstimateGrowsWithWindowAndLoggingRateAndShrinksWithCoarserScaling() {
        // BEAM.ENERGY: 16 bytes a record every 600 s, 50 bytes of metadata
        double hour = heap("BEAM.ENERGY", "11:00", null);
        assertEquals(50 + 16 * 2 * 7, hour);
        // The remaining checks compare estimates only by order. A two-hour window must exceed one
        // hour, MAGNET.CURRENT must come out smaller over the same hour, and 30-minute scaling
        // must come out smaller than 10-minute scaling.
        assertTrue(heap("BEAM.ENERGY", "12:00", null) > hour);
        assertTrue(heap("MAGNET.CURRENT", "11:00", null) < hour);
        assertTrue(heap("BEAM.ENERGY", "11:00", scaling(ScaleAlgorithm.AVG, 30))
                < heap("BEAM.ENERGY", "11:00", scaling(ScaleAlgorithm.AVG, 10)));
    }

    private double heap(String name, String end, TimescalingProperties scaling) {
        return service.getJVMHeapSizeEstimationForDataInTimeWindow(variable(name), START, t(end), null, scaling);
    }

    private static TimeseriesDataSet aggregate(TimeseriesDataService on, ScaleAlgorithm algorithm, String... names) {
        // With the 11:30 end included, interval starts run 10:00, 10:30, 11:00 and 11:30, the four
        // points the aggregation tests expect.
        return on.getDataForMultipleVariablesAggregatedInFixedIntervals(variables(names), START, t("11:30"),
                scaling(algorithm, 30));
    }
}
