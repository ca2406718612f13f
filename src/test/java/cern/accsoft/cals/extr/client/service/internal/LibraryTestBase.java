/*
 * Gives the client library tests a running server, one shared builder, and helpers that resolve
 * variables by name and flatten returned data into lists of Double, so tests can compare them with
 * assertEquals. All times fall on the sample data's day in UTC, and START to END is the one-hour
 * window that most tests query.
 */
package cern.accsoft.cals.extr.client.service.internal;

import cern.accsoft.cals.extr.client.service.RequestInfo;
import cern.accsoft.cals.extr.client.service.TimeseriesDataService;
import cern.accsoft.cals.extr.domain.core.constants.DerivationSelection;
import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeInterval;
import cern.accsoft.cals.extr.domain.core.constants.ScaleAlgorithm;
import cern.accsoft.cals.extr.domain.core.constants.TimescalingProperties;
import cern.accsoft.cals.extr.domain.core.datasource.DataLocationPreferences;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.metadata.VariableSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.NumericData;

import java.io.IOException;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;

import standin.LoggingServerStandIn;

/** Starts the stand-in with the sample data; the library is reached through ServiceBuilder. */
abstract class LibraryTestBase {
    static final RequestInfo INFO = new RequestInfo("test", "library", DataLocationPreferences.LDB_PRO);
    /**
     * One builder serves every subclass, so each service and metadata lookup carries INFO's
     * application and client names.
     */
    static final ServiceBuilder BUILDER = new ServiceBuilder(INFO);
    static final Timestamp START = t("10:00");
    static final Timestamp END = t("11:00");

    @BeforeAll
    static void startServer() throws IOException {
        LoggingServerStandIn.startSharedForTests();
    }

    /** A time of 2026-01-10 UTC, the sample data's day, given as HH:mm. */
    static Timestamp t(String time) {
        // "10:10" becomes 2026-01-10T10:10:00Z; any text that is not HH:mm makes Instant.parse
        // throw.
        return Timestamp.from(Instant.parse("2026-01-10T" + time + ":00Z"));
    }

    static TimeseriesDataService service(DerivationSelection selection) {
        return BUILDER.createTimeseriesService(selection, null);
    }

    static Variable variable(String name) {
        // Takes the first variable that the name matches as a pattern; the tests pass exact names.
        return BUILDER.createMetaService().getVariablesWithNameLikePattern(name).get(0);
    }

    static VariableSet variables(String... names) {
        VariableSet result = new VariableSet();
        for (String name : names) {
            result.add(variable(name));
        }
        return result;
    }

    static TimescalingProperties scaling(ScaleAlgorithm algorithm, int minutes) {
        return TimescalingProperties.getTimeScaleProperties(algorithm, minutes, LoggingTimeInterval.MINUTE);
    }

    static Double value(TimeseriesData data) {
        // A logged null comes back as null rather than a number, so expected lists can show gaps;
        // a non-numeric point throws ClassCastException.
        return ((NumericData) data).isNullValue() ? null : ((NumericData) data).getDoubleValue();
    }

    static List<Double> values(TimeseriesDataSet data) {
        List<Double> result = new ArrayList<>();
        // Keeps the data set's order, so assertions check order as well as values.
        data.forEach(point -> result.add(value(point)));
        return result;
    }
}
