/*
 * Mutable, chainable holder for one query's time selection, read by
 * InternalClientSelectionDataServiceImpl. The setters do not clear one another, so several
 * selections can be set together; the reader then prefers a fill number, next a prior time with a
 * unit, and last the fixed window.
 */
package cern.accsoft.cals.extr.domain.core;

import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeInterval;
import cern.accsoft.cals.extr.domain.core.snapshot.PriorTime;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Selects the time window of a query: a fixed window, a length of time before a prior-time reference, or an LHC fill.
 */
public class ClientSelectionDataCriteria implements Serializable {
    private Timestamp startTime;
    private Timestamp endTime;
    private PriorTime priorTime;
    /**
     * Number of timeUnit intervals before the prior time; 0 until setTimeBefore is called.
     */
    private int timeLength;
    private LoggingTimeInterval timeUnit;
    /**
     * Boxed so that null can mean no fill was selected.
     */
    private Integer fillNumber;

    public ClientSelectionDataCriteria setTimeWindow(Timestamp startTime, Timestamp endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        return this;
    }

    /**
     * Leaves any fixed window in place, but the reader overwrites it whenever a prior time and a
     * unit are both set.
     */
    public ClientSelectionDataCriteria setTimeBefore(int timeLength, LoggingTimeInterval timeUnit, PriorTime priorTime) {
        this.timeLength = timeLength;
        this.timeUnit = timeUnit;
        this.priorTime = priorTime;
        return this;
    }

    /**
     * Passing null turns the fill selection off again.
     */
    public ClientSelectionDataCriteria setFillNumber(Integer fillNumber) {
        this.fillNumber = fillNumber;
        return this;
    }

    public Timestamp getStartTime() {
        return startTime;
    }

    public Timestamp getEndTime() {
        return endTime;
    }

    public PriorTime getPriorTime() {
        return priorTime;
    }

    public void setPriorTime(PriorTime priorTime) {
        this.priorTime = priorTime;
    }

    public int getTimeLength() {
        return timeLength;
    }

    public LoggingTimeInterval getTimeUnit() {
        return timeUnit;
    }

    public Integer getFillNumber() {
        return fillNumber;
    }
}
