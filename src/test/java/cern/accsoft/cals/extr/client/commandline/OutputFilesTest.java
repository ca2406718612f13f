/*
 * Tests the writers behind the command-line output. OutputAutomator turns a
 * TimeseriesDataSetMatrix, statistics, fundamentals tables and LHC fill data into CSV, TSV or XLS
 * files or stdout text, and MultiColumnDataFile and TimeseriesDataFile are checked directly. Each
 * test instance builds one automator for UTC and registers a listener that records every event it
 * fires, so a test can check which files were reported written. The fixed stamps T0 and T1 make
 * every expected string exact.
 */
package cern.accsoft.cals.extr.client.commandline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cern.accsoft.cals.extr.client.service.RequestInfo;
import cern.accsoft.cals.extr.client.service.internal.OutputAutomator;
import cern.accsoft.cals.extr.domain.core.constants.BeamModeValue;
import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeInterval;
import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeZone;
import cern.accsoft.cals.extr.domain.core.constants.ScaleAlgorithm;
import cern.accsoft.cals.extr.domain.core.constants.TimescalingProperties;
import cern.accsoft.cals.extr.domain.core.constants.VariableDataType;
import cern.accsoft.cals.extr.domain.core.datasource.DataLocationPreferences;
import cern.accsoft.cals.extr.domain.core.filldata.BeamMode;
import cern.accsoft.cals.extr.domain.core.filldata.LHCFill;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.metadata.VariableSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.MultiColumnTimeseriesDataSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSetMatrix;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.NumericDoubleData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.TimeseriesDataSetImpl;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.VariableStatisticsImpl;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.VariableStatisticsSetImpl;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.VectorNumericData;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

class OutputFilesTest {
    private static final Timestamp T0 = new Timestamp(1768039200000L); // 2026-01-10 10:00:00 UTC
    /**
     * 600000 ms after T0, which is ten minutes.
     */
    private static final Timestamp T1 = new Timestamp(1768039800000L); // 10:10
    private static final Variable ENERGY = new Variable("BEAM.ENERGY", "Beam energy", "GeV", VariableDataType.NUMERIC);
    /**
     * A vector numeric value prints as its elements joined by a space, as "0.1 0.2" in the CSV
     * test.
     */
    private static final Variable BPM = new Variable("BPM.POSITIONS", "BPM", "mm", VariableDataType.VECTOR_NUMERIC);

    @TempDir
    Path dir;

    /**
     * UTC makes stamps print unshifted and puts "(UTC)" in the timestamp header. The two trailing
     * arguments are null throughout these tests.
     */
    private final OutputAutomator automator = new OutputAutomator(LoggingTimeZone.UTC_TIME,
            new RequestInfo("app", "client", DataLocationPreferences.LDB_PRO), null, null);
    /**
     * Holds "name value" strings in firing order. JUnit builds a new instance per test, so the
     * list starts empty each time.
     */
    private final List<String> written = new ArrayList<>();

    OutputFilesTest() {
        // Registered in the constructor so it sees every event of the test, including
        // FILE_WRITTEN, which fillDataToFileAndStdout compares in full.
        automator.addListener(event -> written.add(event.getPropertyName() + " " + event.getNewValue()));
    }

    /**
     * The energy series holds a real value, a null entry and a point with a null value. In the
     * output the null entry is skipped, while the null value prints as an empty field, as in the
     * "10:10:00.000," line.
     */
    private static TimeseriesDataSetMatrix matrix() {
        TimeseriesDataSetImpl energy = new TimeseriesDataSetImpl();
        energy.add(new NumericDoubleData(T0, 450.0));
        energy.add(null);
        energy.add(new NumericDoubleData(T1, null));
        TimeseriesDataSetImpl bpm = new TimeseriesDataSetImpl();
        bpm.add(new VectorNumericData(T0, new double[] { 0.1, 0.2 }));
        TimeseriesDataSetMatrix matrix = new TimeseriesDataSetMatrix();
        matrix.addTimeSeriesDataSet(ENERGY, energy);
        matrix.addTimeSeriesDataSet(BPM, bpm);
        return matrix;
    }

