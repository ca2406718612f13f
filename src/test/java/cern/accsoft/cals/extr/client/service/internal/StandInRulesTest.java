/*
 * Pins down how the logging server answers the client's timeseries queries. It covers which window
 * ends count, how far searches for the last and next points reach, when a value from before a
 * window is added, how fixed intervals bucket data, how fundamentals and value filters narrow a
 * series, and which version of a corrected value a derivation time sees. Services are built
 * directly as InternalTimeseriesDataServiceImpl so a test can choose the derivation time, and the
 * shared one passes none. One test instead reaches the fill service through ServiceLocator and
 * reads the attributes the server recorded for that call.
 */
package cern.accsoft.cals.extr.client.service.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cern.accsoft.cals.extr.client.service.LHCFillDataService;
import cern.accsoft.cals.extr.client.service.RequestInfo;
import cern.accsoft.cals.extr.domain.core.constants.DerivationSelection;
import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeInterval;
import cern.accsoft.cals.extr.domain.core.constants.ScaleAlgorithm;
import cern.accsoft.cals.extr.domain.core.constants.TimescalingProperties;
import cern.accsoft.cals.extr.domain.core.datasource.DataLocationPreferences;
import cern.accsoft.cals.extr.domain.core.filldata.LHCFill;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.metadata.VariableSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.filter.value.NumericValueFilterProperties;
import cern.accsoft.cals.extr.domain.exceptions.DataAccessException;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.LoggingServerStandIn;

/** The stand-in's query rules, through the client's timeseries service. */
class StandInRulesTest extends LibraryTestBase {
    /**
     * One day in milliseconds, used to step back to the previous day.
     */
    private static final long DAY = LoggingTimeInterval.DAY.getTimeMs();
    private static InternalTimeseriesDataServiceImpl service;

    @BeforeAll
    static void createService() {
        // Runs after the inherited startServer, since JUnit calls a superclass's @BeforeAll first.
        service = service(DerivationSelection.BEST_NOW, null);
    }

    /**
     * Overloads the base class's service with a derivation time and builds the implementation
     * directly, not through BUILDER.
     */
    private static InternalTimeseriesDataServiceImpl service(DerivationSelection selection, Timestamp time) {
        return new InternalTimeseriesDataServiceImpl(selection, time, INFO);
    }

    @Test
    void serviceLocatorReachesServerWithRequestAttributes() {
        RequestInfo info = new RequestInfo("myApp", "myClient", DataLocationPreferences.LDB_PRO);
        LHCFill fill = ServiceLocator.getService(LHCFillDataService.class, info).getLHCFillAndBeamModesByFillNumber(1000);
        assertEquals(6, fill.getBeamModes().size());
        // The server keeps the attributes of the latest request, so these are the ones sent with
        // the fill query just above.
        Map<String, Object> attributes = LoggingServerStandIn.getLastAttributes();
        assertEquals("myApp", attributes.get("logging.client.app.name"));
        assertEquals("myClient", attributes.get("logging.client.user.name"));
        // The official client id is only checked to be present.
        assertNotNull(attributes.get("official.client.id"));
    }

    @Test
    void windowIncludesBothEndsAndUnknownVariableFails() {
        TimeseriesDataSet set = service.getDataInTimeWindow(variable("BEAM.ENERGY"), t("10:10"), t("10:30"));
        // Both 10:10 and 10:30 are inside the window, so three points come back.
        assertEquals(List.of(1000.0, 2000.0, 3500.0), values(set));
        assertEquals("BEAM.ENERGY", set.getVariableName());
        // This variable is built locally with a name the server does not know, reusing a real
        // variable's data type, and the query fails with code 10.
        Variable unknown = new Variable("NO.SUCH", "", "", variable("BEAM.ENERGY").getVariableDataType());
        DataAccessException e = assertThrows(DataAccessException.class,
                () -> service.getDataInTimeWindow(unknown, START, END));
        assertEquals(10, e.getCode());
    }

    @Test
    void lastAndNextStayWithinTheirInterval() {
        Variable sparse = variable("SPARSE.SIGNAL");
        Timestamp dayBefore = new Timestamp(START.getTime() - DAY);
        TimeseriesData last = service.getLastDataPriorToTimestampWithinDefaultInterval(sparse, START);
        // SPARSE.SIGNAL's last point is at 22:00 the day before, 12 hours before START. That is
        // inside a one-day search but outside an hour, so the HOUR search gives null. Searching
        // forward from 10:00 the day before, the same point lies 12 hours ahead: it is found
        // within a day but not within an hour.
        assertEquals(new Timestamp(t("22:00").getTime() - DAY), last.getStamp());
        assertNull(service.getLastDataPriorToTimestampWithinUserInterval(sparse, START, LoggingTimeInterval.HOUR));
        assertEquals(5.0, value(service.getNextDataAfterTimestampWithinDefaultInterval(sparse, dayBefore)));
        assertNull(service.getNextDataAfterTimestampWithinUserInterval(sparse, dayBefore, LoggingTimeInterval.HOUR));
        Variable energy = variable("BEAM.ENERGY");
        // Neither search counts the reference stamp itself. From 10:10, last gives the 10:00 value
        // 450 and next gives the 10:20 value 2000.
        assertEquals(450.0, value(service.getLastDataPriorToTimestampWithinDefaultInterval(energy, t("10:10"))));
        assertEquals(2000.0, value(service.getNextDataAfterTimestampWithinDefaultInterval(energy, t("10:10"))));
    }

