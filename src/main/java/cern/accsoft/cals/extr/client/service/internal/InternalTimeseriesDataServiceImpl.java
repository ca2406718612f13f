/*
 * Client-side extraction service that turns each timeseries request into a specification from
 * SpecificationBuilder and passes it to the data extraction service inherited from
 * DerivedDataController, together with the request's location preferences. The private
 * getDataForSpecification overloads choose between a versioned query at the derivation time and a
 * plain one, using isQueryVersioned and the derivation selection given at construction. In
 * getDataInTimeWindow, virtual variables and variables with a derivation context go to the
 * inherited derived-data path, and their statistics are trimmed afterwards. Multi-variable methods
 * run the single-variable query for each variable and merge the results through TimestampGrouping,
 * or, for fixed-interval aggregation, combine them interval by interval. Snapshot methods look up
 * one public snapshot and hand each of its variables to a client selection service that calls back
 * into this instance.
 */
package cern.accsoft.cals.extr.client.service.internal;

import cern.accsoft.cals.extr.client.service.LHCFillDataService;
import cern.accsoft.cals.extr.client.service.RequestInfo;
import cern.accsoft.cals.extr.domain.core.ClientSelectionDataCriteria;
import cern.accsoft.cals.extr.domain.core.constants.DerivationSelection;
import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeInterval;
import cern.accsoft.cals.extr.domain.core.constants.ScaleAlgorithm;
import cern.accsoft.cals.extr.domain.core.constants.TimescalingProperties;
import cern.accsoft.cals.extr.domain.core.constants.VariableDataType;
import cern.accsoft.cals.extr.domain.core.datasource.DataLocationPreferences;
import cern.accsoft.cals.extr.domain.core.estimation.entity.LoggingTableStatistics;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.metadata.VariableSet;
import cern.accsoft.cals.extr.domain.core.snapshot.PriorTime;
import cern.accsoft.cals.extr.domain.core.snapshot.Snapshot;
import cern.accsoft.cals.extr.domain.core.snapshot.SnapshotCriteria;
import cern.accsoft.cals.extr.domain.core.snapshot.SnapshotProperties;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.FundamentalVariableStatisticsSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.MultiColumnTimeseriesDataSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.VariableStatistics;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.VariableStatisticsSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.filter.value.AbstractVariableValueFilterProperties;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.DataDistributionBinSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.NumericData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.NumericDoubleData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.TimeseriesDataSetImpl;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.VariableStatisticsImpl;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.VariableStatisticsSetImpl;
import cern.accsoft.cals.extr.domain.core.utils.Validation;
import cern.accsoft.cals.extr.domain.exceptions.DataAccessException;
import cern.accsoft.cals.extr.domain.service.SnapshotExtractionService;
import cern.accsoft.cals.extr.domain.service.spec.SpecificationBuilder;
import cern.accsoft.cals.extr.domain.service.spec.SpecificationBuilder.DataDistributionSpecification;
import cern.accsoft.cals.extr.domain.service.spec.SpecificationBuilder.FundamentalVariableStatisticsSpecification;
import cern.accsoft.cals.extr.domain.service.spec.SpecificationBuilder.TimeseriesDataSetSpecification;
import cern.accsoft.cals.extr.domain.service.spec.SpecificationBuilder.TimeseriesDataSpecification;
import cern.accsoft.cals.extr.domain.service.spec.SpecificationBuilder.VariableStatisticsSpecification;
import cern.accsoft.cals.extr.domain.service.spec.SpecificationBuilder.VectorMaxSizeSpecification;
import cern.accsoft.cals.extr.domain.util.VariableUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * The derivation selection, the derivation time and the request info (read later as
 * info.getPrefs()) are held by the DerivedDataController superclass. Every query below therefore
 * uses the same selection and preferences that were fixed when the instance was built.
 */
class InternalTimeseriesDataServiceImpl extends DerivedDataController implements InternalTimeseriesDataService {

	private static final Logger LOGGER = LoggerFactory.getLogger(InternalTimeseriesDataServiceImpl.class);

	/**
	 * Each service instance creates its own client selection service. Snapshot extraction uses it,
	 * and before every use it is pointed back at this instance, so it queries with this instance's
	 * derivation settings.
	 */
	private final InternalClientSelectionDataServiceImpl clientSelectionService;

	/**
	 * Used only by getDataAlignedToTimestamps, to resample a fetched set onto the driving set's
	 * timestamps.
	 */
	private final TimeseriesDataConverter timeseriesConverter;

	InternalTimeseriesDataServiceImpl(DerivationSelection correctionSelection, Timestamp correctionTime,
			RequestInfo info) {
		// The superclass takes the request info first, then the selection and then the time. That
		// order differs from this constructor's own parameter order.
		super(info, correctionSelection, correctionTime);
		this.clientSelectionService = new InternalClientSelectionDataServiceImpl();
		this.timeseriesConverter = new TimeseriesDataConverter();
	}

