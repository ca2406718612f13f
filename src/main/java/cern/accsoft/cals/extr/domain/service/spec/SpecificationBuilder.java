/*
 * Static factories return fresh, empty specifications. Each data specification extends
 * DataSpecification with its own type as S, so the inherited setters return the concrete type and
 * calls chain through both common and specific setters. Fields stay null, false or 0 until set,
 * and the setters check nothing. VariableListSpecification stands apart and does not extend
 * DataSpecification.
 */
package cern.accsoft.cals.extr.domain.service.spec;

import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeInterval;
import cern.accsoft.cals.extr.domain.core.constants.ScaleAlgorithm;
import cern.accsoft.cals.extr.domain.core.constants.TimescalingProperties;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.metadata.VariableSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.filter.value.AbstractVariableValueFilterProperties;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/**
 * Creates the specifications that the client sends to the server. Each setter records what the query asks and returns
 * the same specification, so that calls chain; the server reads the request back through the getters.
 */
public final class SpecificationBuilder {

    /**
     * Private, so only the static factories and nested classes are used.
     */
    private SpecificationBuilder() {
    }

    /**
     * Each factory returns a new instance, so a specification is never shared between calls.
     */
    public static VariableListSpecification newVariableListSpecificationInstance() {
        return new VariableListSpecification();
    }

    public static TimeseriesDataSetSpecification newTimeseriesDataSetSpecificationInstance() {
        return new TimeseriesDataSetSpecification();
    }

    public static TimeseriesDataSpecification newTimeseriesDataSpecificationInstance() {
        return new TimeseriesDataSpecification();
    }

    public static VariableStatisticsSpecification newVariableStatisticsSpecificationInstance() {
        return new VariableStatisticsSpecification();
    }

    public static FundamentalVariableStatisticsSpecification newFundamentalVariableStatisticsSpecificationInstance() {
        return new FundamentalVariableStatisticsSpecification();
    }

    public static VectorMaxSizeSpecification newVectorMaxSizeSpecificationInstance() {
        return new VectorMaxSizeSpecification();
    }

    public static DataDistributionSpecification newDataDistributionSpecificationInstance() {
        return new DataDistributionSpecification();
    }

    /** What all data specifications share: a variable or a name pattern, a window, filtering fundamentals. */
    @SuppressWarnings("unchecked")
    public abstract static class DataSpecification<S extends DataSpecification<S>> implements Serializable {
        /**
         * Variable and namePattern are separate fields; setting one does not clear the other, so a
         * specification can carry both.
         */
        private Variable variable;
        private String namePattern;
        private Timestamp startTime;
        private Timestamp endTime;
        /**
         * Null until setFundamentals is called.
         */
        private VariableSet fundamentals;

        /**
         * The unchecked cast holds because each subclass passes itself as S.
         * TimeseriesDataSpecification extends DataSpecification<TimeseriesDataSpecification>, so
         * setVariable(v).setReferenceTime(t) compiles without a cast at the call site.
         */
        public S setVariable(Variable variable) {
            this.variable = variable;
            return (S) this;
        }

        public S setNamePattern(String namePattern) {
            this.namePattern = namePattern;
            return (S) this;
        }

        /**
         * Both ends are stored as given, with no check that start comes before end or that either
         * is non-null.
         */
        public S setTimeWindow(Timestamp startTime, Timestamp endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
            return (S) this;
        }

        /**
         * The set is kept by reference, so later changes to it show in the specification.
         */
        public S setFundamentals(VariableSet fundamentals) {
            this.fundamentals = fundamentals;
            return (S) this;
        }

        public Variable getVariable() {
            return variable;
        }

        public String getNamePattern() {
            return namePattern;
        }

        public Timestamp getStartTime() {
            return startTime;
        }

        public Timestamp getEndTime() {
            return endTime;
        }

        public VariableSet getFundamentals() {
            return fundamentals;
        }
    }

