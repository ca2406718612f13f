package cern.accsoft.cals.extr.client.service.internal;

import cern.accsoft.cals.extr.client.service.TimeseriesDataService;
import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeInterval;
import cern.accsoft.cals.extr.domain.core.constants.TimescalingProperties;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.metadata.VariableSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.FundamentalVariableStatisticsSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.MultiColumnTimeseriesDataSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.VariableStatisticsSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.filter.value.AbstractVariableValueFilterProperties;

import java.sql.Timestamp;
import java.util.Map;

/**
 * <p>Internal interface for the access to the timeseries data.</p>
 *
 */
interface InternalTimeseriesDataService extends TimeseriesDataService {

    /**
     * <p>
     * The extract service will search for and return the data inside the timewindow with the timestamps offset by the
     * timewindow alignment time.</p>
     *
     * <p>
     * The time window extant may or may not be same as the time window. For the get data-in-time-window methods this
     * will be same. For the get data-out-of-time-window methods this will be different.</p>
     *
     * @param variable  The variable to be queried. This can be an external, internal or fundamental variable.
     * @param startTime is the time of the first data found inside the time window.
     * @param endTime   is the logging end time to query data till.
     * @param alignStartTime the time to which the last value before the data is aligned, when the data starts later.
     * @param alignEndTime the time to which the last data point is copied, when the data ends earlier.
     * @return the {@link TimeseriesDataSet} dataset
     */
    TimeseriesDataSet getDataAlignedToTimeWindow(Variable variable, Timestamp startTime, Timestamp endTime,
                                                 Timestamp alignStartTime, Timestamp alignEndTime);

    /**
     * <p>
     * The method returns all data for the specified variable in the given time window, optionally filtered by
     * fundamentals and values
     * </p>
     * 
     * @param variable    The variable to be queried. This can be an external, internal or fundamental variable.
     * @param startTime   The logging start time (exclusive) to query data from.
     * @param endTime     The logging end time (inclusive) to query data till.
     * @param fundamentals   the set of fundamental variables (or null, if no fundamental filters should be applied).
     * @param valueFilter the filtering properties for the values
     * @return the {@link TimeseriesDataSet} containing the data points.
     */
    TimeseriesDataSet getDataInTimeWindowFilteredByFundamentalsAndValues(Variable variable, Timestamp startTime,
                                                                         Timestamp endTime, VariableSet fundamentals,
                                                                         AbstractVariableValueFilterProperties<?> valueFilter);

    /**
     * Returns all data in the time range for the specified variable filtered by the fundamentals. In addition, the
     * last point of data before the start of the time window will also be returned as long as it is enclosed by the
     * specified time interval.
     *
     * @param variable  The variable to be queried. This can be an external, internal or fundamental variable.
     * @param startTime The logging start time (exclusive) to query data from.
     * @param endTime   The logging end time (inclusive) to query data till.
     * @param interval  the maximum time window before the start time to look for data.
     * @param fundamentals the fundamental variables for filtering.
     * @return a {@link TimeseriesDataSet} containing the required data or null
     */
    TimeseriesDataSet getDataInTimeWindowOrLastDataPriorToWindowWithinUserIntervalFilteredByFundamentals(
            Variable variable, Timestamp startTime, Timestamp endTime, LoggingTimeInterval interval,
            VariableSet fundamentals);

    /**
     * Returns all data in the time range for the specified variable. In addition, the last point of data before the
     * start of the time window will also be returned as long as it is enclosed by the specified time interval.
     *
     * @param variable  The variable to be queried. This can be an external, internal or fundamental variable.
     * @param startTime The logging start time (exclusive) to query data from.
     * @param endTime   The logging end time (inclusive) to query data till.
     * @param interval  the maximum time window before the start time to look for data.
     * @return a {@link TimeseriesDataSet} containing the required data or null
     */
    TimeseriesDataSet getDataInTimeWindowOrLastDataPriorToWindowWithinUserInterval(Variable variable,
                                                                                   Timestamp startTime, Timestamp endTime, LoggingTimeInterval interval);

    /**
     * <p>
     * The method returns all the raw data for the specified variable in the given time window plus the last data point
     * before the variables logging start time. This is filtered to be within the default interval prior to the
     * start time of the specified time window.
     * </p>
     *
     * <p>
     * The returned dataset will not be aligned or time-scaled.
     * </p>
     *
     * <p>
     * The time window extant is start time to end time inclusive. In addition, the {@link TimeseriesDataSet} will
     * contain the last point of data before or the start time.
     * </p>
     *
     * @param variable  The external, internal or fundamental variable to be queried.
     * @param startTime The variables logging start time to query data from.
     * @param endTime   The variables logging end time to query data till.
     * @return the {@link TimeseriesDataSet} containing the data points.
     */
     TimeseriesDataSet getRawDataInTimeWindowAndLastDataPriorToTimeWindowWithinDefaultInterval(Variable variable,
                                                                                               Timestamp startTime, Timestamp endTime);