	@Override
	public TimeseriesDataSet getDataForMultipleVariablesAggregatedInFixedIntervals(final VariableSet variables,
			final Timestamp startTime, final Timestamp endTime, final TimescalingProperties timescaleProperties) {

		// Only SUM, AVG, MIN, MAX and COUNT reach the aggregation code. Any other algorithm falls
		// to the outer default and fails with DataAccessException code 10 before any query runs.
		switch (timescaleProperties.getScaleAlgorithm()) {

		case SUM:
		case AVG:
		case MIN:
		case MAX:
		case COUNT:

			final Iterator<Variable> variablesIt = variables.iterator();
			// One scaled data set per variable, indexed in the order the VariableSet iterator
			// returns the variables. Index i advances only after a variable has been fetched.
			TimeseriesDataSet[] timeseriesDataSetArray = new TimeseriesDataSet[variables.size()];
			// Filled only for AVG, where it holds the per-interval COUNT set that matches the SUM
			// set at the same index. For the other algorithms its slots stay null and are never
			// read.
			TimeseriesDataSet[] timeseriesDataSetArrayAux = new TimeseriesDataSet[variables.size()];

			Variable variable;
			int i = 0;
			TimeseriesDataSet result = new TimeseriesDataSetImpl();
			// Arrays with all the data sets for each variable
			while (variablesIt.hasNext()) {
				variable = variablesIt.next();
				// The first non-numeric variable aborts the whole call with code 10. No partial
				// result is returned, although earlier variables may already have been queried.
				if (!variable.getVariableDataType().equals(VariableDataType.NUMERIC)) {
					throw new DataAccessException(10,
							"Only Numeric Data Type is allowed for the variables");
				} else {
					// AVG is not requested directly. Each variable is fetched once as SUM and once
					// as COUNT with the same scale size and interval, so that the combined average
					// weights each variable by its number of samples. Example: A has sum 10 over 2
					// samples and B has sum 30 over 3 samples. The result is (10+30)/(2+3)=8,
					// whereas averaging the per-variable means would give (5+10)/2=7.5.
					if (timescaleProperties.getScaleAlgorithm().equals(ScaleAlgorithm.AVG)) {
						timeseriesDataSetArray[i] = this.getDataInFixedIntervals(
								variable,
								startTime,
								endTime,
								TimescalingProperties.getTimeScaleProperties(ScaleAlgorithm.SUM,
										timescaleProperties.getScaleSize(), timescaleProperties.getTimeInterval()));

						timeseriesDataSetArrayAux[i++] = this.getDataInFixedIntervals(
								variable,
								startTime,
								endTime,
								TimescalingProperties.getTimeScaleProperties(ScaleAlgorithm.COUNT,
										timescaleProperties.getScaleSize(), timescaleProperties.getTimeInterval()));
					} else {
						// For SUM, MIN, MAX and COUNT the caller's timescale properties are used
						// unchanged, so each slot already holds that algorithm's per-interval
						// value.
						timeseriesDataSetArray[i++] = this.getDataInFixedIntervals(variable, startTime, endTime,
								timescaleProperties);
					}
				}
			}
			// The time series data set for each variable must have the same number of values
			int size = timeseriesDataSetArray[0].size();
			// Every SUM or plain set must have as many intervals as the first one, or the call
			// fails with code 7. The loop relies on this because it combines the sets by position.
			// The COUNT sets used for AVG are not part of this check.
			for (int j = 0; j < variables.size(); j++) {
				if (timeseriesDataSetArray[j].size() != size) {
					throw new DataAccessException(7,
							"It was not possible to aggregate these variables since they do not have the same number of values in the range");
				}
			}

			// The variable i is reused here as the interval index. Each output point takes its
			// stamp from the first variable's set at that index, which assumes that all variables'
			// intervals line up position by position.
			for (i = 0; i < size; i++) {
				// This flag is reset for every interval. It stays true only when every variable is
				// null at this index, and then the output point becomes NaN instead of an identity
				// value such as 0.
				boolean allNullValues = true;
				switch (timescaleProperties.getScaleAlgorithm()) {
				// SUM and COUNT share one branch because adding per-variable counts gives the
				// total count, just as adding sums gives the total sum. Example: counts 4 and 6 in
				// one interval give 10.
				case SUM:
				case COUNT:
					double value = 0;
					// Null entries add nothing to the sum. With values 3, null and 5 the interval
					// gets 8, and it gets NaN only when all three are null.
					for (int j = 0; j < variables.size(); j++) {
						// null values are skipped, so no exception arrives because of a null value
						if (!((NumericData) timeseriesDataSetArray[j].getTimeSeriesData(i)).isNullValue()) {
							value += ((NumericData) timeseriesDataSetArray[j].getTimeSeriesData(i)).getDoubleValue();
							allNullValues = false;
						}
					}
					if (allNullValues) {
						result.addTimeSeriesData(new NumericDoubleData(timeseriesDataSetArray[0].getTimeSeriesData(i)
								.getStamp(), Double.NaN));
					} else {
						result.addTimeSeriesData(new NumericDoubleData(timeseriesDataSetArray[0].getTimeSeriesData(i)
								.getStamp(), value));
					}
					break;
				case AVG:
					double average;
					double sum = 0;
					double count = 0;
					for (int j = 0; j < variables.size(); j++) {
						// Nullness is tested on the SUM set. The COUNT from the auxiliary set at
						// the same index is added only when that SUM is present, so the numerator
						// and the denominator always cover the same variables.
						if (!((NumericData) timeseriesDataSetArray[j].getTimeSeriesData(i)).isNullValue()) {
							sum += ((NumericData) timeseriesDataSetArray[j].getTimeSeriesData(i)).getDoubleValue();
							count += ((NumericData) timeseriesDataSetArrayAux[j].getTimeSeriesData(i))
									.getDoubleValue();
							allNullValues = false;
						}
					}
					if (allNullValues) {
						average = Double.NaN;
					} else {
						// The count is never 0 here unless a variable reported a non-null sum
						// together with a zero count. In that case the double division gives NaN
						// or infinity and no exception is thrown.
						average = sum / count;
					}
					result.addTimeSeriesData(new NumericDoubleData(timeseriesDataSetArray[0].getTimeSeriesData(i)
							.getStamp(), average));
					break;
				case MIN:
					// Starting from Double.MAX_VALUE means the first non-null value always
					// replaces it. The all-null case is turned into NaN afterwards, so MAX_VALUE
					// never leaks into the result.
					double min = Double.MAX_VALUE;
					for (int j = 0; j < variables.size(); j++) {
						if (!((NumericData) timeseriesDataSetArray[j].getTimeSeriesData(i)).isNullValue()) {
							min = Math.min(min, ((NumericData) timeseriesDataSetArray[j].getTimeSeriesData(i))
									.getDoubleValue());
							allNullValues = false;
						}
					}
					if (allNullValues) {
						min = Double.NaN;
					}
					result.addTimeSeriesData(new NumericDoubleData(timeseriesDataSetArray[0].getTimeSeriesData(i)
							.getStamp(), min));
					break;
				case MAX:
					// -Double.MAX_VALUE is the most negative finite double. Double.MIN_VALUE is
					// the smallest positive double, so it would make every negative maximum come
					// out wrong.
					double max = -Double.MAX_VALUE;
					for (int j = 0; j < variables.size(); j++) {
						if (!((NumericData) timeseriesDataSetArray[j].getTimeSeriesData(i)).isNullValue()) {
							max = Math.max(max, ((NumericData) timeseriesDataSetArray[j].getTimeSeriesData(i))
									.getDoubleValue());
							allNullValues = false;
						}
					}
					if (allNullValues) {
						max = Double.NaN;
					}
					result.addTimeSeriesData(new NumericDoubleData(timeseriesDataSetArray[0].getTimeSeriesData(i)
							.getStamp(), max));
					break;
				// The outer switch has already limited the algorithm to the five cases handled
				// above.
				default:
					throw new IllegalStateException("The algorithm " + timescaleProperties.getScaleAlgorithm()
							+ " is not appropriate for method");
				}
			}

			return result;
		default:
			throw new DataAccessException(10,
					"Only SUM, AVG, MIN, MAX, COUNT are the algoritms allowed for aggregating time scaled data");
		}
	}

