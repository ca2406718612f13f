/*
 * Aggregations that can be applied to each time-scaling interval.
 */
package cern.accsoft.cals.extr.domain.core.constants;

/** REPEAT gives each interval the last value logged at or before its start. */
public enum ScaleAlgorithm {
    SUM, AVG, MIN, MAX, COUNT, REPEAT
}
