package cern.accsoft.cals.extr.client.commandline;

import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeZone;
import cern.accsoft.cals.extr.domain.core.filldata.LHCFill;

// SKELETON: to be completed by the writers' issue
public class FillDataFile {
    public FillDataFile(LoggingTimeZone timeZone) {
    }

    public void setFill(LHCFill fill) {
    }

    public boolean write(String fileName, OutputFileFormat format, boolean stdout) {
        return false;
    }
}