	@Override
	public TimeseriesDataSet getDataAlignedToTimestamps(final Variable variable, final TimeseriesDataSet drivingDataSet) {
		// A null driving set gives a null result and runs no query. The multi-column caller below,
		// however, reads the driving set's name first, so for that caller the set must be
		// non-null.
		if (drivingDataSet == null) {
			return null;
		}

		// The query window runs from the driving set's earliest stamp to its latest, so only data
		// that overlaps the driving timestamps is fetched.
		final Timestamp start = drivingDataSet.getMinStamp();
		final Timestamp end = drivingDataSet.getMaxStamp();

		// find all timebased data between the given timestamps
		final TimeseriesDataSetSpecification spec = SpecificationBuilder.newTimeseriesDataSetSpecificationInstance();
		spec.setTimeWindow(start, end).setVariable(variable);
		TimeseriesDataSet ds = getDataForSpecification(spec);

		// When nothing was logged inside the window, the window query is repeated with the last
		// value before the window added. The converter then has a value it can carry forward onto
		// the driving stamps.
		if (ds.isEmpty()) {
			ds = getRawDataInTimeWindowAndLastDataPriorToTimeWindowWithinDefaultInterval(variable, start, end);
		}

		// The converter maps the fetched points onto the driving set's stamps. How gaps are filled
		// is up to TimeseriesDataConverter.
		return timeseriesConverter.getDataAlignedToTimestamps(variable, ds, drivingDataSet);
	}

	@Override
	public TimeseriesDataSet getDataDistribution(final Variable variable, final Timestamp startTime,
			final Timestamp endTime) {
		final TimeseriesDataSetSpecification spec = SpecificationBuilder.newTimeseriesDataSetSpecificationInstance();
		// Same query as a plain time window, except that the specification is marked as a data
		// distribution request.
		spec.setVariable(variable).setTimeWindow(startTime, endTime).isDataDistribution();
		return getDataForSpecification(spec);
	}

	@Override
	public TimeseriesDataSet getDataInTimeWindowFilteredByFundamentals(final Variable variable,
			final Timestamp startTime, final Timestamp endTime, final VariableSet fundamentals) {
		final TimeseriesDataSetSpecification spec = SpecificationBuilder.newTimeseriesDataSetSpecificationInstance();
		spec.setVariable(variable).setTimeWindow(startTime, endTime).setFundamentals(fundamentals);
		return getDataForSpecification(spec);
	}

	@Override
	public TimeseriesDataSet getDataInTimeWindow(final Variable variable, final Timestamp startTime, final Timestamp endTime) {
		// The specification is built before the branch but only used on the raw path. Both derived
		// branches go through the inherited getDerivatedDataSet instead.
		final TimeseriesDataSetSpecification spec = SpecificationBuilder.newTimeseriesDataSetSpecificationInstance();
		spec.setVariable(variable).setTimeWindow(startTime, endTime);

		// Decision order: a virtual variable is always derived, whatever the derivation selection.
		// A RAW selection, or a variable without a derivation context, reads the stored data. Only
		// a non-virtual variable with a context under a non-RAW selection is derived.
		if (variable.isVirtual()) {
			return getDerivatedDataSet(variable, startTime, endTime);
		}
		if (getDerivationSelection() == DerivationSelection.RAW || !variable.hasDerivationContext()) {
			return getDataForSpecification(spec);
		}
		return getDerivatedDataSet(variable, startTime, endTime);
	}

	@Override
	public TimeseriesDataSet getDataAlignedToTimeWindow(final Variable variable, final Timestamp startTime, final Timestamp endTime,
			final Timestamp alignStartTime, final Timestamp alignEndTime) {
		final TimeseriesDataSetSpecification spec = SpecificationBuilder.newTimeseriesDataSetSpecificationInstance();
		spec.setVariable(variable).setTimeWindow(startTime, endTime);

		TimeseriesDataSet ds = getDataForSpecification(spec);

		// A null or empty result becomes a new empty set. Alignment therefore needs at least one
		// real point, and no synthetic edge points are added to an empty window.
		if ((ds == null) || (ds.size() < 1)) {
			return new TimeseriesDataSetImpl();
		}

		try {
			// When the data ends before alignEndTime, the last point is copied with its stamp
			// moved to alignEndTime and appended. Example: data ending at 10:58 with alignEnd
			// 11:00 gets an extra point at 11:00 carrying the 10:58 value.
			if ((alignEndTime != null) && ds.getMaxStamp().before(alignEndTime)) {
				final TimeseriesData oldDataPoint = ds.getTimeSeriesData(ds.size() - 1);
				final TimeseriesData alignedDataPoint = oldDataPoint.alignToTimestamp(alignEndTime);
				ds.add(alignedDataPoint);
			}

			// When the data starts after alignStartTime, the last value logged before the first
			// point is fetched, restamped to alignStartTime and inserted at index 0. The end is
			// handled first, so this insertion does not move the point used there. The insert
			// needs the concrete TimeseriesDataSetImpl.
			if ((alignStartTime != null) && ds.getMinStamp().after(alignStartTime)) {
				final TimeseriesData lastDataPoint = getLastDataPriorToTimestampWithinDefaultInterval(variable,
						ds.getMinStamp());
				final TimeseriesData alignedDataPoint = lastDataPoint.alignToTimestamp(alignStartTime);
				((TimeseriesDataSetImpl) ds).add(0, alignedDataPoint);
			}
		} catch (final NoSuchMethodException ex) {
			// A NoSuchMethodException from alignToTimestamp is only logged. The set is returned
			// with whatever alignment had already been applied.
			LOGGER.error("Exception: ", ex);
		}
		return ds;
	}

	@Override
	public TimeseriesDataSet getDataInTimeWindowAndLastDataPriorToTimeWindowWithinDefaultInterval(final Variable variable,
			final Timestamp startTime, final Timestamp endTime) {
		final TimeseriesDataSetSpecification spec = SpecificationBuilder.newTimeseriesDataSetSpecificationInstance();
		// This specification is also produced by
		// getRawDataInTimeWindowAndLastDataPriorToTimeWindowWithinDefaultInterval below, with the
		// same filters in a different call order.
		spec.setVariable(variable).setAndLastFilter().setTimeWindow(startTime, endTime);

		return getDataForSpecification(spec);
	}

	@Override
	public TimeseriesDataSet getDataFilteredByTimestamps(final Variable variable, final List<Timestamp> ts) {
		// Shared validation runs first. The explicit check after it still rejects a null or empty
		// list with code 10 before any specification is built.
		Validation.checkTimestamps(ts);
		if ((ts == null) || (ts.size() < 1)) {
			throw new DataAccessException(10, "The given timestamps are invalid");
		}

		final TimeseriesDataSetSpecification spec = SpecificationBuilder.newTimeseriesDataSetSpecificationInstance();
		spec.setVariable(variable).setTimestampFilters(ts);
		return getDataForSpecification(spec);
	}

	@Override
	public TimeseriesDataSet getDataInTimeWindowFilteredByFundamentalsAndValues(final Variable variable,
			final Timestamp startTime, final Timestamp endTime, final VariableSet fundamentals,
			final AbstractVariableValueFilterProperties<?> variableFilters) {
		final TimeseriesDataSetSpecification spec = SpecificationBuilder.newTimeseriesDataSetSpecificationInstance();
		spec
				.setVariable(variable)
				.setTimeWindow(startTime, endTime)
				.setFundamentals(fundamentals)
				.setValueFilters(variableFilters);
		return getDataForSpecification(spec);
	}

