package cern.accsoft.cals.extr.client.service.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cern.accsoft.cals.extr.client.service.LHCFillDataService;
import cern.accsoft.cals.extr.client.service.MetaDataService;
import cern.accsoft.cals.extr.client.service.RequestInfo;
import cern.accsoft.cals.extr.domain.core.constants.DerivationSelection;
import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeInterval;
import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeZone;
import cern.accsoft.cals.extr.domain.core.constants.ScaleAlgorithm;
import cern.accsoft.cals.extr.domain.core.constants.TimescalingProperties;
import cern.accsoft.cals.extr.domain.core.datasource.DataLocationPreferences;
import cern.accsoft.cals.extr.domain.core.filldata.LHCFill;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.metadata.VariableSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.filter.value.NumericValueFilterProperties;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.NumericData;
import cern.accsoft.cals.extr.domain.exceptions.DataAccessException;
import cern.accsoft.cals.extr.domain.util.DateUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.LoggingServerStandIn;

/** The stand-in's query rules, through the client's timeseries service. */
class StandInRulesTest {
    private static final RequestInfo INFO = new RequestInfo("app", "client", DataLocationPreferences.LDB_PRO);
    private static InternalTimeseriesDataServiceImpl service;
    private static MetaDataService meta;

    @BeforeAll
    static void startServer() throws Exception {
        LoggingServerStandIn.startSharedForTests();
        service = service(DerivationSelection.BEST_NOW, null);
        meta = ServiceLocator.getService(MetaDataService.class, INFO);
    }

    private static InternalTimeseriesDataServiceImpl service(DerivationSelection selection, Timestamp time) {
        return new InternalTimeseriesDataServiceImpl(selection, time, INFO);
    }

    private static Timestamp t(String time) throws Exception {
        return DateUtils.parseTimestamp("2026-01-" + time + ":00.000", LoggingTimeZone.UTC_TIME);
    }

    private static Variable v(String name) {
        return meta.getVariablesWithNameLikePattern(name).get(0);
    }

    private static Double value(TimeseriesData data) {
        NumericData numeric = (NumericData) data;
        return numeric.isNullValue() ? null : numeric.getDoubleValue();
    }

    private static List<Double> values(TimeseriesDataSet set) {
        List<Double> values = new ArrayList<>();
        set.forEach(d -> values.add(value(d)));
        return values;
    }

    @Test
    void serviceLocatorReachesServerWithRequestAttributes() {
        RequestInfo info = new RequestInfo("myApp", "myClient", DataLocationPreferences.LDB_PRO);
        LHCFill fill = ServiceLocator.getService(LHCFillDataService.class, info).getLHCFillAndBeamModesByFillNumber(1000);
        assertEquals(6, fill.getBeamModes().size());
        Map<String, Object> attributes = LoggingServerStandIn.getLastAttributes();
        assertEquals("myApp", attributes.get("logging.client.app.name"));
        assertEquals("myClient", attributes.get("logging.client.user.name"));
        assertNotNull(attributes.get("official.client.id"));
    }

    @Test
    void windowIncludesBothEndsAndUnknownVariableFails() throws Exception {
        TimeseriesDataSet set = service.getDataInTimeWindow(v("BEAM.ENERGY"), t("10 10:10"), t("10 10:30"));
        assertEquals(List.of(1000.0, 2000.0, 3500.0), values(set));
        assertEquals("BEAM.ENERGY", set.getVariableName());
        Variable unknown = new Variable("NO.SUCH", "", "", v("BEAM.ENERGY").getVariableDataType());
        DataAccessException e = assertThrows(DataAccessException.class,
                () -> service.getDataInTimeWindow(unknown, t("10 10:00"), t("10 11:00")));
        assertEquals(10, e.getCode());
    }

    @Test
    void lastAndNextStayWithinTheirInterval() throws Exception {
        Variable sparse = v("SPARSE.SIGNAL");
        TimeseriesData last = service.getLastDataPriorToTimestampWithinDefaultInterval(sparse, t("10 10:00"));
        assertEquals(t("09 22:00"), last.getStamp());
        assertNull(service.getLastDataPriorToTimestampWithinUserInterval(sparse, t("10 10:00"), LoggingTimeInterval.HOUR));
        assertEquals(5.0, value(service.getNextDataAfterTimestampWithinDefaultInterval(sparse, t("09 10:00"))));
        assertNull(service.getNextDataAfterTimestampWithinUserInterval(sparse, t("09 10:00"), LoggingTimeInterval.HOUR));
        Variable energy = v("BEAM.ENERGY");
        assertEquals(450.0, value(service.getLastDataPriorToTimestampWithinDefaultInterval(energy, t("10 10:10"))));
        assertEquals(2000.0, value(service.getNextDataAfterTimestampWithinDefaultInterval(energy, t("10 10:10"))));
    }