    /**
     * Window data with optional last-value rules, time scaling, one value filter, timestamp
     * filters, vector indices and a distribution flag, each off or null until set.
     */
    public static class TimeseriesDataSetSpecification extends DataSpecification<TimeseriesDataSetSpecification> {
        /**
         * andLast and orLast are independent flags; setting one leaves the other as it was, and
         * neither can be set back to false.
         */
        private boolean andLast;
        private boolean orLast;
        /**
         * Null both when setOrLastFilter was never called and when it was called for the default
         * interval, so read it together with orLast.
         */
        private LoggingTimeInterval orLastInterval;
        private TimescalingProperties timeScaling;
        private AbstractVariableValueFilterProperties<?> valueFilter;
        private List<Timestamp> timestampFilters;
        private int[] vectorIndices;
        private boolean dataDistribution;

        /** Adds the last value before the window to the data in the window. */
        public TimeseriesDataSetSpecification setAndLastFilter() {
            this.andLast = true;
            return this;
        }

        /** Answers with the last value before the window, within the default interval, when the window holds no data. */
        public TimeseriesDataSetSpecification setOrLastFilter() {
            // Delegates with a null interval, which is how the default interval is recorded.
            return setOrLastFilter(null);
        }

        /** As {@link #setOrLastFilter()} within the given interval; null means the default interval. */
        public TimeseriesDataSetSpecification setOrLastFilter(LoggingTimeInterval interval) {
            // A second call overwrites the interval, while orLast stays true.
            this.orLast = true;
            this.orLastInterval = interval;
            return this;
        }

        public TimeseriesDataSetSpecification setTimeScaling(TimescalingProperties timeScaling) {
            this.timeScaling = timeScaling;
            return this;
        }

        /**
         * Stores a single filter and replaces any earlier one; null removes it.
         */
        public TimeseriesDataSetSpecification setValueFilters(AbstractVariableValueFilterProperties<?> valueFilter) {
            this.valueFilter = valueFilter;
            return this;
        }

        /**
         * The list is kept by reference and not checked here.
         */
        public TimeseriesDataSetSpecification setTimestampFilters(List<Timestamp> timestampFilters) {
            this.timestampFilters = timestampFilters;
            return this;
        }

        /**
         * The array is stored as given, not copied; null leaves vector indices unset.
         */
        public TimeseriesDataSetSpecification setVectorIndicesFilter(int[] vectorIndices) {
            this.vectorIndices = vectorIndices;
            return this;
        }

        /** Marks the query as one for the distribution of the values in the window. */
        public TimeseriesDataSetSpecification isDataDistribution() {
            // Sets the flag that isDataDistributionAsked reads, and returns the specification so
            // calls chain.
            this.dataDistribution = true;
            return this;
        }

        public boolean isAndLast() {
            return andLast;
        }

        public boolean isOrLast() {
            return orLast;
        }

        public LoggingTimeInterval getOrLastInterval() {
            return orLastInterval;
        }

        public TimescalingProperties getTimeScaling() {
            return timeScaling;
        }

        public AbstractVariableValueFilterProperties<?> getValueFilter() {
            return valueFilter;
        }

        public List<Timestamp> getTimestampFilters() {
            return timestampFilters;
        }

        public int[] getVectorIndices() {
            return vectorIndices;
        }

        /**
         * True only after isDataDistribution has been called.
         */
        public boolean isDataDistributionAsked() {
            return dataDistribution;
        }
    }

    /** One point: the last before or the next after a reference time, or one aggregate over a window. */
    public static class TimeseriesDataSpecification extends DataSpecification<TimeseriesDataSpecification> {
        /**
         * The time that the last-data or next-data search starts from.
         */
        private Timestamp referenceTime;
        /**
         * lastData and nextData are separate flags and can both be true, but they share one
         * searchInterval, so whichever setter runs later decides it.
         */
        private boolean lastData;
        private boolean nextData;
        private LoggingTimeInterval searchInterval;
        /**
         * Null unless setScaleAlgorithm is called.
         */
        private ScaleAlgorithm scaleAlgorithm;

        public TimeseriesDataSpecification setReferenceTime(Timestamp referenceTime) {
            this.referenceTime = referenceTime;
            return this;
        }

        public TimeseriesDataSpecification setLastData() {
            // Same as setLastData(null): a last-data search with the default interval.
            return setLastData(null);
        }

