// Stand-in for the logging server: the data extraction queries, computed from the store.
package standin;

import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeInterval;
import cern.accsoft.cals.extr.domain.core.constants.ScaleAlgorithm;
import cern.accsoft.cals.extr.domain.core.constants.TimescalingProperties;
import cern.accsoft.cals.extr.domain.core.constants.VariableDataType;
import cern.accsoft.cals.extr.domain.core.datasource.DataLocationPreferences;
import cern.accsoft.cals.extr.domain.core.estimation.entity.LoggingTableStatistics;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.FundamentalVariableStatisticsSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.VariableStatistics;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.filter.value.AbstractVariableValueFilterProperties;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.DataDistributionBin;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.DataDistributionBinSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.NumericData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.NumericDoubleData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.TimeseriesDataSetImpl;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.VariableStatisticsImpl;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.VectorNumericData;
import cern.accsoft.cals.extr.domain.exceptions.DataAccessException;
import cern.accsoft.cals.extr.domain.service.DataExtractionService;
import cern.accsoft.cals.extr.domain.service.spec.SpecificationBuilder.DataDistributionSpecification;
import cern.accsoft.cals.extr.domain.service.spec.SpecificationBuilder.DataSpecification;
import cern.accsoft.cals.extr.domain.service.spec.SpecificationBuilder.FundamentalVariableStatisticsSpecification;
import cern.accsoft.cals.extr.domain.service.spec.SpecificationBuilder.TimeseriesDataSetSpecification;
import cern.accsoft.cals.extr.domain.service.spec.SpecificationBuilder.TimeseriesDataSpecification;
import cern.accsoft.cals.extr.domain.service.spec.SpecificationBuilder.VariableStatisticsSpecification;
import cern.accsoft.cals.extr.domain.service.spec.SpecificationBuilder.VectorMaxSizeSpecification;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

/** Versioned queries pass the version time (never null); plain queries pass null and take the first logged value. */
final class DataExtraction implements DataExtractionService {
    private final Store store;

    DataExtraction(Store store) {
        this.store = store;
    }

    @Override
    public TimeseriesDataSet getTimeseriesDataFor(TimeseriesDataSetSpecification spec, DataLocationPreferences prefs) {
        return dataSet(spec, null);
    }

    @Override
    public TimeseriesData getTimeseriesDataFor(TimeseriesDataSpecification spec, DataLocationPreferences prefs) {
        return point(spec, null);
    }

    @Override
    public VariableStatistics getTimeseriesDataFor(VariableStatisticsSpecification spec, DataLocationPreferences prefs) {
        return statistics(spec.getVariable(), spec, null);
    }

    @Override
    public FundamentalVariableStatisticsSet getTimeseriesDataFor(FundamentalVariableStatisticsSpecification spec,
            DataLocationPreferences prefs) {
        FundamentalVariableStatisticsSet result = new FundamentalVariableStatisticsSet();
        for (String name : fundamentals(spec.getNamePattern())) {
            List<TimeseriesData> events = window(series(name, null, null), spec);
            result.add(new VariableStatisticsImpl(name, events.size(), stamp(events, 0), stamp(events, events.size() - 1)));
        }
        return result;
    }

    @Override
    public int getTimeseriesDataFor(VectorMaxSizeSpecification spec, DataLocationPreferences prefs) {
        return window(series(spec.getVariable().getVariableName(), null, null), spec).stream()
                .filter(d -> d instanceof VectorNumericData && ((VectorNumericData) d).getDoubleValues() != null)
                .mapToInt(d -> ((VectorNumericData) d).getDoubleValues().length).max().orElse(1);
    }

    @Override
    public TimeseriesDataSet getVersionedDataFor(TimeseriesDataSetSpecification spec, Timestamp versionTime) {
        return dataSet(spec, orNow(versionTime));
    }

    @Override
    public TimeseriesData getVersionedDataFor(TimeseriesDataSpecification spec, Timestamp versionTime) {
        return point(spec, orNow(versionTime));
    }

