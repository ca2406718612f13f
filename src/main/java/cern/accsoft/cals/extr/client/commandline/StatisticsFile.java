package cern.accsoft.cals.extr.client.commandline;

import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeZone;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.VariableStatistics;

import java.util.List;

// SKELETON: to be completed by the writers' issue
public class StatisticsFile {
    public StatisticsFile(LoggingTimeZone timeZone) {
    }

    public void addStatistics(VariableStatistics statistics) {
    }

    public void addColumnDisplay(List<Boolean> displayedColumns) {
    }

    public boolean write(String fileName, OutputFileFormat format, boolean stdout) {
        return false;
    }

    public void writeExcel(String fileName, String sheetName) {
    }
}
