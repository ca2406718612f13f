/*
 * Runs ExtractionProgram.run from end to end against a shared logging server started once for the
 * class. For each command (DS, FD, LD, STATS, FUND) and for bad options, it checks the exit code
 * and the text printed or written. The run helper puts the properties file written in startServer
 * in front of the arguments, splits the '|'-joined string, and captures stdout and stderr in one
 * buffer. It asserts the exit code before the caller looks at the output. Output files go to the
 * class-wide temporary directory, so tests read them back by name with the file helper.
 */
package cern.accsoft.cals.extr.client.commandline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.LoggingServerStandIn;

/** The command-line jobs (C1-C12, C14) run through ExtractionProgram.run against the stand-in server. */
class ExtractionProgramTest {
    /**
     * One-hour window from 10:00 to 11:00, shared by most DS runs. Written with '|' separators so
     * that run splits it into three tokens, and each timestamp stays one argument despite its
     * inner space.
     */
    private static final String WINDOW = "-window|2026-01-10 10:00:00.000|2026-01-10 11:00:00.000";
    /**
     * Plain DS job on BEAM.ENERGY with no file or format option. As dsWindowToFilesAndStdout
     * shows, its rows are printed to stdout separated by tabs.
     */
    private static final String ENERGY = "DS|-variables|BEAM.ENERGY|" + WINDOW;

    @TempDir
    static Path dir;

    @BeforeAll
    static void startServer() throws IOException {
        // The server must be running before the first run call, since every command queries it.
        LoggingServerStandIn.startSharedForTests();
        // run always passes this file's path as the first argument, so it has to exist before any
        // test runs.
        Files.writeString(dir.resolve("test.properties"), "application.name=TEST\nclient.name=tester\n");
    }