    @Override
    public VariableStatistics getVersionedDataFor(VariableStatisticsSpecification spec, Timestamp versionTime) {
        return statistics(spec.getVariable(), spec, orNow(versionTime));
    }

    @Override
    public Collection<VariableStatistics> getTimeseriesDataStatisticsFor(VariableStatisticsSpecification spec,
            DataLocationPreferences prefs) {
        List<VariableStatistics> result = new ArrayList<>();
        for (Variable variable : spec.getVariables()) {
            result.add(statistics(variable, spec, null));
        }
        return result;
    }

    @Override
    public DataDistributionBinSet getDataDistribution(DataDistributionSpecification spec, DataLocationPreferences prefs) {
        List<Double> values = values(window(series(spec.getVariable().getVariableName(), null, null), spec));
        DataDistributionBinSet bins = new DataDistributionBinSet();
        if (values.isEmpty()) {
            return bins;
        }
        int n = spec.getBinsNumber();
        double min = values.stream().min(Double::compare).get();
        double max = values.stream().max(Double::compare).get();
        double width = (max - min) / n;
        long[] counts = new long[n];
        for (double value : values) {
            counts[width == 0 ? 0 : Math.min(n - 1, (int) ((value - min) / width))]++;
        }
        for (int i = 0; i < n; i++) {
            bins.add(new DataDistributionBin(min + i * width, i == n - 1 ? max : min + (i + 1) * width, counts[i]));
        }
        return bins;
    }

    @Override
    public LoggingTableStatistics getLoggingTableStatistics(Variable variable) {
        String[] r = store.record(variable.getVariableName());
        List<Store.Value> records = store.values(r[1]);
        double size = records.stream().mapToInt(v -> 8 + 8 * v.numbers).average().orElse(0);
        double interval = records.size() < 2 ? Store.DAY / 1000.0
                : (stamp(records.get(records.size() - 1).data) - stamp(records.get(0).data)) / 1000.0 / (records.size() - 1);
        return new LoggingTableStatistics(size, interval, 2.0 * (r[1].length() + r[3].length() + r[4].length()));
    }

    private TimeseriesDataSet dataSet(TimeseriesDataSetSpecification spec, Timestamp version) {
        TimeseriesDataSetImpl result = new TimeseriesDataSetImpl();
        if (spec.getVariable() == null) {
            result.setVariableName(spec.getNamePattern());
            for (String name : fundamentals(spec.getNamePattern())) {
                result.addAll(window(series(name, null, version), spec));
            }
            result.sort(Comparator.comparing(TimeseriesData::getStamp));
            return result;
        }
        String name = spec.getVariable().getVariableName();
        result.setVariableName(name);
        List<TimeseriesData> all = filtered(series(name, spec.getFundamentals(), version), spec.getValueFilter());
        if (spec.getTimestampFilters() != null) {
            Set<Timestamp> stamps = new HashSet<>(spec.getTimestampFilters());
            all.stream().filter(d -> stamps.contains(d.getStamp())).forEach(result::add);
            return result;
        }
        List<TimeseriesData> window = window(all, spec);
        if (spec.getVectorIndices() != null) {
            window = window.stream().map(d -> select(d, spec.getVectorIndices())).collect(Collectors.toList());
        }
        if (spec.isDataDistributionAsked()) {
            window = nonNull(window);
            window.sort(Comparator.comparingDouble(d -> ((NumericData) d).getDoubleValue()));
        }
        if (spec.getTimeScaling() != null) {
            window = scale(name, all, window, spec);
        }
        long start = spec.getStartTime().getTime();
        TimeseriesData last = spec.isAndLast() || spec.isOrLast() && window.isEmpty()
                ? last(all, start, spec.isAndLast() ? Store.DAY : ms(spec.getOrLastInterval())) : null;
        if (last != null) {
            result.add(last);
        }
        result.addAll(window);
        return result;
    }

