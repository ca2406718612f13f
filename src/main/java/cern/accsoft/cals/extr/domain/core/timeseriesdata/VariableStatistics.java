/*
 * A summary of one variable's values: count, extremes, mean, standard deviation, and first and
 * last stamp.
 */
package cern.accsoft.cals.extr.domain.core.timeseriesdata;

import java.io.Serializable;
import java.sql.Timestamp;

public interface VariableStatistics extends Serializable {

    String getVariableName();

    long getValueCount();

    /**
     * The value statistics are boxed Doubles, so they can be null.
     */
    Double getMinValue();

    Double getMaxValue();

    Double getAvgValue();

    Double getStandardDeviationValue();

    Timestamp getMinStamp();

    Timestamp getMaxStamp();
}