    @Test
    void orLastOnlyWhenWindowEmptyAndLastAlways() throws Exception {
        Variable energy = v("BEAM.ENERGY");
        assertEquals(List.of(450.0, 1000.0), values(
                service.getDataInTimeWindowAndLastDataPriorToTimeWindowWithinDefaultInterval(energy, t("10 10:05"), t("10 10:15"))));
        assertEquals(List.of(1000.0), values(
                service.getDataInTimeWindowOrLastDataPriorToWindowWithinDefaultInterval(energy, t("10 10:05"), t("10 10:15"))));
        Variable sparse = v("SPARSE.SIGNAL");
        assertEquals(List.of(5.0), values(
                service.getDataInTimeWindowOrLastDataPriorToWindowWithinDefaultInterval(sparse, t("10 10:00"), t("10 11:00"))));
        assertEquals(List.of(), values(service.getDataInTimeWindowOrLastDataPriorToWindowWithinUserInterval(sparse,
                t("10 10:00"), t("10 11:00"), LoggingTimeInterval.HOUR)));
    }

    @Test
    void fixedIntervalsGiveOnePointPerBucket() throws Exception {
        Variable intensity = v("BEAM.INTENSITY");
        TimeseriesDataSet counts = service.getDataInFixedIntervals(intensity, t("10 10:00"), t("10 10:45"),
                TimescalingProperties.getTimeScaleProperties(ScaleAlgorithm.COUNT, 10, LoggingTimeInterval.MINUTE));
        assertEquals(Arrays.asList(1.0, 1.0, null, 1.0, 1.0), values(counts));
        assertEquals(t("10 10:20"), counts.getTimeSeriesData(2).getStamp());
        TimeseriesDataSet averages = service.getDataInFixedIntervals(intensity, t("10 10:00"), t("10 10:45"),
                TimescalingProperties.getTimeScaleProperties(ScaleAlgorithm.AVG, 20, LoggingTimeInterval.MINUTE));
        assertEquals(List.of(1.1E11, 1.1E11, 0.9E11), values(averages));
        DataAccessException e = assertThrows(DataAccessException.class,
                () -> service.getDataInFixedIntervals(v("BPM.POSITIONS"), t("10 10:00"), t("10 10:40"),
                        TimescalingProperties.getTimeScaleProperties(ScaleAlgorithm.AVG, 20, LoggingTimeInterval.MINUTE)));
        assertEquals(10, e.getCode());
    }

    @Test
    void fundamentalAndValueFiltersKeepMatchingPoints() throws Exception {
        Variable energy = v("BEAM.ENERGY");
        VariableSet fundamentals = meta.getVariablesWithNameLikePattern("CPS:NORMAL:%");
        assertEquals(List.of(1000.0, 3500.0, 6500.0),
                values(service.getDataInTimeWindowFilteredByFundamentals(energy, t("10 10:00"), t("10 11:00"), fundamentals)));
        assertEquals(List.of(3500.0, 6500.0), values(service.getDataInTimeWindowFilteredByFundamentalsAndValues(energy,
                t("10 10:00"), t("10 11:00"), fundamentals, new NumericValueFilterProperties(">", 3000))));
        assertEquals(List.of(1.2E11, 1.1E11), values(service.getDataInTimeWindowFilteredByValues(v("BEAM.INTENSITY"),
                t("10 10:00"), t("10 11:00"), new NumericValueFilterProperties(">=", 1.1E11))));
    }

    @Test
    void versionedValuesAnswerAtTheDerivationTime() throws Exception {
        Variable temperature = v("TEMPERATURE.CAL");
        assertEquals(List.of(20.0, 22.0), values(service(DerivationSelection.BEST_NOW, t("10 11:00"))
                .getDataInTimeWindow(temperature, t("10 10:00"), t("10 10:30"))));
        assertEquals(List.of(20.0), values(service(DerivationSelection.BEST_NOW, t("10 10:15"))
                .getDataInTimeWindow(temperature, t("10 10:00"), t("10 10:30"))));
        assertEquals(List.of(21.0, 22.0), values(service.getDataInTimeWindow(temperature, t("10 10:00"), t("10 10:30"))));
        assertEquals(List.of(20.0, 22.0), values(service(DerivationSelection.RAW, null)
                .getDataInTimeWindow(temperature, t("10 10:00"), t("10 10:30"))));
    }
}
