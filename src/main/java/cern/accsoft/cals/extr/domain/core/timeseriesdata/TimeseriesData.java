/*
 * One timestamped value that can be copied under a new stamp and rendered as text.
 */
package cern.accsoft.cals.extr.domain.core.timeseriesdata;

import java.io.Serializable;
import java.sql.Timestamp;

public interface TimeseriesData extends Serializable {

    Timestamp getStamp();

    /** A copy of this point carrying the given stamp. */
    TimeseriesData alignToTimestamp(Timestamp stamp) throws NoSuchMethodException;

    /** The value as text: empty for a null value, vector elements separated by spaces. */
    String getFormattedValue();
}