    @Test
    void orLastOnlyWhenWindowEmptyAndLastAlways() {
        Variable energy = variable("BEAM.ENERGY");
        // AndLast adds the last value before the window, 450 at 10:00, even though the window
        // holds 1000 at 10:10. OrLast adds it only when the window is empty, so here it gives just
        // 1000.
        assertEquals(List.of(450.0, 1000.0), values(
                service.getDataInTimeWindowAndLastDataPriorToTimeWindowWithinDefaultInterval(energy, t("10:05"), t("10:15"))));
        assertEquals(List.of(1000.0), values(
                service.getDataInTimeWindowOrLastDataPriorToWindowWithinDefaultInterval(energy, t("10:05"), t("10:15"))));
        Variable sparse = variable("SPARSE.SIGNAL");
        // The window is empty, so the 22:00 value from the day before is returned. With an HOUR
        // limit that point is too old, and the result is empty.
        assertEquals(List.of(5.0), values(
                service.getDataInTimeWindowOrLastDataPriorToWindowWithinDefaultInterval(sparse, START, END)));
        assertEquals(List.of(), values(service.getDataInTimeWindowOrLastDataPriorToWindowWithinUserInterval(sparse,
                START, END, LoggingTimeInterval.HOUR)));
    }

    @Test
    void fixedIntervalsGiveOnePointPerBucket() {
        Variable intensity = variable("BEAM.INTENSITY");
        TimeseriesDataSet counts = service.getDataInFixedIntervals(intensity, START, t("10:45"),
                TimescalingProperties.getTimeScaleProperties(ScaleAlgorithm.COUNT, 10, LoggingTimeInterval.MINUTE));
        // Buckets start at 10:00, 10:10, 10:20, 10:30 and 10:40, up to the 10:45 end, giving five
        // points, each stamped at its bucket start. The 10:20 bucket holds no non-null value, so
        // its point is null rather than left out.
        assertEquals(Arrays.asList(1.0, 1.0, null, 1.0, 1.0), values(counts));
        assertEquals(t("10:20"), counts.getTimeSeriesData(2).getStamp());
        TimeseriesDataSet averages = service.getDataInFixedIntervals(intensity, START, t("10:45"),
                TimescalingProperties.getTimeScaleProperties(ScaleAlgorithm.AVG, 20, LoggingTimeInterval.MINUTE));
        // The 20-minute buckets start at 10:00, 10:20 and 10:40, and each point is the mean of
        // that bucket's intensity values.
        assertEquals(List.of(1.1E11, 1.1E11, 0.9E11), values(averages));
        DataAccessException e = assertThrows(DataAccessException.class,
                () -> service.getDataInFixedIntervals(variable("BPM.POSITIONS"), START, t("10:40"),
                        TimescalingProperties.getTimeScaleProperties(ScaleAlgorithm.AVG, 20, LoggingTimeInterval.MINUTE)));
        // Time scaling of the vector variable BPM.POSITIONS is refused with code 10.
        assertEquals(10, e.getCode());
    }

    @Test
    void fundamentalAndValueFiltersKeepMatchingPoints() {
        Variable energy = variable("BEAM.ENERGY");
        VariableSet fundamentals = BUILDER.createMetaService().getVariablesWithNameLikePattern("CPS:NORMAL:%");
        // Energy is kept only at stamps where a fundamental matching CPS:NORMAL:% has an event.
        // Adding the value filter > 3000 then also drops 1000.
        assertEquals(List.of(1000.0, 3500.0, 6500.0),
                values(service.getDataInTimeWindowFilteredByFundamentals(energy, START, END, fundamentals)));
        assertEquals(List.of(3500.0, 6500.0), values(service.getDataInTimeWindowFilteredByFundamentalsAndValues(energy,
                START, END, fundamentals, new NumericValueFilterProperties(">", 3000))));
        // ">=" keeps a value equal to the limit, so 1.1E11 stays, and the results remain in time
        // order.
        assertEquals(List.of(1.2E11, 1.1E11), values(service.getDataInTimeWindowFilteredByValues(variable("BEAM.INTENSITY"),
                START, END, new NumericValueFilterProperties(">=", 1.1E11))));
    }

    @Test
    void versionedValuesAnswerAtTheDerivationTime() {
        Variable temperature = variable("TEMPERATURE.CAL");
        // TEMPERATURE.CAL's first point has a later correction. With derivation time END the
        // original 20 is seen. At 10:15 the second point, 22, is not yet logged. The shared
        // service, which passes no time, sees the correction 21, and RAW gives the first logged
        // values.
        assertEquals(List.of(20.0, 22.0), values(service(DerivationSelection.BEST_NOW, END)
                .getDataInTimeWindow(temperature, START, t("10:30"))));
        assertEquals(List.of(20.0), values(service(DerivationSelection.BEST_NOW, t("10:15"))
                .getDataInTimeWindow(temperature, START, t("10:30"))));
        assertEquals(List.of(21.0, 22.0), values(service.getDataInTimeWindow(temperature, START, t("10:30"))));
        assertEquals(List.of(20.0, 22.0), values(service(DerivationSelection.RAW, null)
                .getDataInTimeWindow(temperature, START, t("10:30"))));
    }
}