	@Override
	public TimeseriesDataSet getDataInTimeWindowOrLastDataPriorToWindowWithinUserIntervalFilteredByFundamentals(
			final Variable variable, final Timestamp startTime, final Timestamp endTime, final LoggingTimeInterval searchInterval,
			final VariableSet fundamentals) {
		final TimeseriesDataSetSpecification spec = SpecificationBuilder.newTimeseriesDataSetSpecificationInstance();
		// This variant and the two below differ only in what they pass to setOrLastFilter: the
		// caller's search interval with or without fundamentals, or no interval at all.
		spec.setVariable(variable).setTimeWindow(startTime, endTime).setOrLastFilter(searchInterval).setFundamentals(
				fundamentals);
		return getDataForSpecification(spec);
	}

	@Override
	public TimeseriesDataSet getDataInTimeWindowOrLastDataPriorToWindowWithinUserInterval(final Variable variable,
			final Timestamp startTime, final Timestamp endTime, final LoggingTimeInterval searchInterval) {
		final TimeseriesDataSetSpecification spec = SpecificationBuilder.newTimeseriesDataSetSpecificationInstance();
		spec.setVariable(variable).setTimeWindow(startTime, endTime).setOrLastFilter(searchInterval);
		return getDataForSpecification(spec);
	}

	@Override
	public TimeseriesDataSet getDataInTimeWindowOrLastDataPriorToWindowWithinDefaultInterval(final Variable variable,
			final Timestamp startTime, final Timestamp endTime) {
		final TimeseriesDataSetSpecification spec = SpecificationBuilder.newTimeseriesDataSetSpecificationInstance();
		spec.setVariable(variable).setTimeWindow(startTime, endTime).setOrLastFilter();
		return getDataForSpecification(spec);
	}

	@Override
	public TimeseriesDataSet getDataInTimeWindowFilteredByValues(final Variable variable, final Timestamp startTime, final Timestamp endTime,
			final AbstractVariableValueFilterProperties<?> variableFilters) {
		final TimeseriesDataSetSpecification spec = SpecificationBuilder.newTimeseriesDataSetSpecificationInstance();
		spec.setVariable(variable).setTimeWindow(startTime, endTime).setValueFilters(variableFilters);
		return getDataForSpecification(spec);
	}

	@Override
	protected TimeseriesDataSet getRawDataInTimeWindow(final Variable variable, final Timestamp startTime, final Timestamp endTime) {
		final TimeseriesDataSetSpecification spec = SpecificationBuilder.newTimeseriesDataSetSpecificationInstance();
		spec.setVariable(variable).setTimeWindow(startTime, endTime);
		return getDataForSpecification(spec);
	}

	@Override
	public TimeseriesDataSet getRawDataInTimeWindowAndLastDataPriorToTimeWindowWithinDefaultInterval(final Variable variable,
			final Timestamp startTime, final Timestamp endTime) {
		final TimeseriesDataSetSpecification spec = SpecificationBuilder.newTimeseriesDataSetSpecificationInstance();
		spec.setVariable(variable).setTimeWindow(startTime, endTime).setAndLastFilter();
		return getDataForSpecification(spec);
	}

	@Override
	public TimeseriesDataSet getDataInFixedIntervalsFilteredByFundamentals(final Variable variable, final Timestamp startTime,
			final Timestamp endTime, final TimescalingProperties timescaleProperties, final VariableSet fundamentals) {
		final TimeseriesDataSetSpecification spec = SpecificationBuilder.newTimeseriesDataSetSpecificationInstance();
		spec
				.setVariable(variable)
				.setTimeWindow(startTime, endTime)
				.setTimeScaling(timescaleProperties)
				.setFundamentals(fundamentals);
		return getDataForSpecification(spec);
	}

	@Override
	public TimeseriesDataSet getDataInFixedIntervals(final Variable variable, final Timestamp startTime,
			final Timestamp endTime, final TimescalingProperties timescaleProperties) {
		final TimeseriesDataSetSpecification spec = SpecificationBuilder.newTimeseriesDataSetSpecificationInstance();
		// Also called once or twice per variable by the multi-variable aggregation above, which
		// passes its own rebuilt timescale properties for AVG.
		spec.setVariable(variable).setTimeWindow(startTime, endTime).setTimeScaling(timescaleProperties);
		return getDataForSpecification(spec);
	}

	@Override
	public VariableStatisticsSet getVariableStatisticsOverMultipleVariablesInTimeWindow(final VariableSet variables,
			final Timestamp startTime, final Timestamp endTime) {
		// The three statistics overloads all delegate to the filtered version, passing null for
		// the filters they lack. The filtered version skips null filters.
		return getVariableStatisticsOverTimeWindowFilteredByValuesAndFundamentals(variables, startTime, endTime, null,
				null);
	}

	@Override
	public VariableStatisticsSet getVariableStatisticsOverTimeWindowFilteredByFundamentals(final VariableSet variables,
			final Timestamp startTime, final Timestamp endTime, final VariableSet fundamentals) {
		return getVariableStatisticsOverTimeWindowFilteredByValuesAndFundamentals(variables, startTime, endTime, null,
				fundamentals);
	}

	@Override
	public VariableStatisticsSet
	getVariableStatisticsOverMultipleVariablesInTimeWindowFilteredByValues(
			final VariableSet vars,
			final Timestamp startTime,
			final Timestamp endTime,
			final Map<String, AbstractVariableValueFilterProperties<?>> valueFilters) {
		return getVariableStatisticsOverTimeWindowFilteredByValuesAndFundamentals(vars, startTime, endTime, valueFilters,
				null);
	}

	@Override
	public VariableStatisticsSet getVariableStatisticsOverTimeWindowFilteredByValuesAndFundamentals(final VariableSet vars,
			final Timestamp startTime, final Timestamp endTime, final Map<String, AbstractVariableValueFilterProperties<?>> vFilters,
			final VariableSet fFilters) {
		final VariableStatisticsSpecification spec = SpecificationBuilder.newVariableStatisticsSpecificationInstance();
		// The variables are passed as the set's underlying collection, so one specification
		// requests statistics for all of them in a single extraction call.
		spec.setVariables(vars.getVariables()).setTimeWindow(startTime, endTime);

		// Null or empty filter sets are not put into the specification, so "no filter" and "empty
		// filter" produce the same request.
		if (!CollectionUtils.isEmpty(fFilters)) {
			spec.setFundamentals(fFilters);
		}

		if (!CollectionUtils.isEmpty(vFilters)) {
			spec.setValueFilters(vFilters);
		}

		Collection<VariableStatistics> stats = getDataExtractionService().getTimeseriesDataStatisticsFor(spec,
				info.getPrefs());

		// The raw statistics are gathered into a set, so the post-processing step can look them up
		// by variable name.
		VariableStatisticsSet varStats = new VariableStatisticsSetImpl();
		for (VariableStatistics s : stats) {
			varStats.addVariableStatistics(s);
		}

		// The post-processing step limits statistics for virtual and derived variables. It also
		// returns entries only for requested variables that have statistics.
		return setNullValuesForStatisticsDerivations(vars, varStats);
	}

