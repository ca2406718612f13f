package cern.accsoft.cals.extr.client.service;

import cern.accsoft.cals.extr.domain.core.ClientSelectionDataCriteria;
import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeInterval;
import cern.accsoft.cals.extr.domain.core.constants.ScaleAlgorithm;
import cern.accsoft.cals.extr.domain.core.constants.TimescalingProperties;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.metadata.VariableSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.MultiColumnTimeseriesDataSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.VariableStatisticsSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.filter.value.AbstractVariableValueFilterProperties;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.DataDistributionBinSet;

import java.sql.Timestamp;
import java.util.List;

/**
 * Client-side contract for extracting logged data. Methods taking one Variable return a
 * TimeseriesDataSet, or a single TimeseriesData where one point is wanted. Methods taking a
 * VariableSet return either one combined TimeseriesDataSet, a MultiColumnTimeseriesDataSet, a
 * VariableStatisticsSet or a list. All time bounds are java.sql.Timestamp.
 */
public interface TimeseriesDataService {

    /**
     * Get the accumulated value for multiple variables. Aggregate the time-series values. Let's take 200 sec. Returned is either
     * just one single aggregated value, or it can be several values - one value per time interval depending on
     * hasToBeChunked. This makes sense to get the number of read access on an array for a time interval. Variables must
     * have same type of data.
     *
     * @param setOfVariables
     * @param startTime
     * @param endTime
     * @param timescalingProperties see TimescalingProperties documentation
     */
    TimeseriesDataSet getDataForMultipleVariablesAggregatedInFixedIntervals(VariableSet setOfVariables,
            Timestamp startTime, Timestamp endTime, TimescalingProperties timescalingProperties);

    /**
     * Return the logged values that correspond to the 'timestamps'.
     */
    TimeseriesDataSet getDataAlignedToTimestamps(Variable v, TimeseriesDataSet timestamps);

    /**
     * Counterpart of getDataInTimeWindow that also takes the filtering fundamentals as a
     * VariableSet. getFundamentalDataInTimeWindowWithFundamentalNamesLikePattern selects
     * fundamentals by a name pattern instead.
     */
    TimeseriesDataSet getDataInTimeWindowFilteredByFundamentals(Variable v, Timestamp start, Timestamp end,
            VariableSet filteringFundamentals);

    /**
     * @param v the Variable
     * @param startTime the start of the time window
     * @param endTime the end of the time window
     * @return the logged data in the time-window
     */
    TimeseriesDataSet getDataInTimeWindow(Variable v, Timestamp startTime, Timestamp endTime);

    /**
     * The name pairs this "And" form with the "Or" method documented below. The "Or" method uses
     * the last value before the window only when the window itself holds no data.
     */
    TimeseriesDataSet getDataInTimeWindowAndLastDataPriorToTimeWindowWithinDefaultInterval(Variable v,
            Timestamp startTime, Timestamp endTime);

    /**
     * Takes the wanted timestamps as a plain List, whereas getDataAlignedToTimestamps takes them
     * as a TimeseriesDataSet.
     */
    TimeseriesDataSet getDataFilteredByTimestamps(Variable variable, List<Timestamp> timestampsFilter);

    /**
     * Returns a TimeseriesDataSet containing the logged data for the given variable with a time stamp between the
     * start and end time of the given time window. If no data within the time window is found, the data point is
     * replaced with the last value prior to time window start. If no data is found in the default interval before the
     * time window, the returned TimeseriesDataSet is empty.
     *
     * @param variable the variable for which to extract the data
     * @param startTime the start of the time window
     * @param endTime the end of the time window
     * @return a TimeseriesDataSet containing the logged data for the given variable in the specified time window
     *         replaced with the last value prior to time window start when no value exists in the time window
     */
    TimeseriesDataSet getDataInTimeWindowOrLastDataPriorToWindowWithinDefaultInterval(Variable variable,
            Timestamp startTime, Timestamp endTime);

