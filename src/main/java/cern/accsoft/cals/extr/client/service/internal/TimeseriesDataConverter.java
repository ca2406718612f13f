/*
 * Resamples one variable's data onto the timestamps of a driving data set. The variable's points
 * are indexed by stamp in a sorted map, and each driving stamp takes the value logged most
 * recently at or before it. The resulting set is named after the variable.
 */
package cern.accsoft.cals.extr.client.service.internal;

import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.TimeseriesDataSetImpl;
import cern.accsoft.cals.extr.domain.exceptions.DataAccessException;

import java.sql.Timestamp;
import java.util.Map;
import java.util.TreeMap;

class TimeseriesDataConverter {

    /**
     * For each driving stamp, the variable's latest value at or before it, carrying the driving stamp. Driving stamps
     * before the variable's first value get no point.
     */
    TimeseriesDataSet getDataAlignedToTimestamps(Variable variable, TimeseriesDataSet data, TimeseriesDataSet driving) {
        // Sorted by stamp so that floorEntry can find the most recent point; if two points share a
        // stamp, the later one in iteration replaces the earlier. Null points are skipped.
        TreeMap<Timestamp, TimeseriesData> byStamp = new TreeMap<>();
        for (TimeseriesData point : data) {
            if (point != null) {
                byStamp.put(point.getStamp(), point);
            }
        }
        TimeseriesDataSetImpl result = new TimeseriesDataSetImpl();
        result.setVariableName(variable.getVariableName());
        try {
            for (TimeseriesData drivingPoint : driving) {
                // Example with data at 10 and 20 and driving stamps 5, 15, 20, 25: stamp 5 gets
                // nothing, 15 gets the value from 10 restamped to 15, 20 gets the value from 20,
                // and 25 gets the value from 20 restamped to 25.
                Map.Entry<Timestamp, TimeseriesData> latest = byStamp.floorEntry(drivingPoint.getStamp());
                if (latest != null) {
                    result.add(latest.getValue().alignToTimestamp(drivingPoint.getStamp()));
                }
            }
        } catch (NoSuchMethodException e) {
            throw new DataAccessException(10, "Data of " + variable + " cannot be aligned: " + e.getMessage());
        }
        return result;
    }
}