	@Override
	public TimeseriesData getDataHavingMinValueInTimeWindow(final Variable variable, final Timestamp startTime,
			final Timestamp endTime) {
		final TimeseriesDataSpecification spec = SpecificationBuilder.newTimeseriesDataSpecificationInstance();
		// The MIN scale algorithm on a single-value specification returns one point rather than a
		// set. The max variant below uses MAX in the same way.
		spec.setVariable(variable).setTimeWindow(startTime, endTime).setScaleAlgorithm(ScaleAlgorithm.MIN);
		return getDataForSpecification(spec);
	}

	@Override
	public TimeseriesData getDataHavingMaxValueInTimeWindow(final Variable variable, final Timestamp startTime,
			final Timestamp endTime) {
		final TimeseriesDataSpecification spec = SpecificationBuilder.newTimeseriesDataSpecificationInstance();
		spec.setVariable(variable).setTimeWindow(startTime, endTime).setScaleAlgorithm(ScaleAlgorithm.MAX);
		return getDataForSpecification(spec);
	}

	@Override
	public TimeseriesDataSet getFundamentalDataInTimeWindowWithFundamentalNamesLikePattern(final String filterFundamentalName,
			final Timestamp startTime, final Timestamp endTime) {
		final TimeseriesDataSetSpecification spec = SpecificationBuilder.newTimeseriesDataSetSpecificationInstance();
		// This specification is built from a name pattern alone, with no setVariable call. Its
		// versioning decision therefore depends on what spec.getVariable() returns for such a
		// specification.
		spec.setNamePattern(filterFundamentalName).setTimeWindow(startTime, endTime);
		return getDataForSpecification(spec);
	}

	@Override
	public TimeseriesDataSet getVectornumericDataInTimeWindowFilteredByVectorIndices(final Variable variable,
			final Timestamp startTime, final Timestamp endTime, final int[] indexes) {
		final TimeseriesDataSetSpecification spec = SpecificationBuilder.newTimeseriesDataSetSpecificationInstance();
		// The index array is handed to the specification unchanged. It is not checked or copied
		// here.
		spec.setVariable(variable).setTimeWindow(startTime, endTime).setVectorIndicesFilter(indexes);
		return getDataForSpecification(spec);
	}

	@Override
	public FundamentalVariableStatisticsSet getFundamentalStatisticsOverTimeWindowWithFundamentalNamesLikePattern(
			final String fundamentalNamePattern, final Timestamp startTime, final Timestamp endTime) {
		final FundamentalVariableStatisticsSpecification spec = SpecificationBuilder.newFundamentalVariableStatisticsSpecificationInstance();
		spec.setNamePattern(fundamentalNamePattern).setTimeWindow(startTime, endTime);
		// Calls the extraction service directly and so never goes through isQueryVersioned. The
		// vector size and distribution bin methods below do the same.
		return getDataExtractionService().getTimeseriesDataFor(spec, info.getPrefs());
	}

	@Override
	public TimeseriesData getLastDataPriorToTimestampWithinDefaultInterval(final Variable variable, final Timestamp timestamp) {
		final TimeseriesDataSpecification spec = SpecificationBuilder.newTimeseriesDataSpecificationInstance();
		// setLastData with no argument is the default-interval form. The next method passes the
		// caller's interval instead.
		spec.setVariable(variable).setReferenceTime(timestamp).setLastData();
		return getDataForSpecification(spec);
	}

	@Override
	public TimeseriesData getLastDataPriorToTimestampWithinUserInterval(final Variable variable, final Timestamp timestamp,
			final LoggingTimeInterval searchInterval) {
		final TimeseriesDataSpecification spec = SpecificationBuilder.newTimeseriesDataSpecificationInstance();
		spec.setVariable(variable).setReferenceTime(timestamp).setLastData(searchInterval);
		return getDataForSpecification(spec);
	}

	@Override
	public TimeseriesData getLastDataPriorToTimestampWithinDefaultIntervalFilteredByFundamentals(final Variable variable,
			final Timestamp timestamp, final VariableSet fundamentals) {
		final TimeseriesDataSpecification spec = SpecificationBuilder.newTimeseriesDataSpecificationInstance();
		spec.setVariable(variable).setReferenceTime(timestamp).setFundamentals(fundamentals).setLastData();
		return getDataForSpecification(spec);
	}

	@Override
	public
			TimeseriesData
			getLastDataPriorToTimestampWithinUserIntervalFilteredByFundamentals(final Variable variable,
					final Timestamp timestamp, final LoggingTimeInterval searchInterval,
					final VariableSet fundamentals) {

		final TimeseriesDataSpecification spec = SpecificationBuilder.newTimeseriesDataSpecificationInstance();
		spec.setVariable(variable).setReferenceTime(timestamp).setFundamentals(fundamentals).setLastData(searchInterval);
		return getDataForSpecification(spec);
	}

	@Override
	public TimeseriesData getLastDataPriorToNowWithinDefaultInterval(final Variable variable) {
		final TimeseriesDataSpecification spec = SpecificationBuilder.newTimeseriesDataSpecificationInstance();
		// The reference time is one minute before the current clock rather than the clock
		// itself. The other "prior to now" methods use the same offset.
		spec.setVariable(variable).setLastData().setReferenceTime(
				new Timestamp(System.currentTimeMillis() - LoggingTimeInterval.MINUTE.getTimeMs()));
		return getDataForSpecification(spec);
	}

	@Override
	public TimeseriesData getLastDataPriorToNowWithinUserInterval(final Variable variable,
			final LoggingTimeInterval searchInterval) {
		final TimeseriesDataSpecification spec = SpecificationBuilder.newTimeseriesDataSpecificationInstance();
		// The reference time is computed when the call is made, so two calls a few seconds apart
		// search slightly different windows.
		spec.setVariable(variable).setLastData(searchInterval).setReferenceTime(
				new Timestamp(System.currentTimeMillis() - LoggingTimeInterval.MINUTE.getTimeMs()));
		return getDataForSpecification(spec);
	}

	@Override
	public TimeseriesData getLastDataPriorToNowWithinDefaultIntervalFilteredByFundamentals(final Variable variable,
			final VariableSet fundamentals) {
		final TimeseriesDataSpecification spec = SpecificationBuilder.newTimeseriesDataSpecificationInstance();
		spec.setVariable(variable).setLastData().setFundamentals(fundamentals).setReferenceTime(
				new Timestamp(System.currentTimeMillis() - LoggingTimeInterval.MINUTE.getTimeMs()));
		return getDataForSpecification(spec);
	}

