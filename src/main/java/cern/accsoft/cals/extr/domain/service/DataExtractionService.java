/*
 * Server extraction operations, chosen by the type of specification passed in. The
 * getTimeseriesDataFor overloads return a data set, one point, statistics, fundamental statistics
 * or a vector size, depending on that type. The getVersionedDataFor variants take a version time
 * in place of location preferences. Specifications come from SpecificationBuilder.
 */
package cern.accsoft.cals.extr.domain.service;

import cern.accsoft.cals.extr.domain.core.datasource.DataLocationPreferences;
import cern.accsoft.cals.extr.domain.core.estimation.entity.LoggingTableStatistics;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.FundamentalVariableStatisticsSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.VariableStatistics;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.DataDistributionBinSet;
import cern.accsoft.cals.extr.domain.service.spec.SpecificationBuilder.DataDistributionSpecification;
import cern.accsoft.cals.extr.domain.service.spec.SpecificationBuilder.FundamentalVariableStatisticsSpecification;
import cern.accsoft.cals.extr.domain.service.spec.SpecificationBuilder.TimeseriesDataSetSpecification;
import cern.accsoft.cals.extr.domain.service.spec.SpecificationBuilder.TimeseriesDataSpecification;
import cern.accsoft.cals.extr.domain.service.spec.SpecificationBuilder.VariableStatisticsSpecification;
import cern.accsoft.cals.extr.domain.service.spec.SpecificationBuilder.VectorMaxSizeSpecification;

import java.sql.Timestamp;
import java.util.Collection;

/** The server's data extraction. A versioned query answers with the values logged at or before the given time (null: now). */
public interface DataExtractionService {

    /**
     * Java picks the overload by the static type of the specification, so a spec held in a
     * DataSpecification variable matches none of these methods.
     */
    TimeseriesDataSet getTimeseriesDataFor(TimeseriesDataSetSpecification spec, DataLocationPreferences prefs);

    TimeseriesData getTimeseriesDataFor(TimeseriesDataSpecification spec, DataLocationPreferences prefs);

    VariableStatistics getTimeseriesDataFor(VariableStatisticsSpecification spec, DataLocationPreferences prefs);

    FundamentalVariableStatisticsSet getTimeseriesDataFor(FundamentalVariableStatisticsSpecification spec,
            DataLocationPreferences prefs);

    /**
     * The specification carries only the common fields: variable or name pattern, window and
     * fundamentals.
     */
    int getTimeseriesDataFor(VectorMaxSizeSpecification spec, DataLocationPreferences prefs);

    /**
     * Same specification type as the data set query above, with a version time in place of
     * location preferences.
     */
    TimeseriesDataSet getVersionedDataFor(TimeseriesDataSetSpecification spec, Timestamp versionTime);

    TimeseriesData getVersionedDataFor(TimeseriesDataSpecification spec, Timestamp versionTime);

    VariableStatistics getVersionedDataFor(VariableStatisticsSpecification spec, Timestamp versionTime);

    /**
     * Takes the same specification type as the single statistics query but returns a collection,
     * since that specification can list several variables through setVariables.
     */
    Collection<VariableStatistics> getTimeseriesDataStatisticsFor(VariableStatisticsSpecification spec,
            DataLocationPreferences prefs);

    /**
     * The number of bins is read from the specification's setBinsNumber value.
     */
    DataDistributionBinSet getDataDistribution(DataDistributionSpecification spec, DataLocationPreferences prefs);

    /**
     * Takes only the variable, with no specification or location preferences.
     */
    LoggingTableStatistics getLoggingTableStatistics(Variable variable);
}