    /**
     * This is like {@link #getDataInTimeWindow(Variable, Timestamp, Timestamp)} but results are filtered by a variable filter, that is,
     * a TimeseriesDataSet containing the values that are within the given time-window and which pass the given filter.
     */
    TimeseriesDataSet getDataInTimeWindowFilteredByValues(Variable v, Timestamp startTime,
            Timestamp endTime, AbstractVariableValueFilterProperties<?> filterProperties);

    /**
     * Get the values from 'startTime' to 'endTime', and seriesed into averaged intervals of time.
     *
     * If 'scaleProperties' has 'invalidValueLimit' greater '0', the average-method sorts out the invalid values in the
     * time-interval (snapshot values that can not be interpreted as numerical values, eg. ERROR). If the number of invalid
     * values in this time interval is bigger than the 'invalidValueLimit', no average value is calculated for this time
     * interval.
     *
     * see TimescalingProperties documentation
     *
     * A general note on the scale-algorithms: The scaling is done with the following algorithm (pseudo-code):
     *
     * getFixedTimestamps(startTime, endTime, timescaleInSec) -> timestamps[].<br>
     * retrieveMatching(startTime, endTime, variable) -> values[].<br>
     * matchValues(timestamps[], values[]) -> matchedValues[].<br>
     * matchedValues[].foreach do
     *  groupValues(timestamp, timestamps[]) -> values[].
     *  sortOutNullValues(values[]) -> values[].
     *  sortOutSMALLTHANvalues(values[]) -> values[].
     *  sortOutBIGGERTHANAvalues(values[]) -> values[].
     *  sortOutInvalidValues(values[]) -> values[].
     *  averaging(values[]) -> average
     * end
     *
     */
    TimeseriesDataSet getDataInFixedIntervals(Variable variable, Timestamp startTime, Timestamp endTime,
            TimescalingProperties scaleProperties);

    /**
     * The window is given as start and stop. A single VariableStatisticsSet covers every variable
     * in the set.
     */
    VariableStatisticsSet getVariableStatisticsOverMultipleVariablesInTimeWindow(VariableSet variables, Timestamp start,
            Timestamp stop);

    /**
     * Returns one TimeseriesData, not a set.
     */
    TimeseriesData getDataHavingMaxValueInTimeWindow(Variable variable, Timestamp start, Timestamp end);

    /**
     * vectorIndices picks elements of a vector-numeric variable.
     * getMaxVectornumericElementCountInTimeWindow reports the element count for the same kind of
     * window.
     */
    TimeseriesDataSet getVectornumericDataInTimeWindowFilteredByVectorIndices(Variable variable, Timestamp startTime,
            Timestamp endTime, int[] vectorIndices);

    /**
     * Returns a TimeseriesData containing the most recent logged value prior to timestamp and within default interval.
     *
     * @param variable the variable for which to extract the data
     * @param timestamp the timestamp for which the most recent value prior to timestamp is to be retrieved
     * @return a TimeseriesData containing the most recent logged value prior to timestamp
     */
    TimeseriesData getLastDataPriorToTimestampWithinDefaultInterval(Variable variable, Timestamp timestamp);

    /**
     * @param variable the variable for which to extract the data.
     * @param timestamp the timestamp for which the most recent value prior to timestamp is to be retrieved.
     * @param searchInterval the user-specified interval in which logged values are to be extracted.
     * @return a TimeseriesData containing the most recent value prior to timestamp and within the user-specified interval.
     */
    TimeseriesData getLastDataPriorToTimestampWithinUserInterval(
            Variable variable, Timestamp timestamp, LoggingTimeInterval searchInterval);

    /**
     * Same lookup as getLastDataPriorToTimestampWithinDefaultInterval, with the current time as
     * the reference timestamp.
     */
    TimeseriesData getLastDataPriorToNowWithinDefaultInterval(Variable variable);

    /**
     * Same lookup as getLastDataPriorToTimestampWithinUserInterval, with the current time as the
     * reference timestamp.
     */
    TimeseriesData getLastDataPriorToNowWithinUserInterval(Variable variable, LoggingTimeInterval searchInterval);