	@Override
	public TimeseriesData getNextDataAfterTimestampWithinDefaultIntervalFilteredByFundamentals(final Variable variable,
			final Timestamp timestamp, final VariableSet fundamentals) {
		final TimeseriesDataSpecification spec = SpecificationBuilder.newTimeseriesDataSpecificationInstance();
		// The "next data" methods mirror the "last data" ones: the same reference time and
		// filters, with setNextData in place of setLastData.
		spec.setVariable(variable).setReferenceTime(timestamp).setFundamentals(fundamentals).setNextData();
		return getDataForSpecification(spec);
	}

	@Override
	public TimeseriesData getNextDataAfterTimestampWithinUserIntervalFilteredByFundamentals(final Variable variable,
			final Timestamp timestamp, final LoggingTimeInterval searchInterval, final VariableSet fundamentals) {
		final TimeseriesDataSpecification spec = SpecificationBuilder.newTimeseriesDataSpecificationInstance();
		spec.setVariable(variable).setReferenceTime(timestamp).setFundamentals(fundamentals).setNextData(searchInterval);
		return getDataForSpecification(spec);
	}

	@Override
	public TimeseriesData getNextDataAfterTimestampWithinDefaultInterval(final Variable variable, final Timestamp timestamp) {
		final TimeseriesDataSpecification spec = SpecificationBuilder.newTimeseriesDataSpecificationInstance();
		spec.setVariable(variable).setReferenceTime(timestamp).setNextData();
		return getDataForSpecification(spec);
	}

	@Override
	public TimeseriesData getNextDataAfterTimestampWithinUserInterval(final Variable variable, final Timestamp timestamp,
			final LoggingTimeInterval searchInterval) {
		final TimeseriesDataSpecification spec = SpecificationBuilder.newTimeseriesDataSpecificationInstance();
		spec.setVariable(variable).setReferenceTime(timestamp).setNextData(searchInterval);
		return getDataForSpecification(spec);
	}

	@Override
	public TimeseriesData getDataForVariableAggregated(final Variable variable, final Timestamp startTime, final Timestamp endTime,
			final ScaleAlgorithm algorithm) {
		final TimeseriesDataSpecification spec = SpecificationBuilder.newTimeseriesDataSpecificationInstance();
		// Returns a single aggregated point for the whole window, computed with the given
		// algorithm, rather than one point per interval.
		spec.setVariable(variable).setTimeWindow(startTime, endTime).setScaleAlgorithm(algorithm);
		return getDataForSpecification(spec);
	}

	@Override
	public MultiColumnTimeseriesDataSet getMultiColumnDataInTimeWindowFilteredByFundamentalsAndValues(
			final VariableSet variables, final Timestamp startTime, final Timestamp endTime,
			final Map<String, AbstractVariableValueFilterProperties<?>> variableFilters, final VariableSet fundamentals) {
		// TimestampGrouping collects one set per variable and then merges them into one
		// multi-column set. Each query still runs separately, once for each variable.
		final TimestampGrouping timestampGrouping = new TimestampGrouping();
		final Iterator<Variable> variablesIt = variables.iterator();
		while (variablesIt.hasNext()) {
			final Variable variable = variablesIt.next();
			// variableFilters must be non-null, because it is read for every variable. A variable
			// with no entry in the map gets a null value filter.
			timestampGrouping.addTimeseriesData(variable, getDataInTimeWindowFilteredByFundamentalsAndValues(variable,
					startTime, endTime, fundamentals, variableFilters.get(variable.getVariableName())));
		}
		return timestampGrouping.getMultiColumnTimeseriesDataSet();
	}

	@Override
	public MultiColumnTimeseriesDataSet getMultiColumnDataInTimeWindowFilteredByFundamentals(final VariableSet variables,
			final Timestamp startTime, final Timestamp endTime, final VariableSet fundamentals) {
		final TimestampGrouping timestampGrouping = new TimestampGrouping();
		final Iterator<Variable> variablesIt = variables.iterator();
		while (variablesIt.hasNext()) {
			final Variable variable = variablesIt.next();
			timestampGrouping.addTimeseriesData(variable, getDataInTimeWindowFilteredByFundamentals(variable, startTime,
					endTime, fundamentals));
		}
		return timestampGrouping.getMultiColumnTimeseriesDataSet();
	}

	@Override
	public MultiColumnTimeseriesDataSet getMultiColumnDataAlignedToTimestamps(final VariableSet variables,
			final TimeseriesDataSet drivingDataSet) {
		final TimestampGrouping timestampGrouping = new TimestampGrouping();
		final Iterator<Variable> variablesIt = variables.iterator();
		while (variablesIt.hasNext()) {
			final Variable variable = variablesIt.next();
			// copy the driver as such
			if (drivingDataSet.getVariableName().equals(variable.getVariableName())) {
				timestampGrouping.addTimeseriesData(variable, drivingDataSet);
			} else {
				timestampGrouping.addTimeseriesData(variable, getDataAlignedToTimestamps(variable, drivingDataSet));
			}
		}
		return timestampGrouping.getMultiColumnTimeseriesDataSet();
	}

	@Override
	public MultiColumnTimeseriesDataSet getMultiColumnDataInTimeWindow(final VariableSet variables, final Timestamp startTime,
			final Timestamp endTime) {
		final TimestampGrouping timestampGrouping = new TimestampGrouping();
		final Iterator<Variable> variablesIt = variables.iterator();
		while (variablesIt.hasNext()) {
			final Variable variable = variablesIt.next();
			timestampGrouping.addTimeseriesData(variable, getDataInTimeWindow(variable, startTime, endTime));
		}
		return timestampGrouping.getMultiColumnTimeseriesDataSet();
	}

	@Override
	public MultiColumnTimeseriesDataSet getMultiColumnDataInTimeWindowOrLastDataPriorToWindowWithinUserInterval(
			final VariableSet variables, final Timestamp startTime, final Timestamp endTime, final LoggingTimeInterval searchInterval,
			final boolean alignLastDataWithStartTime) {
		final TimestampGrouping timestampGrouping = new TimestampGrouping();
		final Iterator<Variable> variablesIt = variables.iterator();
		while (variablesIt.hasNext()) {
			final Variable variable = variablesIt.next();
			final TimeseriesDataSet dataSet = getDataInTimeWindowOrLastDataPriorToWindowWithinUserInterval(variable,
					startTime, endTime, searchInterval);
			// a single value prior to the time window is moved to the window start
			if (alignLastDataWithStartTime && (dataSet.size() == 1)) {
				final Timestamp stamp = dataSet.getTimeSeriesData(0).getStamp();
				if (stamp.before(startTime)) {
					stamp.setTime(startTime.getTime());
				}
			}
			timestampGrouping.addTimeseriesData(variable, dataSet);
		}
		return timestampGrouping.getMultiColumnTimeseriesDataSet();
	}