    private TimeseriesData point(TimeseriesDataSpecification spec, Timestamp version) {
        List<TimeseriesData> all = series(spec.getVariable().getVariableName(), spec.getFundamentals(), version);
        if (spec.isLastData()) {
            return last(all, spec.getReferenceTime().getTime(), ms(spec.getSearchInterval()));
        }
        if (spec.isNextData()) {
            long t = spec.getReferenceTime().getTime();
            long until = t + ms(spec.getSearchInterval());
            return all.stream().filter(d -> stamp(d) > t && stamp(d) <= until).findFirst().orElse(null);
        }
        List<TimeseriesData> points = nonNull(window(all, spec));
        if (points.isEmpty()) {
            return null;
        }
        Comparator<TimeseriesData> byValue = Comparator.comparingDouble(d -> ((NumericData) d).getDoubleValue());
        switch (spec.getScaleAlgorithm()) {
        case MIN:
            return points.stream().min(byValue).get();
        case MAX:
            return points.stream().max(byValue).get();
        default:
            return new NumericDoubleData(spec.getStartTime(), aggregate(spec.getScaleAlgorithm(), values(points)));
        }
    }

    private VariableStatistics statistics(Variable variable, VariableStatisticsSpecification spec, Timestamp version) {
        String name = variable.getVariableName();
        Map<String, AbstractVariableValueFilterProperties<?>> filters = spec.getValueFilters();
        AbstractVariableValueFilterProperties<?> filter = filters == null ? null : filters.get(name);
        if (store.isFlagged(name, "VIRTUAL")) {
            name = store.derivations(name).get(0)[3];
        }
        List<TimeseriesData> points = nonNull(window(filtered(series(name, spec.getFundamentals(), version), filter), spec));
        List<Double> values = values(points);
        VariableStatisticsImpl statistics = new VariableStatisticsImpl(name, values.size(), stamp(points, 0),
                stamp(points, points.size() - 1));
        if (!values.isEmpty()) {
            double avg = aggregate(ScaleAlgorithm.AVG, values);
            statistics.setMinValue(aggregate(ScaleAlgorithm.MIN, values));
            statistics.setMaxValue(aggregate(ScaleAlgorithm.MAX, values));
            statistics.setAvgValue(avg);
            statistics.setStandardDeviationValue(
                    Math.sqrt(values.stream().mapToDouble(v -> (v - avg) * (v - avg)).average().getAsDouble()));
        }
        return statistics;
    }

    /** One point per interval start in the window: the aggregate of the interval's values, or REPEAT's last value. */
    private List<TimeseriesData> scale(String name, List<TimeseriesData> all, List<TimeseriesData> window,
            TimeseriesDataSetSpecification spec) {
        if (store.type(name) != VariableDataType.NUMERIC) {
            throw new DataAccessException(10, "Time scaling needs a numeric variable, not " + name);
        }
        TimescalingProperties scaling = spec.getTimeScaling();
        long interval = scaling.getIntervalMs();
        List<TimeseriesData> result = new ArrayList<>();
        for (long s = spec.getStartTime().getTime(); s <= spec.getEndTime().getTime(); s += interval) {
            long from = s;
            Double value;
            if (scaling.getScaleAlgorithm() == ScaleAlgorithm.REPEAT) {
                List<Double> before = values(nonNull(all.stream().filter(d -> stamp(d) <= from).collect(Collectors.toList())));
                value = before.isEmpty() ? null : before.get(before.size() - 1);
            } else {
                List<Double> values = values(nonNull(window.stream()
                        .filter(d -> stamp(d) >= from && stamp(d) < from + interval).collect(Collectors.toList())));
                value = values.isEmpty() ? null : aggregate(scaling.getScaleAlgorithm(), values);
            }
            result.add(new NumericDoubleData(new Timestamp(s), value));
        }
        return result;
    }

