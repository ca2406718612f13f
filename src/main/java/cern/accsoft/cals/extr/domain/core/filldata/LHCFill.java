/*
 * One fill: its number, start and optional end, and the beam modes it went through. The fill
 * number and times are fixed at construction, while the beam-mode list is live and mutable and
 * gets filled through getBeamModes(). InternalClientSelectionDataServiceImpl uses the start and
 * end times as a query window.
 */
package cern.accsoft.cals.extr.domain.core.filldata;

import cern.accsoft.cals.extr.domain.core.constants.BeamModeValue;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Comparator;

public class LHCFill implements Serializable {
    private final int fillNumber;
    private final Timestamp startTime;
    private final Timestamp endTime;
    /**
     * Starts empty; callers add to it through the getter, which returns this very list.
     */
    private final BeamModeSet beamModes = new BeamModeSet();

    public LHCFill(int fillNumber, Timestamp startTime, Timestamp endTime) {
        this.fillNumber = fillNumber;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public int getFillNumber() {
        return fillNumber;
    }

    public Timestamp getStartTime() {
        return startTime;
    }

    /** null while the fill is in progress. */
    public Timestamp getEndTime() {
        return endTime;
    }

    public BeamModeSet getBeamModes() {
        return beamModes;
    }

    /** The occurrences of one beam mode in this fill, in time order. */
    public BeamModeSet getBeamModes(BeamModeValue value) {
        BeamModeSet result = new BeamModeSet();
        for (BeamMode mode : beamModes) {
            // Compared by identity, so a mode must hold the same constant to match.
            if (mode.getBeamModeValue() == value) {
                result.add(mode);
            }
        }
        // Sorts only the new list; the fill's own list keeps its order.
        result.sort(Comparator.comparing(BeamMode::getStartTime));
        return result;
    }
}
