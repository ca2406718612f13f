/*
 * The points of one variable: iterable, with index access, appending and the earliest and latest
 * stamp.
 */
package cern.accsoft.cals.extr.domain.core.timeseriesdata;

import java.io.Serializable;
import java.sql.Timestamp;

public interface TimeseriesDataSet extends Iterable<TimeseriesData>, Serializable {

    int size();

    boolean isEmpty();

    TimeseriesData getTimeSeriesData(int index);

    /**
     * add and addTimeSeriesData both append a point; add returns a boolean, as Collection.add
     * does.
     */
    boolean add(TimeseriesData data);

    void addTimeSeriesData(TimeseriesData data);

    Timestamp getMinStamp();

    Timestamp getMaxStamp();

    String getVariableName();
}