    /**
     * <p>
     * The method returns all data for the specified variable in the given time window, filtered by fundamentals but not
     * values
     * </p>
     * 
     * @param variable    The variable to be queried. This can be an external, internal or fundamental variable.
     * @param startTime   The logging start time (exclusive) to query data from.
     * @param endTime     the logging end time (inclusive) to query data till.
     * @param timescaling The required time scaling properties.
     * @param fundamentals   the set of fundamental variables (or null, if no fundamental filters should be applied).
     * @return the {@link TimeseriesDataSet} containing the data points.
     */
    TimeseriesDataSet getDataInFixedIntervalsFilteredByFundamentals(Variable variable, Timestamp startTime,
                                                                    Timestamp endTime, TimescalingProperties timescaling, VariableSet fundamentals);

    /**
     * <p>
     * The method returns a {@link VariableStatisticsSet} for the
     * required variables over the supplied time window filtered by the fundamental variables (if available).
     * </p>
     * 
     * @param vars     The set of variables to query statistics for. The variables to be queried. This can be an
     *                 external, internal or fundamental variable.
     * @param startTime the logging start time (exclusive) to query data from.
     * @param endTime   the logging end time (inclusive) to query data till.
     * @param fundamentals the set of fundamental variables (or null, if no fundamental filters should be applied).
     * @return the statistics of the variables.
     */
    VariableStatisticsSet getVariableStatisticsOverTimeWindowFilteredByFundamentals(
            VariableSet vars, Timestamp startTime, Timestamp endTime, VariableSet fundamentals);

    /**
     * <p>
     * The method returns a {@link VariableStatisticsSet} for the
     * required variables over the supplied time window filtered by the value and fundamental variables (if available).
     * </p>
     * <p>
     * Note that map of value filters can be null, implying no value filtering needs to be applied.
     * </p>
     * 
     * @param vars        The set of variables to query statistics for. The variables to be queried. This can
     *                    be an external, internal or fundamental variable.
     * @param startTime   the logging start time (exclusive) to query data from.
     * @param endTime     the logging end time (inclusive) to query data till.
     * @param valueFilters map from variable name to the filters to apply to the data of the variable.
     * @param fundamentals   the set of fundamental variables (or null, if no fundamental filters should be applied).
     * @return the statistics of the variables.
     */
    VariableStatisticsSet getVariableStatisticsOverTimeWindowFilteredByValuesAndFundamentals(
            VariableSet vars, Timestamp startTime, Timestamp endTime,
            Map<String, AbstractVariableValueFilterProperties<?>> valueFilters, VariableSet fundamentals);

    /**
     * <p>
     * The method returns a {@link VariableStatisticsSet} for the
     * required variables over the supplied time window filtered by the values.
     * </p>
     * <p>
     * Note that map of value filters can be null, implying no value filtering needs to be applied.
     * </p>
     * 
     * @param vars        The set of variables to query statistics for. The variables to be queried. This can
     *                    be an external, internal or fundamental variable.
     * @param startTime   the logging start time (exclusive) to query data from.
     * @param endTime     the logging end time (inclusive) to query data till.
     * @param valueFilters map from variable name to the filters to apply to the data of the variable.
     * @return the statistics of the variables.
     */
    VariableStatisticsSet getVariableStatisticsOverMultipleVariablesInTimeWindowFilteredByValues(
            VariableSet vars, Timestamp startTime, Timestamp endTime,
            Map<String, AbstractVariableValueFilterProperties<?>> valueFilters);

    /**
     * <p>
     * The method returns the data for the specified variable for the minimum value in the given time window. The
     * returned {@link TimeseriesData} object will contain values of the min timestamp for each variable in the
     * variable set. If more than one point has the same min value, this method returns a random instance of it (from
     * the database).
     * </p>
     * 
     * @param variable  The variable to be queried. This can be an external, internal or fundamental variable.
     * @param startTime The logging start time (exclusive) to query data from.
     * @param endTime   The logging end time (inclusive) to query data till.
     * @return A {@link TimeseriesData} object containing the points associated with the minimum value of the specified
     *         variable in the timewindow.
     */
    TimeseriesData getDataHavingMinValueInTimeWindow(Variable variable, Timestamp startTime, Timestamp endTime);

