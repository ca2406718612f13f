/*
 * Shared base for the text and .xls outputs: a subclass fills a list of rows of cells in addRows,
 * and write or writeExcel render those rows. Each write calls addRows afresh through rows, so the
 * subclass's data must be set before writing. Text output joins cells with OutputAutomator's
 * static CSV delimiter for CSV and with the TSV delimiter otherwise. Cell formatting of stamps and
 * data points lives in text, which both renderers share.
 */
package cern.accsoft.cals.extr.client.commandline;

import cern.accsoft.cals.extr.client.service.internal.OutputAutomator;
import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeZone;
import cern.accsoft.cals.extr.domain.core.constants.TimescalingProperties;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;
import cern.accsoft.cals.extr.domain.util.DateUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * The common part of the output files: a subclass lists its rows of cells, and this class writes
 * them as text (one line a row, cells joined by the format's separator) or as an .xls sheet.
 */
abstract class OutputFile {
    /**
     * Package-visible so subclasses can print the zone symbol and decide on metadata lines.
     */
    final LoggingTimeZone timeZone;
    final boolean showMetaData;
    private final TimescalingProperties timescaling;
    private final boolean filtered;
    private final boolean timeUnixFormat;

    OutputFile(LoggingTimeZone timeZone, boolean showMetaData, TimescalingProperties timescaling, boolean filtered,
            boolean timeUnixFormat) {
        this.timeZone = timeZone;
        this.showMetaData = showMetaData;
        this.timescaling = timescaling;
        this.filtered = filtered;
        this.timeUnixFormat = timeUnixFormat;
    }

    OutputFile(LoggingTimeZone timeZone) {
        // No metadata, no timescaling, no filtering, and stamps printed in the zone.
        this(timeZone, false, null, false, false);
    }

    /** Cells are text, numbers, stamps, data points or null (an empty cell); an empty row is a blank line. */
    abstract void addRows(List<Object[]> rows);

    public String getAdditionalDescription() {
        // Timescaling takes precedence: with both timescaling and filtering set, only the
        // timescaling is named. With neither, the description is empty.
        return timescaling != null ? "timescaled (" + timescaling + ")" : filtered ? "filtered" : "";
    }

    /**
     * Writes the file when both a name and a format are given, XLS as one sheet, and prints the same
     * text when stdout is asked or there is no format. Returns true when a file was written.
     */
    public boolean write(String fileName, OutputFileFormat format, boolean stdout) {
        // Every format other than CSV, including XLS and null, uses the TSV delimiter for the
        // text. For XLS that text only ever goes to stdout.
        String separator = format == OutputFileFormat.CSV ? OutputAutomator.getCSVDelimiter()
                : String.valueOf(OutputAutomator.TSV_DELIMITER);
        List<Object[]> rows = rows();
        StringBuilder text = new StringBuilder();
        for (Object[] row : rows) {
            for (int i = 0; i < row.length; i++) {
                // Rows may differ in length, so each line has as many cells as its row, and an
                // empty row gives an empty line.
                text.append(i > 0 ? separator : "").append(text(row[i]));
            }
            text.append('\n');
        }
        // A null format sends the text to stdout even without the stdout flag.
        if (format == null || stdout) {
            System.out.print(text);
        }
        if (fileName == null || format == null) {
            return false;
        }
        // XLS renders the rows themselves rather than the text, on a sheet named "Data".
        if (format == OutputFileFormat.XLS) {
            writeExcel(fileName, "Data", rows);
            return true;
        }
        try {
            // Files.writeString writes UTF-8 and replaces an existing file.
            Files.writeString(Path.of(fileName), text);
        } catch (IOException e) {
            // Wrapped as unchecked because write declares no exceptions; run's generic catch
            // prints the message.
            throw new UncheckedIOException(e);
        }
        return true;
    }

    /** Writes the rows to one sheet of an .xls file, numbers as numeric cells. */
    public void writeExcel(String fileName, String sheetName) {
        writeExcel(fileName, sheetName, rows());
    }

    private void writeExcel(String fileName, String sheetName, List<Object[]> rows) {
        // try-with-resources closes both the workbook and the stream even when writing throws.
        try (HSSFWorkbook workbook = new HSSFWorkbook(); OutputStream out = Files.newOutputStream(Path.of(fileName))) {
            Sheet sheet = workbook.createSheet(sheetName);
            for (int r = 0; r < rows.size(); r++) {
                Row row = sheet.createRow(r);
                for (int c = 0; c < rows.get(r).length; c++) {
                    Object value = rows.get(r)[c];
                    Cell cell = row.createCell(c);
                    // Numbers become numeric cells as doubles so a spreadsheet can compute with
                    // them. Everything else, stamps included, goes in as the same text used for
                    // the text output.
                    if (value instanceof Number number) {
                        cell.setCellValue(number.doubleValue());
                    } else {
                        cell.setCellValue(text(value));
                    }
                }
            }
            workbook.write(out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private List<Object[]> rows() {
        List<Object[]> rows = new ArrayList<>();
        addRows(rows);
        return rows;
    }

    /** A stamp in the zone, or as Unix seconds with three decimals; a null stamp is empty. */
    private String text(Object cell) {
        if (cell instanceof Timestamp stamp) {
            // BigDecimal.valueOf(millis, 3) moves the decimal point three places left, so
            // 1700000000123 ms becomes "1700000000.123". toPlainString keeps it out of exponent
            // notation.
            return timeUnixFormat ? BigDecimal.valueOf(stamp.getTime(), 3).toPlainString()
                    : DateUtils.formatTimestamp(stamp, timeZone);
        }
        // A data point prints its formatted value, not its toString.
        if (cell instanceof TimeseriesData data) {
            return data.getFormattedValue();
        }
        return cell == null ? "" : cell.toString();
    }
}