    /**
     * Forward-looking counterpart of getLastDataPriorToTimestampWithinDefaultInterval: it looks
     * after the timestamp rather than before it.
     */
    TimeseriesData getNextDataAfterTimestampWithinDefaultInterval(Variable variable, Timestamp timestamp);

    /**
     * As with the prior-value methods, searchInterval here is the caller-supplied interval.
     */
    TimeseriesData getNextDataAfterTimestampWithinUserInterval(Variable variable,
            Timestamp timestamp, LoggingTimeInterval searchInterval);

    /**
     * Returns a single TimeseriesData for the whole window, with the aggregation chosen by
     * scaleAlgorithm. The fixed-interval methods instead return one value per interval.
     */
    TimeseriesData getDataForVariableAggregated(Variable v, Timestamp startTime, Timestamp endTime,
            ScaleAlgorithm scaleAlgorithm);

    /**
     * Multi-column form of getDataAlignedToTimestamps: one column per variable in the set, aligned
     * to the given timestamps.
     */
    MultiColumnTimeseriesDataSet getMultiColumnDataAlignedToTimestamps(VariableSet variables, TimeseriesDataSet timestamps);

    /**
     * Multi-column form of getDataInTimeWindow.
     */
    MultiColumnTimeseriesDataSet getMultiColumnDataInTimeWindow(VariableSet variables, Timestamp startTime, Timestamp endTime);

    /**
     * Multi-column form of getDataInFixedIntervals. The same TimescalingProperties rules apply.
     */
    MultiColumnTimeseriesDataSet getMultiColumnDataInFixedIntervals(VariableSet variables, Timestamp startTime, Timestamp endTime,
            TimescalingProperties timescaleProperties);

    /**
     * Returns the estimated number of bytes to load a variable into memory (stored as a TimeseriesDataSet object),
     * i.e. load the variable data for a certain time window.
     * <p>
     * <b>Note:</b> This assumes each data record in the time window uses the same number of bytes!
     * <p>
     * Since this method is to be called BEFORE the data is loaded into memory, the used memory is estimated based on table statistics
     * in the logging DB. It's required to have up-to-date table statistics in the logging DB! This can be verified using
     * {@code cern.accsoft.cals.extr.domain.core.estimation.entity.LoggingTableStatistics} entity.
     * <p>
     * For the minimum size, minimum variable data for a minimum interval is assumed.
     * For the maximum size, maximum variable data for a maximum interval is assumed.
     * For the average size, average variable data for an average interval is assumed.
     * <p>
     * It's assumed there are as many data records as calculated by used
     * interval / min-max-average variable interval time in seconds,
     * with some tolerance factor to count also for data overlapping the used interval
     * <p>
     * Variables for the interval size:
     * <ul>
     * <li><b>average size</b></li>
     * <ul>
     * <li>{@code nrRowsLogData} / {@code nrRowsLogVariableData}</li>
     * <li>{@code avgSizeLogDataBytes} * a * Math.ceil(({@code endTime} - {@code startTime}) / {@code avgIntervalTimeSec} + 0.01 b)) /
     * 1024 * 1024</li>
     * </ul>
     * <li>{@code maxSizeLogDatabytes} * a * Math.ceil(({@code endTime} - {@code startTime}) / {@code minIntervalTimeSec} + 0.01 b)) /
     * 1024 * 1024</li>
     * <li>{@code maxSizeLogDatabytes} * a * Math.ceil(({@code endTime} - {@code startTime}) / {@code maxIntervalTimeSec} + 0.01 b)) /
     * 1024 * 1024</li>
     * </ul>
     * Variables for the variable size:
     * <ul>
     * <li>{@code avgSizeVarSpecBytes} + {@code avgNumberAlarmLimits} * {@code avgAlarmLimitsSize} +
     * {@code avgUnitSize} + {@code avgDescriptionSize}) </li>
     * <li>{@code maxSizeVarSpecBytes} + {@code maxNumberAlarmLimits} * {@code maxAlarmLimitSize} +
     * {@code maxUnitSize} + {@code maxDescriptionSize}) </li>
     * <li>{@code minSizeVarSpecBytes} + {@code minNumberAlarmLimits} * {@code minAlarmLimitSize} +
     * {@code minUnitSize} + {@code minDescriptionSize}) </li>
     * </ul>
     * Factors a (interval size) and b (tolerance) are there as a fix to avoid 2x underestimation of used memory:<br>
     * - if deserialized as a List (2x load),<br>
     * - the estimation might for some reason underestimate.
     * <p>
     * <b>Returned values:</b>
     * <ul>
     * <li>minimum size</li>
     * <li>(minimum size + maximum size)/2</li>
     * <li>average size</li>
     * <li>maximum size</li>
     * <ul>
     *
     * @param v the variable for which the interval data is to be fetched
     * @param startTime the start of the time window
     * @param endTime the end of the time window
     * @param fundamentals the filtering fundamentals
     * @param timescalingProperties the timescaling properties (fixed interval size specified here)
     * @return the estimated size of the logged data (TimeseriesDataSet object) used as a JVM heap memory
     */
    double getJVMHeapSizeEstimationForDataInTimeWindow(Variable v, Timestamp startTime, Timestamp endTime,
            VariableSet fundamentals, TimescalingProperties timescalingProperties);

