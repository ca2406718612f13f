/*
 * Works out the time window that a ClientSelectionDataCriteria selects and reads the variable's
 * data for that window through the timeseries service. A fill number wins over a prior-time
 * selection, and a prior-time selection wins over the criteria's own start and end. Both services
 * must be set before use; the fill service is needed only when the criteria carry a fill number.
 */
package cern.accsoft.cals.extr.client.service.internal;

import cern.accsoft.cals.extr.client.service.LHCFillDataService;
import cern.accsoft.cals.extr.client.service.TimeseriesDataService;
import cern.accsoft.cals.extr.domain.core.ClientSelectionDataCriteria;
import cern.accsoft.cals.extr.domain.core.filldata.LHCFill;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSet;
import cern.accsoft.cals.extr.domain.exceptions.DataAccessException;

import java.sql.Timestamp;
import java.time.Instant;

/** Reads a variable's data in the window that criteria select: a fill, a length before a prior time, or a fixed window. */
class InternalClientSelectionDataServiceImpl {
    private TimeseriesDataService timeseriesService;
    private LHCFillDataService fillService;

    void setTimeseriesService(TimeseriesDataService timeseriesService) {
        this.timeseriesService = timeseriesService;
    }

    void setFillService(LHCFillDataService fillService) {
        this.fillService = fillService;
    }

    TimeseriesDataSet getTimeseriesData(Variable variable, ClientSelectionDataCriteria criteria) {
        Timestamp start = criteria.getStartTime();
        Timestamp end = criteria.getEndTime();
        // Only a fill number that is present selects the fill; any window or prior-time values
        // also set in the criteria are then ignored.
        if (criteria.getFillNumber() != null) {
            LHCFill fill = fillService.getLHCFillAndBeamModesByFillNumber(criteria.getFillNumber());
            if (fill == null) {
                // An unknown fill ends the query with an exception instead of returning an empty
                // result.
                throw new DataAccessException(10, "There is no fill number " + criteria.getFillNumber());
            }
            start = fill.getStartTime();
            // A fill with no end time is still running, so the window stops at the current time.
            end = fill.getEndTime() != null ? fill.getEndTime() : new Timestamp(System.currentTimeMillis());
        } else if (criteria.getPriorTime() != null && criteria.getTimeUnit() != null) {
            // This branch needs both a prior time and a unit; if either is missing, the criteria's
            // fixed window is used as it stands, nulls included.
            end = criteria.getPriorTime().getTime(Instant.now());
            // The length in ms is the time length times the unit's ms, computed as a long.
            // Example: 2 HOUR gives 2 × 3,600,000 = 7,200,000 ms before the end. A time length of
            // 0, the default, gives start equal to end.
            start = new Timestamp(end.getTime() - criteria.getTimeLength() * criteria.getTimeUnit().getTimeMs());
        }
        return timeseriesService.getDataInTimeWindow(variable, start, end);
    }
}
