package cern.accsoft.cals.extr.domain.core.timeseriesdata;

import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.VariableStatisticsSetImpl;

/** Statistics of the fundamentals whose names match a pattern: how often and when first and last each occurred. */
public class FundamentalVariableStatisticsSet extends VariableStatisticsSetImpl {
}