    /**
     * <p>
     * The method returns the data for the specified variable for maximum value in the given time window. The returned
     * {@link TimeseriesData} object will contain values of the max timestamp for each variable in the variable set. If
     * more than one point has the same max value, this method returns a random instance of it (from the database).
     * </p>
     * 
     * @param variable  The variable to be queried. This can be an external, internal or fundamental variable.
     * @param startTime The logging start time (exclusive) to query data from.
     * @param endTime   The logging end time (inclusive) to query data till.
     * @return A {@link TimeseriesData} object containing the points associated with the maximum value of the specified
     *         variable in the timewindow.
     */
    @Override
    TimeseriesData getDataHavingMaxValueInTimeWindow(Variable variable, Timestamp startTime, Timestamp endTime);

    /**
     * <p>
     * The method returns a {@link FundamentalVariableStatisticsSet} over the supplied time window for the
     * fundamentals matching the supplied fundamental name pattern.
     * </p>
     * 
     * @param fundamentalNamePattern The name pattern that specifies the fundamentals to apply filtering with.
     * @param startTime             the logging start time (exclusive) to query data from.
     * @param endTime               the logging end time (inclusive) to query data till.
     * @return the statistics information of the fundamentals that are filtered out in that period.
     */
    FundamentalVariableStatisticsSet getFundamentalStatisticsOverTimeWindowWithFundamentalNamesLikePattern(
            String fundamentalNamePattern, Timestamp startTime, Timestamp endTime);

    /**
     * <p>
     * Returns the data point that is the last data for this variable prior to the <code>time</code>. The search window
     * for this last point is within the default logging interval prior to <code>time</code>.
     * </p>
     * 
     * @param variable The variable to be queried. This can be an external, internal or fundamental variable.
     * @param time     The logging time to query data prior to.
     * @param fundamentals the fundamental variables for filtering.
     * @return a {@link TimeseriesData} containing the point data or null.
     */
    TimeseriesData getLastDataPriorToTimestampWithinDefaultIntervalFilteredByFundamentals(Variable variable,
                                                                                          Timestamp time, VariableSet fundamentals);

    /**
     * <p>
     * Returns the data point that is the last data for this variable prior to the <code>time</code>. The search window
     * for this last point is within the specified logging interval prior to <code>time</code>.
     * </p>
     * 
     * @param variable     The variable to be queried. This can be an external, internal or fundamental variable.
     * @param time         The logging time to query data prior to.
     * @param userInterval The time interval in which to search for last data.
     * @param fundamentals the fundamental variables for filtering.
     * @return a {@link TimeseriesData} containing the point data or null.
     */
     TimeseriesData getLastDataPriorToTimestampWithinUserIntervalFilteredByFundamentals(Variable variable,
                                                                                       Timestamp time, LoggingTimeInterval userInterval, VariableSet fundamentals);

    /**
     * <p>
     * Returns the data point that is the last data for this variable prior to the current system time. The search
     * window for this last point is within the default logging interval prior to the current system time.
     * </p>
     * 
     * @param variable The variable to be queried. This can be an external, internal or fundamental variable.
     * @param fundamentals the fundamental variables for filtering.
     * @return a TimeseriesData containing the point data or null
     */
    TimeseriesData getLastDataPriorToNowWithinDefaultIntervalFilteredByFundamentals(Variable variable, VariableSet fundamentals);

    /**
     * <p>
     * Returns the data point that is the next data for this variable after the <code>time</code>. The search window for
     * next data point is the default logging interval after <code>time</code>. Note that if there is a data point exactly
     * at the specified input <code>time</code> then that point will be returned.
     * </p>
     * 
     * @param variable The variable to be queried. This can be an external, internal or fundamental variable.
     * @param time     The logging time.
     * @param fundamentals the fundamental variables to filter with. This can be null.
     * @return a {@link TimeseriesData} containing the point data or null.
     */
    TimeseriesData getNextDataAfterTimestampWithinDefaultIntervalFilteredByFundamentals(Variable variable,
                                                                                       Timestamp time, VariableSet fundamentals);

    /**
     * <p>
     * Returns the data point that is the next data for this variable after the <code>time</code>. The search window for
     * next data point is the specified logging interval after <code>time</code>. Note that if there is a data point
     * exactly at the specified input <code>time</code> then that point will be returned.
     * </p>
     * 
     * @param variable     The variable to be queried. This can be an external, internal or fundamental variable.
     * @param time         The logging time.
     * @param userInterval the logging interval.
     * @param fundamentals the fundamental variables to filter with. This can be null.
     * @return a {@link TimeseriesData} containing the point data or null.
     */
     TimeseriesData getNextDataAfterTimestampWithinUserIntervalFilteredByFundamentals(Variable variable,
                                                                                     Timestamp time, LoggingTimeInterval userInterval, VariableSet fundamentals);