    private static double aggregate(ScaleAlgorithm algorithm, List<Double> values) {
        switch (algorithm) {
        case SUM:
            return values.stream().mapToDouble(Double::doubleValue).sum();
        case AVG:
            return values.stream().mapToDouble(Double::doubleValue).average().getAsDouble();
        case MIN:
            return values.stream().mapToDouble(Double::doubleValue).min().getAsDouble();
        case MAX:
            return values.stream().mapToDouble(Double::doubleValue).max().getAsDouble();
        default:
            return values.size();
        }
    }

    /** The variable's points in time order, one per stamp, kept only at the fundamentals' event stamps when given. */
    private List<TimeseriesData> series(String name, Collection<Variable> fundamentals, Timestamp version) {
        store.record(name);
        Set<Timestamp> events = null;
        if (fundamentals != null && !fundamentals.isEmpty()) {
            events = new HashSet<>();
            for (Variable fundamental : fundamentals) {
                for (Store.Value value : store.values(fundamental.getVariableName())) {
                    events.add(value.data.getStamp());
                }
            }
        }
        Map<Timestamp, TimeseriesData> byStamp = new TreeMap<>();
        for (Store.Value value : store.values(name)) {
            Timestamp stamp = value.data.getStamp();
            boolean logged = version == null ? !byStamp.containsKey(stamp)
                    : value.loggedAt == null || !value.loggedAt.after(version);
            if ((events == null || events.contains(stamp)) && logged) {
                byStamp.put(stamp, value.data);
            }
        }
        return new ArrayList<>(byStamp.values());
    }

    private List<String> fundamentals(String pattern) {
        return store.variables.keySet().stream()
                .filter(n -> store.type(n) == VariableDataType.FUNDAMENTAL && Store.like(n, pattern))
                .collect(Collectors.toList());
    }

    private static List<TimeseriesData> filtered(List<TimeseriesData> points, AbstractVariableValueFilterProperties<?> filter) {
        if (filter != null) {
            points.removeIf(d -> !filter.accepts(d));
        }
        return points;
    }

    private static List<TimeseriesData> window(List<TimeseriesData> points, DataSpecification<?> spec) {
        long start = spec.getStartTime().getTime();
        long end = spec.getEndTime().getTime();
        return points.stream().filter(d -> stamp(d) >= start && stamp(d) <= end).collect(Collectors.toList());
    }

    /** The newest point strictly before t and not before t - interval, or null. */
    private static TimeseriesData last(List<TimeseriesData> points, long t, long interval) {
        TimeseriesData last = null;
        for (TimeseriesData d : points) {
            if (stamp(d) < t && stamp(d) >= t - interval) {
                last = d;
            }
        }
        return last;
    }

    private static TimeseriesData select(TimeseriesData data, int[] indices) {
        if (!(data instanceof VectorNumericData) || ((VectorNumericData) data).getDoubleValues() == null) {
            return data;
        }
        double[] all = ((VectorNumericData) data).getDoubleValues();
        return new VectorNumericData(data.getStamp(),
                Arrays.stream(indices).filter(i -> i >= 0 && i < all.length).mapToDouble(i -> all[i]).toArray());
    }

    private static List<TimeseriesData> nonNull(List<TimeseriesData> points) {
        return points.stream().filter(d -> d instanceof NumericData && !((NumericData) d).isNullValue())
                .collect(Collectors.toList());
    }

    private static List<Double> values(List<TimeseriesData> points) {
        return nonNull(points).stream().map(d -> ((NumericData) d).getDoubleValue()).collect(Collectors.toList());
    }

    private static long ms(LoggingTimeInterval interval) {
        return interval == null ? Store.DAY : interval.getTimeMs();
    }

    private static long stamp(TimeseriesData data) {
        return data.getStamp().getTime();
    }

    private static Timestamp stamp(List<TimeseriesData> points, int index) {
        return points.isEmpty() ? null : points.get(index).getStamp();
    }

    private static Timestamp orNow(Timestamp time) {
        return time == null ? new Timestamp(System.currentTimeMillis()) : time;
    }
}