    /**
     * System.out is restored in finally, so a failing assertion inside the action does not leave
     * output captured. Executable lets the action throw checked exceptions.
     */
    private static String stdout(Executable action) throws Throwable {
        PrintStream original = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            action.execute();
        } finally {
            System.setOut(original);
        }
        return buffer.toString();
    }

    @Test
    void matrixGoesToCsvWithTheDelimiterSetting() throws Exception {
        Path file = dir.resolve("ds.csv");
        // dataSet returns true when a file was written. Each variable gets its own block headed by
        // a VARIABLE line, and blocks are separated by an empty line.
        assertTrue(automator.dataSet(matrix(), file.toString(), OutputFileFormat.CSV, false, false));
        assertEquals("VARIABLE: BEAM.ENERGY\nTimestamp (UTC),Value\n2026-01-10 10:00:00.000,450.0\n"
                + "2026-01-10 10:10:00.000,\n\nVARIABLE: BPM.POSITIONS\nTimestamp (UTC),Value\n"
                + "2026-01-10 10:00:00.000,0.1 0.2\n", Files.readString(file));
        // The delimiter is static state of OutputAutomator, so it is reset in finally. Leaving ";"
        // would change every later CSV written in this JVM.
        OutputAutomator.setCSVDelimiter(";");
        try {
            automator.dataSet(matrix(), file.toString(), OutputFileFormat.CSV, false, false);
        } finally {
            OutputAutomator.setCSVDelimiter(",");
        }
        assertTrue(Files.readString(file).contains("2026-01-10 10:00:00.000;450.0"));
    }

    @Test
    void matrixGoesToAnExcelSheetWithXls() throws Exception {
        Path file = dir.resolve("ds.xls");
        // Row 0 is the VARIABLE line and row 1 is the header, so row 2 is the first data row.
        // Values are stored as text cells, not numbers.
        assertTrue(automator.dataSet(matrix(), file.toString(), OutputFileFormat.XLS, false, false));
        try (HSSFWorkbook workbook = new HSSFWorkbook(Files.newInputStream(file))) {
            Row row = workbook.getSheetAt(0).getRow(2);
            assertEquals("2026-01-10 10:00:00.000", row.getCell(0).getStringCellValue());
            assertEquals("450.0", row.getCell(1).getStringCellValue());
        }
    }

    @Test
    void withoutFormatTheTextIsOnlyPrinted() throws Throwable {
        Path file = dir.resolve("ds.tsv");
        // With no format, dataSet returns false and creates no file even though a name was given.
        // The rows go to stdout with tabs.
        String out = stdout(() -> assertFalse(automator.dataSet(matrix(), file.toString(), null, false, false)));
        assertFalse(Files.exists(file));
        assertTrue(out.contains("\n2026-01-10 10:00:00.000\t450.0\n"));
    }

    @Test
    void metadataLinesAndUnixTime() throws Throwable {
        // Applies only to this test's automator, which is new per test. T0's 1768039200000 ms
        // prints as 1768039200.000 seconds.
        automator.setTimeUnixFormat(true);
        String out = stdout(() -> automator.dataSet(matrix(), null, null, true, true));
        // With both flags true, DESCRIPTION, UNIT and DATATYPE lines come between the VARIABLE
        // line and the header.
        assertTrue(out.startsWith("VARIABLE: BEAM.ENERGY\nDESCRIPTION: Beam energy\nUNIT: GeV\nDATATYPE: NUMERIC\n"
                + "Timestamp (UTC)\tValue\n1768039200.000\t450.0\n"));
    }

    @Test
    void multiColumnLeavesEmptyCellsAndDescribesTheExtraction() throws Throwable {
        // The column names fix the column order. The null second cell prints as an empty field
        // after the tab.
        MultiColumnTimeseriesDataSet data = new MultiColumnTimeseriesDataSet(List.of("BEAM.ENERGY", "BPM.POSITIONS"));
        data.addRow(T0, new TimeseriesData[] { new NumericDoubleData(T0, 450.0), null });
        VariableSet variables = new VariableSet();
        variables.addAll(List.of(ENERGY, BPM));
        MultiColumnDataFile file = new MultiColumnDataFile(LoggingTimeZone.UTC_TIME, true, null, true, false);
        file.setVariablesData(variables, data);
        // In multi-column output, each variable's metadata sits on one comma-separated line before
        // the single shared header.
        assertEquals("VARIABLE: BEAM.ENERGY, DESCRIPTION: Beam energy, UNIT: GeV, DATATYPE: NUMERIC\n"
                + "VARIABLE: BPM.POSITIONS, DESCRIPTION: BPM, UNIT: mm, DATATYPE: VECTOR_NUMERIC\n"
                + "Timestamp (UTC)\tBEAM.ENERGY\tBPM.POSITIONS\n2026-01-10 10:00:00.000\t450.0\t\n",
                stdout(() -> file.write(null, OutputFileFormat.TSV, true)));
        // This file reports "filtered". A TimeseriesDataFile built with timescaling reports the
        // algorithm, step and unit instead.
        assertEquals("filtered", file.getAdditionalDescription());
        assertEquals("timescaled (AVG every 10 MINUTE)", new TimeseriesDataFile(LoggingTimeZone.UTC_TIME, false,
                TimescalingProperties.getTimeScaleProperties(ScaleAlgorithm.AVG, 10, LoggingTimeInterval.MINUTE),
                true, false).getAdditionalDescription());
    }

    @Test
    void statisticsWithHiddenColumnsAsTextAndExcel() throws Exception {
        // Seven values between T0 and T1, with only the minimum set.
        VariableStatisticsImpl statistics = new VariableStatisticsImpl("BEAM.ENERGY", 7, T0, T1);
        statistics.setMinValue(450.0);
        VariableStatisticsSetImpl set = new VariableStatisticsSetImpl();
        set.add(statistics);
        Path text = dir.resolve("stats.csv");
        // Each true keeps a column. Positions 0, 2 and 6 give Variable, Min and the first/last
        // stamp pair, so three flags produce four columns.
        automator.writeStatistics(set, text.toString(), OutputFileFormat.CSV, false,
                new ArrayList<>(Arrays.asList(true, false, true, false, false, false, true)));
        assertEquals("Variable,Min,First stamp,Last stamp\nBEAM.ENERGY,450.0,2026-01-10 10:00:00.000,"
                + "2026-01-10 10:10:00.000\n", Files.readString(text));
        Path xls = dir.resolve("stats.xls");
        // Only positions 1 and 2 are true, giving Count and Min. Here the values are numeric
        // cells, and getLastCellNum of 2 shows no other cells in the row.
        automator.writeStatisticsExcel(set, xls.toString(), "stats", OutputFileFormat.XLS, false,
                new ArrayList<>(Arrays.asList(false, true, true, false, false, false, false, false)));
        try (HSSFWorkbook workbook = new HSSFWorkbook(Files.newInputStream(xls))) {
            Sheet sheet = workbook.getSheet("stats");
            assertEquals("Count", sheet.getRow(0).getCell(0).getStringCellValue());
            assertEquals(7, sheet.getRow(1).getCell(0).getNumericCellValue());
            assertEquals(450, sheet.getRow(1).getCell(1).getNumericCellValue());
            assertEquals(2, sheet.getRow(1).getLastCellNum());
        }
    }

    @Test
    void fundamentalsAsTextAndExcel() throws Exception {
        // The one-row JTable is the fundamentals source. Its column names become the header, and
        // the Timestamp cell is formatted in UTC.
        JTable table = new JTable(new Object[][] { { "CPS:NORMAL:LHC", T1 } }, new Object[] { "Name", "Stamp" });
        Path text = dir.resolve("fundamentals.tsv");
        // The pattern is written first as a title line, followed by the header and the rows.
        automator.writeFundamental(text.toString(), table, "CPS:%", OutputFileFormat.TSV, false);
        assertEquals("CPS:%\nName\tStamp\nCPS:NORMAL:LHC\t2026-01-10 10:10:00.000\n", Files.readString(text));
        Path xls = dir.resolve("fundamentals.xls");
        automator.writeFundamentalExcel(xls.toString(), table, "CPS:%", "fundamentals", OutputFileFormat.XLS, false);
        // The sheet keeps the text layout: the pattern in row 0, the header in row 1 and data from
        // row 2, with stamps stored as text.
        try (HSSFWorkbook workbook = new HSSFWorkbook(Files.newInputStream(xls))) {
            Sheet sheet = workbook.getSheet("fundamentals");
            assertEquals("CPS:%", sheet.getRow(0).getCell(0).getStringCellValue());
            assertEquals("Stamp", sheet.getRow(1).getCell(1).getStringCellValue());
            assertEquals("2026-01-10 10:10:00.000", sheet.getRow(2).getCell(1).getStringCellValue());
        }
    }

    @Test
    void fillDataToFileAndStdout() throws Throwable {
        // A null end prints as an empty field, both for the fill and for the still-open STABLE
        // mode.
        LHCFill fill = new LHCFill(1000, T0, null);
        fill.getBeamModes().add(new BeamMode(BeamModeValue.RAMP, T0, T1));
        fill.getBeamModes().add(new BeamMode(BeamModeValue.STABLE, T1, null));
        Path file = dir.resolve("fill.csv");
        // With these flags, FD writes the file and prints the same text to stdout, which the
        // endsWith check relies on.
        String out = stdout(() -> automator.FD(fill, file.toString(), OutputFileFormat.CSV, true, false));
        assertEquals("Fill,Start,End\n1000,2026-01-10 10:00:00.000,\nBeam mode,Start,End\n"
                + "RAMP,2026-01-10 10:00:00.000,2026-01-10 10:10:00.000\nSTABLE,2026-01-10 10:10:00.000,\n",
                Files.readString(file));
        assertTrue(out.endsWith(Files.readString(file)));
        // Exactly one event is fired, naming the written file.
        assertEquals(List.of("FILE_WRITTEN " + file), written);
    }
}