	@Override
	public
			MultiColumnTimeseriesDataSet
			getMultiColumnDataInTimeWindowOrLastDataPriorToWindowWithinUserIntervalFilteredByFundamentals(
					final VariableSet variables, final Timestamp startTime, final Timestamp endTime,
					final LoggingTimeInterval searchInterval, final boolean alignLastDataWithStartTime,
					final VariableSet fundamentals) {
		final TimestampGrouping timestampGrouping = new TimestampGrouping();
		final Iterator<Variable> variablesIt = variables.iterator();
		while (variablesIt.hasNext()) {
			final Variable variable = variablesIt.next();
			final TimeseriesDataSet dataSet = getDataInTimeWindowOrLastDataPriorToWindowWithinUserIntervalFilteredByFundamentals(
					variable, startTime, endTime, searchInterval, fundamentals);
			// a single value prior to the time window is moved to the window start
			if (alignLastDataWithStartTime && (dataSet.size() == 1)) {
				final Timestamp stamp = dataSet.getTimeSeriesData(0).getStamp();
				if (stamp.before(startTime)) {
					stamp.setTime(startTime.getTime());
				}
			}
			timestampGrouping.addTimeseriesData(variable, dataSet);

		}
		return timestampGrouping.getMultiColumnTimeseriesDataSet();
	}

	@Override
	public MultiColumnTimeseriesDataSet getMultiColumnDataInFixedIntervalsFilteredByFundamentals(final VariableSet variables,
			final Timestamp startTime, final Timestamp endTime, final TimescalingProperties timescaleProperties,
			final VariableSet fundamentalFilters) {
		final TimestampGrouping timestampGrouping = new TimestampGrouping();
		final Iterator<Variable> variablesIt = variables.iterator();
		while (variablesIt.hasNext()) {
			final Variable variable = variablesIt.next();
			timestampGrouping.addTimeseriesData(variable, getDataInFixedIntervalsFilteredByFundamentals(variable,
					startTime, endTime, timescaleProperties, fundamentalFilters));
		}
		return timestampGrouping.getMultiColumnTimeseriesDataSet();
	}

	@Override
	public MultiColumnTimeseriesDataSet getMultiColumnDataInFixedIntervals(final VariableSet variables,
			final Timestamp startTime, final Timestamp endTime, final TimescalingProperties timescaleProperties) {
		final TimestampGrouping timestampGrouping = new TimestampGrouping();
		final Iterator<Variable> variablesIt = variables.iterator();
		while (variablesIt.hasNext()) {
			final Variable variable = variablesIt.next();
			timestampGrouping.addTimeseriesData(variable,
					getDataInFixedIntervals(variable, startTime, endTime, timescaleProperties));
		}
		return timestampGrouping.getMultiColumnTimeseriesDataSet();
	}

	@Override
	public
			MultiColumnTimeseriesDataSet
			getMultiColumnDataFilteredByValues(final VariableSet variables, final Timestamp startTime,
					final Timestamp endTime,
					final Map<String, AbstractVariableValueFilterProperties<?>> variableFilters) {
		final TimestampGrouping timestampGrouping = new TimestampGrouping();
		final Iterator<Variable> variablesIt = variables.iterator();
		while (variablesIt.hasNext()) {
			final Variable variable = variablesIt.next();
			// As in the other value-filtered method, the map is read once for each variable, and a
			// missing entry becomes a null filter.
			timestampGrouping.addTimeseriesData(variable, getDataInTimeWindowFilteredByValues(variable, startTime,
					endTime, variableFilters.get(variable.getVariableName())));
		}
		return timestampGrouping.getMultiColumnTimeseriesDataSet();
	}

	@Override
	public double getJVMHeapSizeEstimationForDataInTimeWindow(final Variable variable, final Timestamp startTime,
			final Timestamp endTime, final VariableSet fundamentals, final TimescalingProperties timescaleProperties) {
		// The average size with a = 2 and b = 1, in bytes; timescaled data has one record per scaling interval.
		final LoggingTableStatistics stats = getDataExtractionService().getLoggingTableStatistics(variable);
		// A timescaled request yields one record per scaling interval, so the interval is taken
		// from the timescale properties in milliseconds. Otherwise the logging table's average
		// interval in seconds is used.
		final double intervalSeconds = timescaleProperties != null ? timescaleProperties.getIntervalMs() / 1000.0
				: stats.getAvgIntervalTimeSec();
		final double windowSeconds = (endTime.getTime() - startTime.getTime()) / 1000.0;
		// Worked case: a 3600 s window with a 60 s interval gives 3600/60 + 0.01 = 60.01, which
		// ceil raises to 61. The estimate is then the average variable size plus 61 times twice
		// the average log-data size, in bytes.
		return stats.getAvgSizeVariableBytes()
				+ stats.getAvgSizeLogDataBytes() * 2 * Math.ceil(windowSeconds / intervalSeconds + 0.01);
	}

	@Override
	public int getMaxVectornumericElementCountInTimeWindow(final Variable variable, final Timestamp startTime,
			final Timestamp endTime) {
		final VectorMaxSizeSpecification spec = SpecificationBuilder.newVectorMaxSizeSpecificationInstance();
		spec.setTimeWindow(startTime, endTime).setVariable(variable);
		// Answers with a single int from the extraction service, the largest vector element count
		// for the variable in the window.
		return getDataExtractionService().getTimeseriesDataFor(spec, info.getPrefs());
	}

	@Override
	public DataDistributionBinSet getDataDistributionInTimewindowForBinsNumber(final Variable variable, final Timestamp startTime,
			final Timestamp endTime, final int binsNumber) {
		final DataDistributionSpecification spec = SpecificationBuilder.newDataDistributionSpecificationInstance();
		// The bin count goes into the specification unchanged, and the result is the bin set built
		// by the extraction service.
		spec.setVariable(variable).setTimeWindow(startTime, endTime).setBinsNumber(binsNumber);
		return getDataExtractionService().getDataDistribution(spec, info.getPrefs());
	}

