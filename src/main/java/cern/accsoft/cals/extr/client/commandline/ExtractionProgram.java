/*
 * Runs one extraction command from command-line arguments. run checks for a config file and a
 * command name, parseOptions groups the remaining arguments by option, and execute fetches the
 * services, configures an OutputAutomator and hands it the command's data. Options live in a map
 * from option name to the values that followed it; value, optional, variables, time, fill and
 * beamMode read from it by position. Every user error becomes a CommandLineException, which run
 * turns into a message, optional usage text and exit code 1. execute must follow parseOptions, and
 * it sets metaDataService before variables can use it.
 */
package cern.accsoft.cals.extr.client.commandline;

import cern.accsoft.cals.extr.client.config.ConfigProperties;
import cern.accsoft.cals.extr.client.service.LHCFillDataService;
import cern.accsoft.cals.extr.client.service.MetaDataService;
import cern.accsoft.cals.extr.client.service.RequestInfo;
import cern.accsoft.cals.extr.client.service.TimeseriesDataService;
import cern.accsoft.cals.extr.client.service.internal.OutputAutomator;
import cern.accsoft.cals.extr.client.service.internal.ServiceBuilder;
import cern.accsoft.cals.extr.client.service.internal.ServiceLocator;
import cern.accsoft.cals.extr.domain.core.constants.BeamModeValue;
import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeInterval;
import cern.accsoft.cals.extr.domain.core.constants.ScaleAlgorithm;
import cern.accsoft.cals.extr.domain.core.constants.TimescalingProperties;
import cern.accsoft.cals.extr.domain.core.constants.VariableDataType;
import cern.accsoft.cals.extr.domain.core.filldata.LHCFill;
import cern.accsoft.cals.extr.domain.core.metadata.VariableSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.VariableStatistics;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.VariableStatisticsSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.filter.value.AbstractVariableValueFilterProperties;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.filter.value.NumericValueFilterProperties;
import cern.accsoft.cals.extr.domain.util.DateUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;

/**
 * The command-line extraction program: {@code ExtractionProgram <config file> <command> [options]}, see
 * {@link CommandMethod} for the commands and their options.
 */
public final class ExtractionProgram {
    private static final String USAGE = "Usage: ExtractionProgram <config file> DS|FD|LD|STATS|FUND [options]\n"
            + "Times: yyyy-MM-dd HH:mm:ss.SSS in the configured zone; UNIT: SECOND|MINUTE|HOUR|DAY|WEEK|MONTH|YEAR";
    private static final List<String> STATISTICS_COLUMNS = List.of("VARIABLE", "COUNT", "MIN", "MAX", "AVG", "STD",
            "FIRST", "LAST");

    private final ConfigProperties config;
    private final CommandMethod method;
    /**
     * Each option name maps to the values that followed it, up to the next option. A repeated
     * option replaces its earlier values, and a flag such as -group maps to an empty list.
     */
    private final Map<String, List<String>> options = new HashMap<>();
    /**
     * Set at the start of execute; variables queries it, so it is null until then.
     */
    private MetaDataService metaDataService;

    private ExtractionProgram(ConfigProperties config, CommandMethod method) {
        this.config = config;
        this.method = method;
    }

    public static void main(String[] args) {
        // The exit code from run reaches the shell: 0 on success, 1 on any reported error.
        System.exit(run(args));
    }

    /** Runs one command and returns the exit code: 0 on success, 1 on an error (its message printed). */
    public static int run(String[] args) {
        try {
            if (args.length < 2) {
                // The method is null because no command is known yet, so only the general usage is
                // printed.
                throw new CommandLineException(null, "A configuration file and a command are required", true);
            }
            CommandMethod method;
            try {
                // Enum valueOf wants the exact constant name, so "ds" is reported as an unknown
                // command.
                method = CommandMethod.valueOf(args[1]);
            } catch (IllegalArgumentException e) {
                throw new CommandLineException(null, "Unknown command " + args[1], true);
            }
            // ConfigProperties can throw IOException or ParseException; these land in the generic
            // catch below and are printed without usage.
            ExtractionProgram program = new ExtractionProgram(new ConfigProperties(args[0]), method);
            // Drops the config file and the command name, leaving only options and their values.
            program.parseOptions(Arrays.copyOfRange(args, 2, args.length));
            program.execute();
            return 0;
        } catch (CommandLineException e) {
            System.err.println(e.getMessage());
            if (e.isShowUsage()) {
                System.err.println(USAGE + (e.getMethod() == null ? "" : "\n" + e.getMethod().getUsage()));
            }
        } catch (Exception e) {
            System.err.println("Error: " + e.getMessage());
        }
        return 1;
    }