    /** Runs the program with the '|'-separated arguments; returns what it printed (stdout, then stderr). */
    private static String run(int exitCode, String args) {
        // The real streams are saved so the finally block can restore them even when the exit-code
        // assertion fails. Otherwise later output would keep going into this buffer.
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Both streams share one autoflushing buffer, so an error message and the usage text after
        // it appear in the order they were printed.
        System.setOut(new PrintStream(printed, true));
        System.setErr(new PrintStream(printed, true));
        try {
            // The '|' is escaped because it is a regex metacharacter: an unescaped "|" matches the
            // empty string and would split between every character. Escaped,
            // "DS|-variables|BEAM.ENERGY" becomes three arguments after the properties path.
            assertEquals(exitCode, ExtractionProgram.run((dir.resolve("test.properties") + "|" + args).split("\\|")));
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return printed.toString();
    }

    /**
     * Returns the whole content of a file the program wrote into the shared directory, keeping its
     * line endings.
     */
    private static String file(String name) throws IOException {
        return Files.readString(dir.resolve(name));
    }

    @Test
    void dsWindowToFilesAndStdout() throws IOException {
        // "BEAM.%" is a name pattern that picks up BEAM.ENERGY. -metadata adds the DESCRIPTION and
        // UNIT lines. -unixTime writes seconds with milliseconds, so 1768039200000 ms becomes
        // 1768039200.000, and -delimiter ; replaces the comma.
        run(0, "DS|-variables|BEAM.%|MAGNET.CURRENT|" + WINDOW + "|-file|" + dir.resolve("ds.csv")
                + "|-metadata|-unixTime|-delimiter|;");
        String csv = file("ds.csv");
        assertTrue(csv.contains("VARIABLE: BEAM.ENERGY\nDESCRIPTION: Beam energy\nUNIT: GeV"), csv);
        assertTrue(csv.contains("1768039200.000;450.0\n"), csv);
        assertTrue(csv.contains("VARIABLE: MAGNET.CURRENT"), csv);
        // Written to a .tsv file the rows are tab-separated. The same job with no -file prints to
        // stdout and still includes the window-end value at 11:00.
        run(0, ENERGY + "|-file|" + dir.resolve("ds.tsv"));
        assertTrue(file("ds.tsv").contains("2026-01-10 10:10:00.000\t1000.0\n"));
        assertTrue(run(0, ENERGY).contains("2026-01-10 11:00:00.000\t6500.0\n"));
    }

    @Test
    void dsGroupedByTimestamp() {
        // -group merges the variables into one table keyed by timestamp. A variable with no value
        // at a stamp leaves an empty cell: energy only at 10:00, intensity only at 10:05.
        String out = run(0, "DS|-variables|BEAM.ENERGY|BEAM.INTENSITY|" + WINDOW + "|-group");
        assertTrue(out.contains("Timestamp (UTC)\tBEAM.ENERGY\tBEAM.INTENSITY\n"), out);
        assertTrue(out.contains("2026-01-10 10:00:00.000\t450.0\t\n2026-01-10 10:05:00.000\t\t1.0E11\n"), out);
    }

    @Test
    void dsTimescaledPlainAndGrouped() {
        // AVG over 30-minute buckets. The 10:00 bucket averages 450, 1000 and 2000 to 1150, and
        // the 10:30 bucket averages 3500, 5000 and 6500 to 5000. The 11:00 value forms its own
        // bucket.
        String out = run(0, ENERGY + "|-scale|AVG|30|MINUTE");
        assertTrue(out.contains("10:00:00.000\t1150.0\n2026-01-10 10:30:00.000\t5000.0\n2026-01-10 11:00:00.000\t6500.0"),
                out);
        // Grouped with MAX, each variable is scaled on the same bucket starts and joined per
        // bucket. The 10:00 row therefore holds the energy maximum 2000 and the intensity maximum
        // 1.2E11.
        out = run(0, "DS|-variables|BEAM.ENERGY|BEAM.INTENSITY|" + WINDOW + "|-group|-scale|MAX|30|MINUTE");
        assertTrue(out.contains("2026-01-10 10:00:00.000\t2000.0\t1.2E11\n"), out);
    }

    @Test
    void dsAlignedToDrivingVariable() {
        // -driving keeps rows only at the stamps of MAGNET.CURRENT's series, showing the energy
        // value at each. The 10:10 energy value is dropped because the driving series has no stamp
        // there.
        String out = run(0, ENERGY + "|-driving|MAGNET.CURRENT");
        assertTrue(out.contains("10:00:00.000\t450.0\n2026-01-10 10:20:00.000\t2000.0\n2026-01-10 10:40:00.000\t5000.0\n"),
                out);
        assertFalse(out.contains("10:10:00.000"), out);
        out = run(0, "DS|-variables|BEAM.ENERGY|BEAM.INTENSITY|" + WINDOW + "|-group|-driving|MAGNET.CURRENT");
        assertTrue(out.contains("2026-01-10 10:40:00.000\t5000.0\t1.1E11\n"), out);
    }

    @Test
    void dsLastValueWhenWindowIsEmpty() {
        // SPARSE.SIGNAL has no value inside the window. -lastWhenNone DAY looks back up to a day
        // and prints the last earlier value at its own 22:00 stamp on the previous day. Adding
        // align moves it to the window start, and HOUR does not reach back far enough, so nothing
        // is found.
        String out = run(0, "DS|-variables|SPARSE.SIGNAL|" + WINDOW + "|-lastWhenNone|DAY");
        assertTrue(out.contains("2026-01-09 22:00:00.000\t5.0\n"), out);
        out = run(0, "DS|-variables|SPARSE.SIGNAL|" + WINDOW + "|-lastWhenNone|DAY|align");
        assertTrue(out.contains("2026-01-10 10:00:00.000\t5.0\n"), out);
        assertFalse(run(0, "DS|-variables|SPARSE.SIGNAL|" + WINDOW + "|-lastWhenNone|HOUR").contains("5.0"));
    }

    @Test
    void dsFilteredByValuesAndFundamentals() {
        // Only values that meet the condition remain: 5000 and 6500 pass, and 3500 is gone.
        String out = run(0, ENERGY + "|-filter|BEAM.ENERGY>=5000");
        assertTrue(out.contains("10:40:00.000\t5000.0\n2026-01-10 10:50:00.000\t6500.0\n"), out);
        assertFalse(out.contains("3500"), out);
        // -fundamentals keeps only the stamps matching the fundamental pattern: the 10:10, 10:30
        // and 10:50 rows for CPS:NORMAL%. Combined with -filter, both conditions must hold,
        // leaving 10:10 and 10:20 below 3000.
        out = run(0, ENERGY + "|-fundamentals|CPS:NORMAL%");
        assertTrue(out.contains("10:10:00.000\t1000.0\n2026-01-10 10:30:00.000\t3500.0\n2026-01-10 10:50:00.000\t6500.0"),
                out);
        out = run(0, ENERGY + "|-fundamentals|CPS:%|-filter|BEAM.ENERGY<3000");
        assertTrue(out.contains("10:10:00.000\t1000.0\n2026-01-10 10:20:00.000\t2000.0\n"), out);
    }

    @Test
    void dsInChunkFiles() throws IOException {
        // -chunks splits the window into 30-minute pieces. Each piece goes to a file named from
        // the base name plus the chunk start and "UTC". The 10:30 value opens the second chunk
        // rather than closing the first, while the window end at 11:00 still lands in the last
        // chunk.
        run(0, ENERGY + "|-chunks|30|MINUTE|-file|" + dir.resolve("chunk.csv"));
        assertTrue(file("chunk_20260110100000UTC.csv").endsWith("10:20:00.000,2000.0\n"));
        assertTrue(file("chunk_20260110103000UTC.csv").contains("10:30:00.000,3500.0\n"));
        assertTrue(file("chunk_20260110103000UTC.csv").contains("11:00:00.000,6500.0\n"));
        // With -fill and no -window, the range comes from the fill. Each chunk file still starts
        // with the variable header.
        run(0, "DS|-variables|BEAM.ENERGY|-fill|1000|-chunks|1|HOUR|-file|" + dir.resolve("fill.csv"));
        assertTrue(file("fill_20260110100000UTC.csv").startsWith("VARIABLE: BEAM.ENERGY"));
    }

    @Test
    void dsOverFillBetweenBeamModes() {
        // Without a window, the range runs from the chosen occurrence of the first beam mode to
        // the second. Fill 1000 has RAMP twice, so occurrence 2 and L pick the same last RAMP,
        // whose first value is at 10:30. Occurrence 1 starts at the 10:00 value, and with no beam
        // modes the whole fill is used.
        String fill = "DS|-variables|BEAM.ENERGY|-fill|1000|-beamModes|RAMP|STABLE|-occurrences|";
        String out = run(0, fill + "2");
        assertTrue(out.contains("Value\n2026-01-10 10:30:00.000\t3500.0\n"), out);
        assertTrue(out.contains("2026-01-10 11:00:00.000\t6500.0\n"), out);
        assertTrue(run(0, fill + "L").contains("Value\n2026-01-10 10:30:00.000\t3500.0\n"));
        assertTrue(run(0, fill + "1").contains("Value\n2026-01-10 10:00:00.000\t450.0\n"));
        assertTrue(run(0, "DS|-variables|BEAM.ENERGY|-fill|1000").contains("10:00:00.000\t450.0"));
    }

    @Test
    void dsOverFillErrors() {
        String fill = "DS|-variables|BEAM.ENERGY|-fill|";
        // Each bad fill, beam mode or occurrence exits with 1. The messages are matched word for
        // word, including their spelling.
        assertTrue(run(1, fill + "1001|-beamModes|STABLE").contains("There is no STABLE for fill number 1001"));
        String out = run(1, fill + "1000|-beamModes|RAMP");
        // A beam mode that appears twice needs -occurrences, and the usage text follows the
        // message.
        assertTrue(out.contains("must be specified for Beam Mode 1 because it appears 2 times\nUsage:"), out);
        // -occurrences must be a positive number or L. Both 0 and X give the same message.
        assertTrue(run(1, fill + "1000|-beamModes|RAMP|-occurrences|0").contains("within {1,2,3..,L}"));
        assertTrue(run(1, fill + "1000|-beamModes|RAMP|-occurrences|X").contains("within {1,2,3..,L}"));
        out = run(1, fill + "1000|-beamModes|RAMP|-occurrences|3");
        assertTrue(out.contains("Occurence 3 does not exist. There is only 2 occurences\n"), out);
        assertTrue(run(1, fill + "1000|-beamModes|LEVELLING").contains("Unknown beam mode LEVELLING"));
        assertTrue(run(1, fill + "999").contains("There is no fill 999"));
    }

    @Test
    void fdFillData() {
        // FD prints the fill line (number, start, end), then one line per beam mode with its own
        // start and end.
        String out = run(0, "FD|-fill|1000");
        assertTrue(out.contains("1000\t2026-01-10 09:00:00.000\t2026-01-10 12:00:00.000\n"), out);
        assertTrue(out.contains("RAMP\t2026-01-10 10:25:00.000\t2026-01-10 10:40:00.000\n"), out);
        out = run(1, "FD|-fill|999");
        // An unknown fill prints the error, then usage text that includes the "FD -fill N" syntax
        // line.
        assertTrue(out.contains("The fill is not set properly\nUsage:") && out.contains("\nFD -fill N"), out);
    }

    @Test
    void ldLastValueBeforeTime() {
        // LD prints the latest value before -time, separated by a space: at 10:25 this is 2000
        // from 10:20. With -interval MINUTE the search reaches back only one minute, where there
        // is no value.
        String out = run(0, "LD|-variables|BEAM.ENERGY|-time|2026-01-10 10:25:00.000");
        assertTrue(out.contains("2026-01-10 10:20:00.000 2000.0"), out);
        out = run(0, "LD|-variables|BEAM.ENERGY|-time|2026-01-10 10:25:00.000|-interval|MINUTE");
        assertTrue(out.contains("There were no values found in specified range"), out);
    }

    @Test
    void statisticsExport() throws IOException {
        // -columns picks and orders the statistic columns. The window holds 7 energy values with a
        // maximum of 6500.
        run(0, "STATS|-variables|BEAM.ENERGY|" + WINDOW + "|-columns|VARIABLE|COUNT|MAX|-file|" + dir.resolve("s.csv"));
        assertEquals("Variable,Count,Max\nBEAM.ENERGY,7,6500.0\n", file("s.csv"));
        // With an .xls file the statistics go into a sheet named Statistics. The third cell of the
        // first data row holds 450.0.
        run(0, "STATS|-variables|BEAM.ENERGY|" + WINDOW + "|-file|" + dir.resolve("s.xls"));
        try (HSSFWorkbook book = new HSSFWorkbook(Files.newInputStream(dir.resolve("s.xls")))) {
            assertEquals(450.0, book.getSheet("Statistics").getRow(1).getCell(2).getNumericCellValue());
        }
    }

    @Test
    void fundamentalsExport() throws IOException {
        // -format TSV with -stdout prints one line per matching fundamental: name, count, first
        // stamp and last stamp. The count 3 matches the three CPS:NORMAL rows seen in the
        // fundamentals filter.
        String out = run(0, "FUND|-fundamentals|CPS:%|" + WINDOW + "|-format|TSV|-stdout");
        assertTrue(out.contains("CPS:NORMAL:LHC\t3\t2026-01-10 10:10:00.000\t2026-01-10 10:50:00.000\n"), out);
        run(0, "FUND|-fundamentals|CPS:%|" + WINDOW + "|-file|" + dir.resolve("f.xls"));
        try (HSSFWorkbook book = new HSSFWorkbook(Files.newInputStream(dir.resolve("f.xls")))) {
            Sheet sheet = book.getSheet("Fundamentals");
            // Row 2 of the Fundamentals sheet holds CPS:MD:SFTPRO with a numeric count of 1.
            assertEquals("CPS:MD:SFTPRO", sheet.getRow(2).getCell(0).getStringCellValue());
            assertEquals(1.0, sheet.getRow(2).getCell(1).getNumericCellValue());
        }
    }

    @Test
    void verboseListensToEvents() {
        // -verbose prints each event by name: the count of values found for a variable, and the
        // path of the written file.
        String out = run(0, ENERGY + "|-verbose|-file|" + dir.resolve("v.csv"));
        assertTrue(out.contains("DATA_EXTRACTION_STATUS: Found 7 values (for BEAM.ENERGY)  in range"), out);
        assertTrue(out.contains("FILE_WRITTEN: " + dir.resolve("v.csv")), out);
    }

    @Test
    void optionErrors() {
        // Each bad invocation exits with 1. Unknown commands, missing options and unknown options
        // put the usage text right after the message.
        assertTrue(run(1, "XX").contains("Unknown command XX\nUsage:"));
        assertTrue(run(1, "DS|-variables|NO.SUCH|" + WINDOW).contains("No variable matches NO.SUCH"));
        assertTrue(run(1, "DS|" + WINDOW).contains("Missing option -variables\nUsage:"));
        assertTrue(run(1, ENERGY + "|-colour").contains("Unknown option -colour\nUsage:"));
    }
}