	/**
	 * <p>
	 * setNullValuesForStatisticsDerivations.
	 * </p>
	 * 
	 * @param variables a {@link cern.accsoft.cals.extr.domain.core.metadata.VariableSet} object.
	 * @param data a {@link cern.accsoft.cals.extr.domain.core.timeseriesdata.VariableStatisticsSet} object.
	 * @return a {@link cern.accsoft.cals.extr.domain.core.timeseriesdata.VariableStatisticsSet} object.
	 */
	private VariableStatisticsSet setNullValuesForStatisticsDerivations(final VariableSet variables,
			final VariableStatisticsSet data) {
		// A null input gives null. Otherwise a new set is built in the order of the requested
		// variables, and any requested variable without statistics is left out.
		if (data == null) {
			return data;
		}

		VariableStatisticsSetImpl stats = new VariableStatisticsSetImpl();
		for (Variable var : variables) {
			VariableStatisticsImpl stat = null;

			// A virtual variable's statistics are looked up under its driving variable and copied
			// under the virtual name, so that the driving variable's own entry stays intact. Average,
			// minimum and maximum are left out and only the remaining fields are kept, as the warning
			// states.
			if (var.isVirtual()) {
				// The lookup uses the driving variable, because the statistics were produced under
				// it and not under the virtual name.
				final VariableStatistics driving = data.getVariableStatistics(var.getDrivingVariable());
				if (driving != null) {
					stat = new VariableStatisticsImpl(var.getVariableName(), driving.getValueCount(),
							driving.getMinStamp(), driving.getMaxStamp());
					stat.setStandardDeviationValue(driving.getStandardDeviationValue());
				}

				// The warning is logged for every virtual variable, even when no statistics were
				// found for its driving variable.
				LOGGER.warn(var.getVariableName() + " is virtual, statistics are limited.");
			}

			else

			if (var.hasDerivationContext() && !getDerivationSelection().equals( DerivationSelection.RAW)) {
				// This is the instance held in the input set, cast to the concrete class. Clearing
				// its average, minimum and maximum therefore also changes that entry in the input
				// set.
				stat = (VariableStatisticsImpl) data.getVariableStatistics(var.getVariableName());
				if (stat != null) {
					stat.setAvgValue(null);
					stat.setMinValue(null);
					stat.setMaxValue(null);
				}

				LOGGER
						.warn(var.getVariableName()
								+ " may have corrections, statistics are limited. Choose RAW in Correction Selection to see raw statistics.");
			} else {
				// Variables that are neither virtual nor derived under the current selection keep
				// their statistics unchanged.
				stat = (VariableStatisticsImpl) data.getVariableStatistics(var.getVariableName());
			}
			if (stat != null) {
				stats.addVariableStatistics(stat);
			}
		}

		return stats;
	}

	/**
	 * Versioned data is read at the derivation time passed at construction. Unversioned data is
	 * read with the request's location preferences. Each of the three overloads applies the same
	 * rule to its own specification type.
	 */
	private TimeseriesDataSet getDataForSpecification(TimeseriesDataSetSpecification spec) {
		if (isQueryVersioned(spec.getVariable())) {
			return getDataExtractionService().getVersionedDataFor(spec, getDerivationTime());
		}

		return getDataExtractionService().getTimeseriesDataFor(spec, info.getPrefs());
	}

	private VariableStatistics getDataForSpecification(VariableStatisticsSpecification spec) {
		if (isQueryVersioned(spec.getVariable())) {
			return getDataExtractionService().getVersionedDataFor(spec, getDerivationTime());
		}

		return getDataExtractionService().getTimeseriesDataFor(spec, info.getPrefs());
	}

	private TimeseriesData getDataForSpecification(TimeseriesDataSpecification spec) {
		if (isQueryVersioned(spec.getVariable())) {
			return getDataExtractionService().getVersionedDataFor(spec, getDerivationTime());
		}

		return getDataExtractionService().getTimeseriesDataFor(spec, info.getPrefs());
	}

	private boolean isQueryVersioned(Variable variable) {
		// we do not use versioning for mdb
		if (info.getPrefs() == DataLocationPreferences.MDB_PRO) {
			return false;
		}

		if (getDerivationSelection() == DerivationSelection.AVAILABLE_AT_TIME_OF_DATA
				|| getDerivationSelection() == DerivationSelection.RAW) {
			return false;
		}

		if (variable == null) {
			return false;
		}

		return VariableUtils.isVersioned(variable);
	}

	/** {@inheritDoc} */
	@Override
    public List<TimeseriesDataSet> getDataForSnapshot(final String name, final String owner) {
	    // A null criteria means the snapshot's stored properties are used unchanged.
	    return getDataForSnapshot(name, owner, null);
    }

	/** {@inheritDoc} */
	@Override
    public List<TimeseriesDataSet> getDataForSnapshot(final String name, final String owner,
            final ClientSelectionDataCriteria criteria) {
	    final Snapshot snapshot = getSnapshotFor(name, owner);
	    return getDataFor(snapshot, criteria);
    }

	private Snapshot getSnapshotFor(final String name, final String owner) {
	    final SnapshotExtractionService service = getSnapshotExtractionService();
	    final List<Snapshot> snapshots = 
	    		service.getSnapshotsFor(new SnapshotCriteria.SnapshotCriteriaBuilder(name, owner).withPublic().build());
	    // Zero matches and more than one match both fail with a RuntimeException, so exactly one
	    // snapshot must match.
	    if (CollectionUtils.isEmpty(snapshots)) {
	        throw new RuntimeException("No public snapshot found for: name = [" + name + "], owner = [" + owner + "]");
	    }
	    if (snapshots.size() > 1) {
	        throw new RuntimeException("More than one snapshot found for: name = [" + name + "], owner = [" + owner + "]");
	    }

	    // The match is then reloaded with its attributes. A null result is reported with the same
	    // "not found" message as an empty search.
	    final Snapshot snapshot = service.getSnapshotWithAttributes(snapshots.get(0));
	    if (snapshot == null) {
	        throw new RuntimeException("No public snapshot found for: name = [" + name + "], owner = [" + owner + "]");
	    }
	    return snapshot;
    }

	private List<TimeseriesDataSet> getDataFor(final Snapshot snapshot, final ClientSelectionDataCriteria criteria) {
	    final VariableSet variables = snapshot.getProperties().getSelectedVariables();
	    // A snapshot with no selected variables yields an immutable empty list, and no data is
	    // queried.
	    if ((variables == null) || variables.size() == 0) {
	        return Collections.emptyList();
	    }
	    final List<TimeseriesDataSet> ret = new ArrayList<TimeseriesDataSet>(variables.size());
	    for (final Variable variable : variables) {
	        // Criteria are merged again for every variable. Because the merge returns the same
	        // properties object each time, every variable is queried with the same criteria.
	        ret.add(getVariableDataFor(variable, combineCriteriaFrom(snapshot.getProperties(), criteria)));
	    }
	    return ret;
    }

	private ClientSelectionDataCriteria combineCriteriaFrom(final SnapshotProperties properties,
            final ClientSelectionDataCriteria criteria) {
	    if (criteria == null) {
	        // Without caller criteria, or without a prior time in them, the snapshot's properties
	        // are used as stored. No other field of the caller's criteria is applied.
	        return properties;
	    }
	    final PriorTime priorTime = criteria.getPriorTime();
	    if (priorTime == null) {
	        return properties;
	    }
	    LOGGER.debug("Overriding snapshot properties priorTime = {}", priorTime);
	    // The prior time is written into the snapshot's own properties object, which is then
	    // returned as the criteria.
	    properties.setPriorTime(priorTime);
	    return properties;
    }

	private TimeseriesDataSet getVariableDataFor(final Variable variable, final ClientSelectionDataCriteria criteria) {
        // This is reset before every call, so the client selection service always queries through
        // this instance and its derivation settings.
        clientSelectionService.setTimeseriesService(this);
        return clientSelectionService.getTimeseriesData(variable, criteria);
    }

	void setFillService(final LHCFillDataService service) {
	    // Passes the fill data service straight on to the client selection service used by the
	    // snapshot queries.
	    clientSelectionService.setFillService(service);
    }


}
