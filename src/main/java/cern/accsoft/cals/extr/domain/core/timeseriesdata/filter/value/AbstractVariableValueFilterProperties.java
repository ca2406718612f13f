/*
 * Base of value filters: a subclass decides for each point whether it passes, and instances are
 * serializable so a specification can carry one.
 */
package cern.accsoft.cals.extr.domain.core.timeseriesdata.filter.value;

import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;

import java.io.Serializable;

/** A condition on the values of a variable; T is the type of the values it compares with. */
public abstract class AbstractVariableValueFilterProperties<T> implements Serializable {

    public abstract boolean accepts(TimeseriesData data);
}
