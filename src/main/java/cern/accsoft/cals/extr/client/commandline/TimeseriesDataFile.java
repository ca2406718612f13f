package cern.accsoft.cals.extr.client.commandline;

import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeZone;
import cern.accsoft.cals.extr.domain.core.constants.TimescalingProperties;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.metadata.VariableSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.MultiColumnTimeseriesDataSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSet;

// SKELETON: to be completed by the writers' issue
public class TimeseriesDataFile {
    public TimeseriesDataFile(LoggingTimeZone timeZone, boolean showMetaData, TimescalingProperties timescaling, boolean filtered,
            boolean timeUnixFormat) {
    }

    public void addVariableData(Variable variable, TimeseriesDataSet data) {
    }

    public void setVariablesData(VariableSet variables, MultiColumnTimeseriesDataSet data) {
    }

    public boolean write(String fileName, OutputFileFormat format, boolean stdout) {
        return false;
    }

    public String getAdditionalDescription() {
        return "";
    }
}
