/*
 * Shows the library used directly, without the command line. One ServiceBuilder supplies both the
 * timeseries and the metadata service, and the metadata service resolves a name pattern into
 * variables. The timeseries service then prints the first variable's points over a one-hour
 * window, the statistics for the matched set, and the data sets of a named snapshot.
 */
package cern.accsoft.cals.extr.client.example;

import cern.accsoft.cals.extr.client.service.RequestInfo;
import cern.accsoft.cals.extr.client.service.TimeseriesDataService;
import cern.accsoft.cals.extr.client.service.internal.ServiceBuilder;
import cern.accsoft.cals.extr.domain.core.constants.DerivationSelection;
import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeZone;
import cern.accsoft.cals.extr.domain.core.datasource.DataLocationPreferences;
import cern.accsoft.cals.extr.domain.core.metadata.VariableSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.VariableStatistics;
import cern.accsoft.cals.extr.domain.util.DateUtils;

import java.sql.Timestamp;
import java.text.ParseException;

/** Uses the library: a variable's data in a window, its statistics, and the data of a public snapshot. */
public final class LibraryExample {
    private LibraryExample() {
    }

    public static void main(String[] args) throws ParseException {
        ServiceBuilder builder = new ServiceBuilder(new RequestInfo("LibraryExample", "example",
                DataLocationPreferences.LDB_PRO));
        // BEST_NOW with a null correction time, as ConfigProperties gives when correction.time is
        // unset.
        TimeseriesDataService service = builder.createTimeseriesService(DerivationSelection.BEST_NOW, null);
        VariableSet variables = builder.createMetaService().getVariablesWithNameLikePattern("BEAM.ENERGY");
        // Both ends are parsed in UTC, giving a one-hour window.
        Timestamp start = DateUtils.parseTimestamp("2026-01-10 10:00:00.000", LoggingTimeZone.UTC_TIME);
        Timestamp end = DateUtils.parseTimestamp("2026-01-10 11:00:00.000", LoggingTimeZone.UTC_TIME);

        // Only the first matched variable's points are listed, each as its UTC stamp and formatted
        // value.
        for (TimeseriesData data : service.getDataInTimeWindow(variables.get(0), start, end)) {
            System.out.println(DateUtils.formatTimestamp(data.getStamp(), LoggingTimeZone.UTC_TIME) + " "
                    + data.getFormattedValue());
        }
        // Statistics are requested for the whole matched set, but only the first entry is printed.
        VariableStatistics stats = service.getVariableStatisticsOverMultipleVariablesInTimeWindow(variables, start,
                end).getVariableStatistics(0);
        System.out.println(stats.getVariableName() + ": count " + stats.getValueCount() + ", min "
                + stats.getMinValue() + ", max " + stats.getMaxValue() + ", average " + stats.getAvgValue());
        // Prints each snapshot data set's variable name and size rather than its values.
        for (TimeseriesDataSet data : service.getDataForSnapshot("Energy snapshot", "alice")) {
            System.out.println("Snapshot " + data.getVariableName() + ": " + data.size() + " values");
        }
    }
}
