package cern.accsoft.cals.extr.client.commandline;

import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeZone;

import javax.swing.JTable;

// SKELETON: to be completed by the writers' issue
public class FundamentalFile {
    public FundamentalFile(JTable table, String type, LoggingTimeZone timeZone) {
    }

    public boolean write(String fileName, OutputFileFormat format, boolean stdout) {
        return false;
    }

    public void writeExcel(String fileName, String sheetName) {
    }
}
