/*
 * A numeric point that can report a missing value; check isNullValue before calling
 * getDoubleValue.
 */
package cern.accsoft.cals.extr.domain.core.timeseriesdata.spi;

import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;

public interface NumericData extends TimeseriesData {

    boolean isNullValue();

    double getDoubleValue();
}
