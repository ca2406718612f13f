/*
 * An ArrayList of points that also carries a variable name, which is set separately through
 * setVariableName. The interface methods map onto list methods, while the stamp queries and print
 * walk the list and pass over null entries.
 */
package cern.accsoft.cals.extr.domain.core.timeseriesdata.spi;

import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeZone;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSet;
import cern.accsoft.cals.extr.domain.util.DateUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Objects;

/** The points of one variable. A null entry stands for a lookup that found nothing and is skipped by the stamp queries. */
public class TimeseriesDataSetImpl extends ArrayList<TimeseriesData> implements TimeseriesDataSet {
    /**
     * Null until setVariableName is called; adding points never sets it.
     */
    private String variableName;

    @Override
    public TimeseriesData getTimeSeriesData(int index) {
        return get(index);
    }

    @Override
    public void addTimeSeriesData(TimeseriesData data) {
        add(data);
    }

    @Override
    public Timestamp getMinStamp() {
        // Null when the list is empty or holds only nulls. For stamps 10:05, null, 10:01 the
        // result is 10:01.
        return stream().filter(Objects::nonNull).map(TimeseriesData::getStamp).min(Timestamp::compareTo).orElse(null);
    }

    @Override
    public Timestamp getMaxStamp() {
        // Same walk as getMinStamp but takes the largest, so 10:05 in that example.
        return stream().filter(Objects::nonNull).map(TimeseriesData::getStamp).max(Timestamp::compareTo).orElse(null);
    }

    @Override
    public String getVariableName() {
        return variableName;
    }

    public void setVariableName(String variableName) {
        this.variableName = variableName;
    }

    /**
     * Prints the name, then one line per non-null point: its stamp formatted in the given zone, a
     * space and its formatted value.
     */
    public void print(LoggingTimeZone timeZone) {
        System.out.println(variableName);
        for (TimeseriesData data : this) {
            if (data != null) {
                System.out.println(DateUtils.formatTimestamp(data.getStamp(), timeZone) + " " + data.getFormattedValue());
            }
        }
    }
}