    /**
     * <p>
     * The method returns all data for the specified set of Variables in the given time window.
     * </p>
     * 
     * @param vars        The set of external, internal or fundamental variables to be queried.
     * @param startTime   The logging start time.
     * @param endTime     The logging end time.
     * @param filters     The filters to apply to the data of the variable.
     * @param fundamentals   the set of fundamental variables (or null, if no fundamental filters should be applied).
     * @return the {@link MultiColumnTimeseriesDataSet} dataset.
     */
    MultiColumnTimeseriesDataSet getMultiColumnDataInTimeWindowFilteredByFundamentalsAndValues(VariableSet vars,
                                                                                               Timestamp startTime, Timestamp endTime, Map<String, AbstractVariableValueFilterProperties<?>> filters, VariableSet fundamentals);

    /**
     * <p>
     * The method returns all data for the specified set of Variables in the given time window.
     * </p>
     * 
     * @param vars      The set of external, internal or fundamental variables to be queried.
     * @param startTime The logging start time.
     * @param endTime   The logging end time.
     * @param fundamentals the set of fundamental variables to filter with. This can be null.
     * @return the {@link MultiColumnTimeseriesDataSet} dataset.
     */
    MultiColumnTimeseriesDataSet getMultiColumnDataInTimeWindowFilteredByFundamentals(VariableSet vars,
                                                                                     Timestamp startTime, Timestamp endTime, VariableSet fundamentals);

    /**
     * The method returns all data for the specified variable in the given time window. In addition, the last point of
     * data before the start of the time window will also be returned as long as it is enclosed by the user interval.
     * 
     * @param vars                The set of external, internal or fundamental variables to be queried.
     * @param startTime           The logging start time (exclusive) to query data from.
     * @param endTime             The logging end time (inclusive) to query data till.
     * @param interval            the maximum time window before the start time to look for data.
     * @param alignLastDataWithStartTime if true then a single value before the window is moved to startTime.
     * @return the {@link MultiColumnTimeseriesDataSet} dataset.
     */
    MultiColumnTimeseriesDataSet getMultiColumnDataInTimeWindowOrLastDataPriorToWindowWithinUserInterval(
            VariableSet vars, Timestamp startTime, Timestamp endTime, LoggingTimeInterval interval,
            boolean alignLastDataWithStartTime);

    /**
     * The method returns all data for the specified variable in the given time window that are valid under the
     * specified fundamentals. In addition, the last point of data before the start of the time window will also be
     * returned as long as it is enclosed by the user interval.
     * 
     * @param vars                The set of external, internal or fundamental variables to be queried.
     * @param startTime           The logging start time (exclusive) to query data from.
     * @param endTime             The logging end time (inclusive) to query data till.
     * @param interval            the maximum time window before the start time to look for data.
     * @param alignLastDataWithStartTime if true then a single value before the window is moved to startTime.
     * @param fundamentals   the set of fundamental variables (or null, if no fundamental filters should be applied).
     * @return the MultiColumnTimeseriesDataSet dataset.
     */
    MultiColumnTimeseriesDataSet getMultiColumnDataInTimeWindowOrLastDataPriorToWindowWithinUserIntervalFilteredByFundamentals(
            VariableSet vars, Timestamp startTime, Timestamp endTime, LoggingTimeInterval interval,
            boolean alignLastDataWithStartTime, VariableSet fundamentals);

    /**
     * <p>
     * The method returns all data for the specified set of {@link Variable}s in the given time window, filtered by fundamentals but not values.
     * </p>
     * 
     * @param vars        The set of external, internal or fundamental variables to be queried.
     * @param startTime   The logging start time (exclusive) to query data from.
     * @param endTime     the logging end time (inclusive) to query data till.
     * @param timescaling The required time scaling properties.
     * @param fundamentals   the set of fundamental variables (or null, if no fundamental filters should be applied).
     * @return the {@link MultiColumnTimeseriesDataSet} dataset.
     */
    MultiColumnTimeseriesDataSet getMultiColumnDataInFixedIntervalsFilteredByFundamentals(VariableSet vars,
                                                                                          Timestamp startTime, Timestamp endTime, TimescalingProperties timescaling, VariableSet fundamentals);

    /**
     * The method returns all data for the specified set of variables in the given time window, filtered by the values.
     *
     * @param vars         The set of external, internal or fundamental variables to be queried.
     * @param startTime    The logging start time.
     * @param endTime      The logging end time.
     * @param valueFilters map from variable name to the filters to apply to the data of the variable.
     *
     * @return the {@link MultiColumnTimeseriesDataSet} dataset.
     */
    MultiColumnTimeseriesDataSet getMultiColumnDataFilteredByValues(VariableSet vars, Timestamp startTime, Timestamp endTime,
                                                                    Map<String, AbstractVariableValueFilterProperties<?>> valueFilters);

}
