/*
 * Lays out one fill as rows for OutputFile: a header and a row with the fill's number, start and
 * end, then a second header and one row per beam mode with its start and end. setFill must be
 * called before writing, because addRows reads the fill directly.
 */
package cern.accsoft.cals.extr.client.commandline;

import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeZone;
import cern.accsoft.cals.extr.domain.core.filldata.BeamMode;
import cern.accsoft.cals.extr.domain.core.filldata.LHCFill;

import java.util.List;

/** The fill's number, start and end, then one line per beam mode. */
public class FillDataFile extends OutputFile {
    private LHCFill fill;

    public FillDataFile(LoggingTimeZone timeZone) {
        super(timeZone);
    }

    public void setFill(LHCFill fill) {
        this.fill = fill;
    }

    @Override
    void addRows(List<Object[]> rows) {
        rows.add(new Object[] { "Fill", "Start", "End" });
        rows.add(new Object[] { fill.getFillNumber(), fill.getStartTime(), fill.getEndTime() });
        rows.add(new Object[] { "Beam mode", "Start", "End" });
        for (BeamMode mode : fill.getBeamModes()) {
            rows.add(new Object[] { mode.getBeamModeValue(), mode.getStartTime(), mode.getEndTime() });
        }
    }
}
