/*
 * Immutable record of one beam mode occurrence: its value and the time span it covers. LHCFill
 * collects these occurrences and filters them by value.
 */
package cern.accsoft.cals.extr.domain.core.filldata;

import cern.accsoft.cals.extr.domain.core.constants.BeamModeValue;

import java.io.Serializable;
import java.sql.Timestamp;

public class BeamMode implements Serializable {
    private final BeamModeValue beamModeValue;
    private final Timestamp startTime;
    private final Timestamp endTime;

    public BeamMode(BeamModeValue beamModeValue, Timestamp startTime, Timestamp endTime) {
        this.beamModeValue = beamModeValue;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public BeamModeValue getBeamModeValue() {
        return beamModeValue;
    }

    public Timestamp getStartTime() {
        return startTime;
    }

    public Timestamp getEndTime() {
        return endTime;
    }
}