    /**
     * Returns the maximum number of vector elements {@code nVectorElements} for a vector numeric variable data
     * in the time window.
     * nVectorElements = {@code nbIndices} + {@code nbDataCuts} + 2 where
     * - {@code nbIndices} is the size of the vector under install,
     * - {@code nbDataCuts} the number of times the length of data is changed and
     * - 2 counts for the start and stop of the data.
     * In other words, returns the maximum of the vector element count calculated
     * by loadStartIndex-loadStopIndex+ForcedLen for variable data in the time window.
     * However, considering the assumption, the minimum is one vector element.
     * 1 is returned in case variable is of different data type as
 *     vector numeric.
     * @param v the variable for which to find out the max vector element count
     * @param startTime the start of the time window
     * @param endTime the end of the time window
     * @return maximum number of the vector elements {@code(>0)} for a vector numeric variable data in the time window,
     * otherwise 1
     */
    int getMaxVectornumericElementCountInTimeWindow(Variable v, Timestamp startTime, Timestamp endTime);

    /**
     * Snapshots are identified by both name and owner. The result holds one TimeseriesDataSet per
     * list entry.
     */
    List<TimeseriesDataSet> getDataForSnapshot(String snapshotName, String snapshotOwner);

    /**
     * Same as the two-argument overload, with a ClientSelectionDataCriteria added to narrow the
     * selection.
     */
    List<TimeseriesDataSet> getDataForSnapshot(String snapshotName, String snapshotOwner,
            ClientSelectionDataCriteria filter);

    /**
     * Fundamentals are chosen by a name pattern string here, not by a VariableSet.
     */
    TimeseriesDataSet getFundamentalDataInTimeWindowWithFundamentalNamesLikePattern(String fundamentalNamesPattern,
            Timestamp startTime, Timestamp endTime);

    /**
     * Get the number of values being in user listed rangeMin (including), rangeMax (excluding), rangeDiv (bin size),
     * binsNumber (how many bins on the ordinate),
     *
     * If there are more values than bins+2(underflow+overflow) overflow>0 from input parameters or underflow<0 from
     * input parameters, values outside of rangeMax, rangeMin are simply added to the first, last bin.
     *
     * Ranges [x,x+rangeDiv),[x+rangeDiv,x+2*rangeDiv)..., this is divMax: not fully implemented and never
     * was tested.
     */
    TimeseriesDataSet getDataDistribution(Variable v, Timestamp startTime, Timestamp endTime);

    /**
     * binsNumber sets the bin count. Returns a DataDistributionBinSet rather than the
     * TimeseriesDataSet of getDataDistribution.
     */
    DataDistributionBinSet getDataDistributionInTimewindowForBinsNumber(Variable v, Timestamp startTime,
            Timestamp endTime, int binsNumber);
}
