/*
 * An ordered list of bins, the result type of the data distribution query.
 */
package cern.accsoft.cals.extr.domain.core.timeseriesdata.spi;

import java.util.ArrayList;

public class DataDistributionBinSet extends ArrayList<DataDistributionBin> {
}
