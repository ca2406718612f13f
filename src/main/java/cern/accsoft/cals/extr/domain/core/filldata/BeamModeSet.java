/*
 * Plain list of beam mode occurrences with an index getter.
 */
package cern.accsoft.cals.extr.domain.core.filldata;

import java.util.ArrayList;

public class BeamModeSet extends ArrayList<BeamMode> {

    /**
     * Same as get; an out-of-range index throws IndexOutOfBoundsException.
     */
    public BeamMode getBeamMode(int index) {
        return get(index);
    }
}