        /** null means the default interval. */
        public TimeseriesDataSpecification setLastData(LoggingTimeInterval searchInterval) {
            this.lastData = true;
            this.searchInterval = searchInterval;
            return this;
        }

        public TimeseriesDataSpecification setNextData() {
            return setNextData(null);
        }

        /**
         * Overwrites searchInterval, including one given to setLastData. For example,
         * setLastData(i).setNextData() ends with a null interval.
         */
        public TimeseriesDataSpecification setNextData(LoggingTimeInterval searchInterval) {
            this.nextData = true;
            this.searchInterval = searchInterval;
            return this;
        }

        public TimeseriesDataSpecification setScaleAlgorithm(ScaleAlgorithm scaleAlgorithm) {
            this.scaleAlgorithm = scaleAlgorithm;
            return this;
        }

        public Timestamp getReferenceTime() {
            return referenceTime;
        }

        public boolean isLastData() {
            return lastData;
        }

        public boolean isNextData() {
            return nextData;
        }

        public LoggingTimeInterval getSearchInterval() {
            return searchInterval;
        }

        public ScaleAlgorithm getScaleAlgorithm() {
            return scaleAlgorithm;
        }
    }

    /**
     * Adds a variable list and value filters keyed by name to the common fields; the inherited
     * single variable and this list are separate fields and both are kept.
     */
    public static class VariableStatisticsSpecification extends DataSpecification<VariableStatisticsSpecification> {
        private List<Variable> variables;
        private Map<String, AbstractVariableValueFilterProperties<?>> valueFilters;

        /**
         * The list is kept by reference, not copied.
         */
        public VariableStatisticsSpecification setVariables(List<Variable> variables) {
            this.variables = variables;
            return this;
        }

        /** The filter of each variable, by variable name. */
        public VariableStatisticsSpecification setValueFilters(
                Map<String, AbstractVariableValueFilterProperties<?>> valueFilters) {
            // The map is kept by reference, so later changes to it show in the specification.
            this.valueFilters = valueFilters;
            return this;
        }

        public List<Variable> getVariables() {
            return variables;
        }

        public Map<String, AbstractVariableValueFilterProperties<?>> getValueFilters() {
            return valueFilters;
        }
    }

    /**
     * Has no fields beyond the common ones; the name pattern and window are what it carries.
     */
    public static class FundamentalVariableStatisticsSpecification
            extends DataSpecification<FundamentalVariableStatisticsSpecification> {
    }

    /**
     * Carries only the common fields; the service answers it with an int.
     */
    public static class VectorMaxSizeSpecification extends DataSpecification<VectorMaxSizeSpecification> {
    }

    public static class DataDistributionSpecification extends DataSpecification<DataDistributionSpecification> {
        /**
         * 0 until setBinsNumber is called; nothing here rejects zero or negative counts.
         */
        private int binsNumber;

        public DataDistributionSpecification setBinsNumber(int binsNumber) {
            this.binsNumber = binsNumber;
            return this;
        }

        public int getBinsNumber() {
            return binsNumber;
        }
    }

    /** Selects variable lists; null fields do not narrow the selection. Names and descriptions are SQL-LIKE patterns. */
    public static class VariableListSpecification implements Serializable {
        /**
         * All four fields are independent, and setting one leaves the others unchanged.
         */
        private String userName;
        private String listName;
        private String listDesc;
        /**
         * False until setGroupedVariableLists is called, and no setter turns it back to false.
         */
        private boolean groupedVariableLists;

        public VariableListSpecification setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public VariableListSpecification setListName(String listName) {
            this.listName = listName;
            return this;
        }

        public VariableListSpecification setListDesc(String listDesc) {
            this.listDesc = listDesc;
            return this;
        }

        /** Selects the lists that the user may read through one of its groups, instead of the lists it owns. */
        public VariableListSpecification setGroupedVariableLists() {
            // Sets the flag that isGroupedVariableLists reads; the user name still comes from
            // setUserName.
            this.groupedVariableLists = true;
            return this;
        }

        public String getUserName() {
            return userName;
        }

        public String getListName() {
            return listName;
        }

        public String getListDesc() {
            return listDesc;
        }

        public boolean isGroupedVariableLists() {
            return groupedVariableLists;
        }
    }
}