    private void parseOptions(String[] args) throws CommandLineException {
        // Splitting the usage on runs of characters that are neither '-' nor word characters gives
        // tokens such as "-variables" and "NAME". Only tokens shaped like options are ever looked
        // up, so the accepted options are exactly those in the usage. For example, FD accepts
        // -fill plus the shared output options.
        List<String> known = Arrays.asList(method.getUsage().split("[^-\\w]+"));
        List<String> values = null;
        for (String arg : args) {
            // Only a dash followed by letters starts a new option. "-5" does not match, so
            // negative numbers are taken as values of the current option.
            if (arg.matches("-[a-zA-Z]+")) {
                if (!known.contains(arg)) {
                    throw new CommandLineException(method, "Unknown option " + arg, true);
                }
                values = new ArrayList<>();
                options.put(arg, values);
            } else if (values == null) {
                // A value given before any option has nothing to belong to.
                throw new CommandLineException(method, "Unexpected argument " + arg, true);
            } else {
                values.add(arg);
            }
        }
    }

    private void execute() throws Exception {
        RequestInfo info = new RequestInfo(config.getApplicationName(), config.getClientName(),
                config.getDatasourcePreferences());
        metaDataService = ServiceLocator.getService(MetaDataService.class, info);
        LHCFillDataService fillService = ServiceLocator.getService(LHCFillDataService.class, info);
        OutputAutomator automator = new OutputAutomator(config, metaDataService, fillService);
        // In verbose mode each property change the automator reports is printed as "name: new
        // value".
        if (options.containsKey("-verbose")) {
            automator.setVerbose(true);
            automator.addListener(e -> System.out.println(e.getPropertyName() + ": " + e.getNewValue()));
        }
        automator.setTimeUnixFormat(options.containsKey("-unixTime"));
        // The CSV delimiter is static on OutputAutomator, so it applies to every writer in this
        // process. Without -delimiter it is reset to CSV's ",".
        OutputAutomator.setCSVDelimiter(options.containsKey("-delimiter") ? value("-delimiter", 0)
                : OutputFileFormat.CSV.getSeparator());
        String file = options.containsKey("-file") ? value("-file", 0) : null;
        // Without -format, the extension of -file decides: "out.csv" gives "CSV". A name with no
        // dot gives lastIndexOf -1, so substring(0) upper-cases the whole name, which valueOf then
        // rejects. With neither option the format stays null.
        String format = options.containsKey("-format") ? value("-format", 0)
                : file == null ? null : file.substring(file.lastIndexOf('.') + 1).toUpperCase();
        OutputFileFormat output = format == null ? null : OutputFileFormat.valueOf(format);
        boolean stdout = options.containsKey("-stdout");
        boolean metaData = options.containsKey("-metadata");
        switch (method) {
        case DS:
            configureDS(automator);
            // -fill selects a fill-based extraction. Otherwise -window is required, and if it is
            // absent, value reports it as a missing option.
            if (options.containsKey("-fill")) {
                LHCFill fill = fill(fillService);
                if (fill == null) {
                    // Usage is not shown because the arguments were well formed; only the fill
                    // lookup came back empty.
                    throw new CommandLineException(method, "There is no fill " + value("-fill", 0), false);
                }
                // Beam modes and occurrences pair by position: the first mode goes with the first
                // occurrence value, the second with the second. Missing entries become a null mode
                // and an empty string.
                automator.DS(variables("-variables"), fill, beamMode(0), optional("-occurrences", 0, ""),
                        beamMode(1), optional("-occurrences", 1, ""), options.containsKey("-group"), file, output,
                        stdout, metaData);
            } else {
                automator.DS(variables("-variables"), time("-window", 0), time("-window", 1),
                        options.containsKey("-group"), file, output, stdout, metaData);
            }
            break;
        case FD:
            automator.FD(fill(fillService), file, output, stdout, metaData);
            break;
        case LD:
            // -time and -interval are both optional and are passed as null when absent.
            automator.LD(variables("-variables"), options.containsKey("-time") ? time("-time", 0) : null,
                    options.containsKey("-interval") ? LoggingTimeInterval.valueOf(value("-interval", 0)) : null,
                    file, output, stdout, metaData);
            break;
        case STATS:
            // STATS reads statistics from a timeseries service built with the config's correction
            // settings.
            VariableStatisticsSet statistics = timeseriesService(info).getVariableStatisticsOverMultipleVariablesInTimeWindow(
                    variables("-variables"), time("-window", 0), time("-window", 1));
            ArrayList<Boolean> columns = null;
            if (options.containsKey("-columns")) {
                // Builds one flag per STATISTICS_COLUMNS entry, in that order, true when the name
                // was listed. For example, "-columns VARIABLE MAX" gives
                // true,false,false,true,false,false,false,false. Names match case-sensitively, and
                // unlisted or unknown names have no effect. The order matches StatisticsFile's
                // header columns.
                columns = new ArrayList<>();
                for (String column : STATISTICS_COLUMNS) {
                    columns.add(options.get("-columns").contains(column));
                }
            }
            // XLS goes through a separate writer that also takes a sheet name.
            if (output == OutputFileFormat.XLS) {
                automator.writeStatisticsExcel(statistics, file, "Statistics", output, stdout, columns);
            } else {
                automator.writeStatistics(statistics, file, output, stdout, columns);
            }
            break;
        // The remaining command is FUND.
        default:
            VariableSet fundamentals = variables("-fundamentals");
            // Pattern matches can include other variable types; only FUNDAMENTAL ones are kept, so
            // the set may end up empty without an error.
            fundamentals.removeIf(v -> v.getVariableDataType() != VariableDataType.FUNDAMENTAL);
            VariableStatisticsSet events = timeseriesService(info).getVariableStatisticsOverMultipleVariablesInTimeWindow(
                    fundamentals, time("-window", 0), time("-window", 1));
            // Builds one table row per fundamental: its name, value count, and min and max stamps,
            // which serve as the First and Last columns.
            Object[][] rows = new Object[events.size()][];
            for (int i = 0; i < rows.length; i++) {
                VariableStatistics s = events.getVariableStatistics(i);
                rows[i] = new Object[] { s.getVariableName(), s.getValueCount(), s.getMinStamp(), s.getMaxStamp() };
            }
            JTable table = new JTable(rows, new Object[] { "Fundamental", "Count", "First", "Last" });
            // The title names only the first -fundamentals pattern, even when several were given.
            String type = "Fundamentals like " + value("-fundamentals", 0);
            if (output == OutputFileFormat.XLS) {
                automator.writeFundamentalExcel(file, table, type, "Fundamentals", output, stdout);
            } else {
                automator.writeFundamental(file, table, type, output, stdout);
            }
        }
    }

