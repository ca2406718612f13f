/*
 * Turns a JTable into rows for OutputFile by copying its column names and cell values.
 * ExtractionProgram builds this table for the FUND command, and the type string becomes a one-cell
 * title row.
 */
package cern.accsoft.cals.extr.client.commandline;

import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeZone;

import java.util.List;

import javax.swing.JTable;

/** A line with the type, then the table's column names and rows. */
public class FundamentalFile extends OutputFile {
    private final JTable table;
    private final String type;

    public FundamentalFile(JTable table, String type, LoggingTimeZone timeZone) {
        super(timeZone);
        this.table = table;
        this.type = type;
    }

    @Override
    void addRows(List<Object[]> rows) {
        rows.add(new Object[] { type });
        // The header's width sets every data row's width, so each row has exactly one cell per
        // table column.
        Object[] header = new Object[table.getColumnCount()];
        for (int c = 0; c < header.length; c++) {
            header[c] = table.getColumnName(c);
        }
        rows.add(header);
        for (int r = 0; r < table.getRowCount(); r++) {
            Object[] row = new Object[header.length];
            for (int c = 0; c < row.length; c++) {
                row[c] = table.getValueAt(r, c);
            }
            rows.add(row);
        }
    }
}