    /**
     * Applies the DS-only options to the automator before the extraction call. Each option is
     * independent, and an absent one leaves that automator setting unchanged.
     */
    private void configureDS(OutputAutomator automator) throws CommandLineException {
        if (options.containsKey("-scale")) {
            // "-scale AVG 10 MINUTE" gives algorithm AVG, size 10 and interval MINUTE. A
            // non-numeric size throws NumberFormatException, which run reports.
            automator.setTimescalingProperties(TimescalingProperties.getTimeScaleProperties(
                    ScaleAlgorithm.valueOf(value("-scale", 0)), Integer.parseInt(value("-scale", 1)),
                    LoggingTimeInterval.valueOf(value("-scale", 2))));
        }
        if (options.containsKey("-chunks")) {
            automator.setMultiFileOptions(Integer.valueOf(value("-chunks", 0)),
                    LoggingTimeInterval.valueOf(value("-chunks", 1)));
        }
        if (options.containsKey("-driving")) {
            // Only the first variable matched by the driving pattern is used.
            automator.setDrivingVariable(variables("-driving").get(0));
        }
        if (options.containsKey("-lastWhenNone")) {
            automator.enableGetLastDataWhenNone(LoggingTimeInterval.valueOf(value("-lastWhenNone", 0)),
                    "align".equals(optional("-lastWhenNone", 1, "")));
        }
        if (options.containsKey("-fundamentals")) {
            automator.setFundamentalFilters(variables("-fundamentals"));
        }
        if (options.containsKey("-filter")) {
            // A LinkedHashMap keeps the filters in command-line order. A repeated variable name
            // keeps its first position but takes the last filter.
            Map<String, AbstractVariableValueFilterProperties<?>> filters = new LinkedHashMap<>();
            for (String filter : options.get("-filter")) {
                // Takes the first entry of OPERATORS, in that list's order, that occurs anywhere
                // in the text. A filter containing none of them is rejected with usage.
                String operator = NumericValueFilterProperties.OPERATORS.stream().filter(filter::contains)
                        .findFirst().orElseThrow(() -> new CommandLineException(method, "Bad filter " + filter, true));
                // When ">=" is the operator found, "I_MEAS>=450" splits at index 6 into the name
                // "I_MEAS" and the value 450.0.
                int at = filter.indexOf(operator);
                filters.put(filter.substring(0, at),
                        new NumericValueFilterProperties(operator, Double.parseDouble(filter.substring(at + operator.length()))));
            }
            automator.setVariableValueFilterMap(filters);
        }
    }

    private TimeseriesDataService timeseriesService(RequestInfo info) {
        // Builds a fresh service on each call; STATS and FUND each call this once.
        return new ServiceBuilder(info).createTimeseriesService(config.getCorrectionSelection(),
                config.getCorrectionTime());
    }

    /**
     * Returns a required positional value. A missing option and a too-short value list both become
     * usage errors, with different messages.
     */
    private String value(String option, int index) throws CommandLineException {
        String value = optional(option, index, null);
        if (value == null) {
            throw new CommandLineException(method, "Option " + option + " needs more values", true);
        }
        return value;
    }

    /**
     * With a non-null fallback, a missing option or a short value list returns the fallback. With
     * a null fallback, a missing option throws, while a present option that lacks the index
     * returns null for value to report.
     */
    private String optional(String option, int index, String otherwise) throws CommandLineException {
        List<String> values = options.get(option);
        if (values == null && otherwise == null) {
            throw new CommandLineException(method, "Missing option " + option, true);
        }
        return values != null && index < values.size() ? values.get(index) : otherwise;
    }

    private VariableSet variables(String option) throws CommandLineException {
        VariableSet variables = new VariableSet();
        value(option, 0); // a missing or empty option is an error
        // Matches from every pattern are merged into one set. One pattern matching nothing aborts
        // the command, even if the other patterns matched.
        for (String pattern : options.get(option)) {
            VariableSet found = metaDataService.getVariablesWithNameLikePattern(pattern);
            if (found.isEmpty()) {
                throw new CommandLineException(method, "No variable matches " + pattern, false);
            }
            variables.addAll(found);
        }
        return variables;
    }

    private Timestamp time(String option, int index) throws Exception {
        // Parses the option's time in the zone set in the configuration file.
        return DateUtils.parseTimestamp(value(option, index), config.getTimezone());
    }

    private LHCFill fill(LHCFillDataService fillService) throws CommandLineException {
        // DS treats a null result here as meaning there is no such fill.
        return fillService.getLHCFillAndBeamModesByFillNumber(Integer.parseInt(value("-fill", 0)));
    }

    private BeamModeValue beamMode(int index) throws CommandLineException {
        // With -beamModes absent or too short, the mode is null. For example, "-beamModes X" gives
        // X at index 0 and null at index 1.
        String mode = optional("-beamModes", index, "");
        try {
            return mode.isEmpty() ? null : BeamModeValue.valueOf(mode);
        } catch (IllegalArgumentException e) {
            throw new CommandLineException(method, "Unknown beam mode " + mode, true);
        }
    }
}
