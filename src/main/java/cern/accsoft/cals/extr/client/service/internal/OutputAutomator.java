package cern.accsoft.cals.extr.client.service.internal;

import cern.accsoft.cals.extr.client.commandline.CommandLineException;
import cern.accsoft.cals.extr.client.commandline.CommandMethod;
import cern.accsoft.cals.extr.client.commandline.FillDataFile;
import cern.accsoft.cals.extr.client.commandline.FundamentalFile;
import cern.accsoft.cals.extr.client.commandline.MultiColumnDataFile;
import cern.accsoft.cals.extr.client.commandline.OutputFileFormat;
import cern.accsoft.cals.extr.client.commandline.StatisticsFile;
import cern.accsoft.cals.extr.client.commandline.TimeseriesDataFile;
import cern.accsoft.cals.extr.client.config.ConfigProperties;
import cern.accsoft.cals.extr.client.service.LHCFillDataService;
import cern.accsoft.cals.extr.client.service.MetaDataService;
import cern.accsoft.cals.extr.client.service.RequestInfo;
import cern.accsoft.cals.extr.domain.core.constants.BeamModeValue;
import cern.accsoft.cals.extr.domain.core.constants.DerivationSelection;
import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeInterval;
import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeZone;
import cern.accsoft.cals.extr.domain.core.constants.TimescalingProperties;
import cern.accsoft.cals.extr.domain.core.filldata.BeamMode;
import cern.accsoft.cals.extr.domain.core.filldata.BeamModeSet;
import cern.accsoft.cals.extr.domain.core.filldata.LHCFill;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.metadata.VariableSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.MultiColumnTimeseriesDataSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSetMatrix;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.VariableStatisticsSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.filter.value.AbstractVariableValueFilterProperties;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.TimeseriesDataSetImpl;
import cern.accsoft.cals.extr.domain.exceptions.DataAccessException;
import cern.accsoft.cals.extr.domain.util.DateUtils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.JTable;

/**
 * This class runs the command-line extraction workflows (DS, FD, LD, statistics and fundamentals
 * export) and reports progress through property change events. The modes set on an instance stay
 * in effect across calls until they are cleared.
 */
public class OutputAutomator {

    public static final String FILE_WRITTEN = "FILE_WRITTEN";

    public static final String DATA_EXTRACTION_STATUS = "DATA_EXTRACTION_STATUS";

    public static final char TSV_DELIMITER = '\t';

    /**
     * The constructor without a derivation selection uses this value together with a null
     * derivation time.
     */
    private static final DerivationSelection DEFAULT_DERIVATION_SELECTION_TYPE = DerivationSelection.BEST_NOW;

    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    /**
     * Only the ConfigProperties constructor sets this formatter's zone. With the other
     * constructors, chunk file names use the JVM default zone. SimpleDateFormat is not
     * thread-safe, so one instance must not run DS from several threads at once.
     */
    private final DateFormat fileNameFormatter = new SimpleDateFormat("yyyyMMddHHmmss");

    private final InternalTimeseriesDataService timeseriesDataService;
    private final LoggingTimeZone timeZone;

    private boolean verbose = false;

    private boolean timeUnixFormat;
    private VariableSet fundamentals;
    private TimescalingProperties timescaleProperties;

    private Integer noOfIntervals;
    private LoggingTimeInterval timeIntervalType;

    private boolean getLastDataWhenNone;
    private LoggingTimeInterval lastDataSearchInterval;

    private boolean multiFileOutput = false;
    private boolean timescaling = false;
    private boolean fundamentalFiltered = false;
    private boolean alignLastDataWithStartTime = false;

    private Variable drivingVariable = null;
    private Timestamp drivingStartTimeCache;
    private Timestamp drivingEndTimeCache;
    private TimeseriesDataSet drivingDataSetCache;
    private boolean drivingDataSet = false;
    private Map<String, AbstractVariableValueFilterProperties<?>> variableValueFilterMap = null;

    private boolean stop = false;

    /**
     * The CSV delimiter is static, so setCSVDelimiter changes it for every OutputAutomator in the
     * JVM, not just one instance.
     */
    private static String CSVDelimiter = OutputFileFormat.CSV.getSeparator();

    public OutputAutomator(LoggingTimeZone timeZone, RequestInfo info, MetaDataService metaDataService,
            LHCFillDataService lhcFillService, DerivationSelection derivationSelection, Timestamp derivationTime) {
        this.timeZone = timeZone;
        this.timeseriesDataService = createServiceFor(derivationSelection, derivationTime, info, metaDataService,
                lhcFillService);
    }

    public OutputAutomator(LoggingTimeZone timeZone, RequestInfo info, MetaDataService metaDataService,
            LHCFillDataService lhcFillService) {
        // The derivation time passed on is always null.
        this(timeZone, info, metaDataService, lhcFillService, DEFAULT_DERIVATION_SELECTION_TYPE, null);
    }

    public OutputAutomator(ConfigProperties config, MetaDataService metaDataService, LHCFillDataService lhcFillService) {
        this.timeZone = config.getTimezone();
        // This is the only constructor that puts the file name formatter into the configured zone.
        this.fileNameFormatter.setTimeZone(this.timeZone.getTimeZone());
        RequestInfo info = new RequestInfo(config.getApplicationName(), config.getClientName(),
                config.getDatasourcePreferences());
        this.timeseriesDataService = createServiceFor(config.getCorrectionSelection(), config.getCorrectionTime(),
                info, metaDataService, lhcFillService);
    }

    /**
     * This builds a fresh service wired to the given metadata and fill services. Each
     * OutputAutomator owns its own service instance.
     */
    private InternalTimeseriesDataService createServiceFor(DerivationSelection selection, Timestamp correctionTime,
            RequestInfo info, MetaDataService metaDataService, LHCFillDataService lhcFillService) {
        InternalTimeseriesDataServiceImpl service = new InternalTimeseriesDataServiceImpl(selection, correctionTime,
                info);
        service.setMetaDataService(metaDataService);
        service.setFillService(lhcFillService);
        return service;
    }

    public void addListener(PropertyChangeListener listener) {
        this.pcs.addPropertyChangeListener(listener);
    }

    protected void removeListener(PropertyChangeListener listener) {
        this.pcs.removePropertyChangeListener(listener);
    }

    /**
     * alignLastDataWithStartTime is left unchanged here. It has no effect while
     * getLastDataWhenNone is false, and the next enable call overwrites it.
     */
    protected void disableGetLastDataWhenNone() {
        this.lastDataSearchInterval = null;
        this.getLastDataWhenNone = false;
    }

    /**
     * alignLastDataWithStartTime only affects the last-data-when-none modes. It moves a value
     * found before the window to the window start.
     */
    public void enableGetLastDataWhenNone(LoggingTimeInterval lastDataSearchInterval,
            final boolean alignLastDataWithStartTime) {
        this.lastDataSearchInterval = lastDataSearchInterval;
        this.getLastDataWhenNone = true;
        this.alignLastDataWithStartTime = alignLastDataWithStartTime;
    }

    public boolean dataSet(TimeseriesDataSetMatrix data, String fileName, OutputFileFormat output, boolean stdout,
            boolean showMetaData) throws DataAccessException {

        TimeseriesDataFile file = new TimeseriesDataFile(this.timeZone, showMetaData, this.timescaleProperties,
                this.fundamentalFiltered, this.timeUnixFormat);

        Variable variable = null;

        String[] varNames = data.getVariablesName();
        // Variables are written in the order the matrix returns their names.
        for (int i = 0; i < varNames.length; i++) {
            variable = data.getVariable(varNames[i]);
            file.addVariableData(variable, data.getTimeSeriesDataSet(varNames[i]));
        }

        // This overload returns write's result and fires no FILE_WRITTEN event. Callers must react
        // to the returned flag themselves.
        return file.write(fileName, output, stdout);
    }

    /*
     * WRITE STATISTIC DATA
     */
    public void writeStatistics(VariableStatisticsSet data, String fileName, OutputFileFormat output, boolean stdout,
            ArrayList<Boolean> displayedColumns) throws DataAccessException {
        StatisticsFile file = new StatisticsFile(this.timeZone);

        for (int i = 0; i < data.size(); i++) {
            file.addStatistics(data.getVariableStatistics(i));
        }
        file.addColumnDisplay(displayedColumns);
        file.write(fileName, output, stdout);
        // The old value is always null, so PropertyChangeSupport delivers every call, even for a
        // repeated file name. This event fires whatever the write did, unlike the DS, FD and LD
        // paths, which check write's result.
        this.pcs.firePropertyChange(FILE_WRITTEN, null, fileName);
    }

    /*
     * WRITE STATISTIC DATA TO EXCEL
     */
    public void writeStatisticsExcel(VariableStatisticsSet data, String fileName, String sheetName,
            OutputFileFormat output, boolean stdout, ArrayList<Boolean> displayedColumns) throws DataAccessException {
        StatisticsFile file = new StatisticsFile(this.timeZone);

        for (int i = 0; i < data.size(); i++) {
            file.addStatistics(data.getVariableStatistics(i));
        }
        file.addColumnDisplay(displayedColumns);
        file.writeExcel(fileName, sheetName);
        this.pcs.firePropertyChange(FILE_WRITTEN, null, fileName);
    }

    /*
     * WRITE FUNDAMENTAL DATA
     */

    public void writeFundamental(String fileName, JTable table, String type, OutputFileFormat output, boolean stdout)
            throws DataAccessException {
        FundamentalFile file = new FundamentalFile(table, type, this.timeZone);
        file.write(fileName, output, stdout);
        this.pcs.firePropertyChange(FILE_WRITTEN, null, fileName);
    }

    /*
     * WRITE FUNDAMENTAL DATA TO EXCEL
     */
    public void writeFundamentalExcel(String fileName, JTable table, String type, String sheetName,
            OutputFileFormat output, boolean stdout) throws DataAccessException {
        FundamentalFile file = new FundamentalFile(table, type, this.timeZone);
        file.writeExcel(fileName, sheetName);
        this.pcs.firePropertyChange(FILE_WRITTEN, null, fileName);
    }

    public void DS(VariableSet variables, LHCFill fill, BeamModeValue beamModeValue1, String beamModeOccurence1,
            BeamModeValue beamModeValue2, String beamModeOccurence2, Boolean groupByTimestamp, String fileName,
            OutputFileFormat output, Boolean stdout, Boolean showMetaData) throws DataAccessException,
            CommandLineException {

        /* Determine fill time interval */
        Timestamp startTime = null;
        Timestamp endTime = null;

        if (beamModeValue1 == null) {
            startTime = fill.getStartTime();
        } else {
            BeamModeSet beamModes = fill.getBeamModes(beamModeValue1);

            if (beamModes.size() == 0) {
                throw new CommandLineException(CommandMethod.DS, "There is no " + beamModeValue1
                        + " for fill number " + fill.getFillNumber(), false);
            } else if (beamModes.size() > 1) {
                BeamMode beamMode = null;
                // When the beam mode occurs more than once, the occurrence string must be
                // non-null. An empty string is rejected with a message asking for it.
                if (beamModeOccurence1.equals("")) {

                    throw new CommandLineException(CommandMethod.DS,
                            "The occurence must be specified for Beam Mode 1 because it appears " + beamModes.size()
                                    + " times", true);
                }

                // "L" or "LAST", in any case, selects the last occurrence. Any other text must
                // parse as a 1-based number.
                if (!beamModeOccurence1.toUpperCase().equals("L") && !beamModeOccurence1.toUpperCase().equals("LAST")) {
                    int bmi = 0;

                    try {
                        bmi = Integer.parseInt(beamModeOccurence1);
                    } catch (NumberFormatException e) {
                        throw new CommandLineException(CommandMethod.DS,
                                "The occurence must be within {1,2,3..,L} ", true);
                    }

                    // Zero and negative numbers are rejected the same way as non-numeric text.
                    // Numbers above the count get a separate message that states how many
                    // occurrences exist.
                    if (bmi <= 0) {
                        throw new CommandLineException(CommandMethod.DS,
                                "The occurence must be within {1,2,3..,L} ", true);
                    } else if (bmi > beamModes.size()) {
                        throw new CommandLineException(CommandMethod.DS, "Occurence " + beamModeOccurence1
                                + " does not exist. There is only " + beamModes.size() + " occurences", false);
                    }

                    // The user's occurrence is 1-based and the set is indexed from 0. Occurrence 1
                    // reads index 0, and occurrence 3 of 3 reads index 2.
                    beamMode = beamModes.getBeamMode(bmi - 1);
                } else {
                    // The loop walks the whole set, so beamMode ends up holding the last element
                    // in iteration order.
                    Iterator<BeamMode> bmIt = beamModes.iterator();
                    while (bmIt.hasNext()) {
                        beamMode = bmIt.next();
                    }
                }

                if (beamMode != null) {
                    // The window starts at the start of the chosen occurrence of Beam Mode 1. The
                    // end is taken below from the end of the chosen occurrence of Beam Mode 2.
                    startTime = beamMode.getStartTime();
                } else {
                    startTime = fill.getStartTime();
                }
            }

            // With a single occurrence, the occurrence string is ignored and never parsed.
            if (beamModes.size() == 1) {
                BeamMode beamMode = beamModes.iterator().next();
                startTime = beamMode.getStartTime();
            }
        }

        if (beamModeValue2 == null) {
            endTime = fill.getEndTime();
        } else {
            BeamModeSet beamModes = fill.getBeamModes(beamModeValue2);

            if (beamModes.size() == 0) {
                throw new CommandLineException(CommandMethod.DS, "There is no " + beamModeValue2
                        + " for fill number " + fill.getFillNumber(), false);
            } else if (beamModes.size() > 1) {
                BeamMode beamMode = null;
                // The same occurrence rules as for Beam Mode 1 apply here, but they select an end
                // time instead of a start time.
                if (beamModeOccurence2.equals("")) {
                    throw new CommandLineException(CommandMethod.DS,
                            "The occurence must be specified for Beam Mode 2 because it appears " + beamModes.size()
                                    + " times", true);
                }

                if (!beamModeOccurence2.toUpperCase().equals("L") && !beamModeOccurence2.toUpperCase().equals("LAST")) {
                    int bmi = 0;

                    try {
                        bmi = Integer.parseInt(beamModeOccurence2);
                    } catch (NumberFormatException e) {
                        throw new CommandLineException(CommandMethod.DS,
                                "The occurence must be within {1,2,3..,L} ", true);
                    }

                    if (bmi <= 0) {
                        throw new CommandLineException(CommandMethod.DS,
                                "The occurence must be within {1,2,3..,L} ", true);
                    } else if (bmi > beamModes.size()) {
                        throw new CommandLineException(CommandMethod.DS, "Occurence " + beamModeOccurence2
                                + " does not exist. There is only " + beamModes.size() + " occurences", false);
                    }

                    beamMode = beamModes.getBeamMode(bmi - 1);
                } else {
                    Iterator<BeamMode> bmIt = beamModes.iterator();
                    while (bmIt.hasNext()) {
                        beamMode = bmIt.next();
                    }
                }

                if (beamMode != null) {
                    // A beam mode that has not ended yet may give a null end time. That case is
                    // handled below like an ongoing fill.
                    endTime = beamMode.getEndTime();
                } else {
                    endTime = fill.getEndTime();
                }

            }

            if (beamModes.size() == 1) {
                BeamMode beamMode = beamModes.iterator().next();
                endTime = beamMode.getEndTime();
            }
        }

        if (this.verbose) {
            System.out.println("Time Window: " + DateUtils.formatTimestamp(startTime, this.timeZone) + " -> "
                    + DateUtils.formatTimestamp(endTime, this.timeZone));
        }

        /* Scenario for ongoing fill (still in progress) */
        if (endTime == null) {
            // A fill or beam mode without an end time is still in progress. The window then ends
            // one second before now.
            DS(variables, startTime, new Timestamp(System.currentTimeMillis() - LoggingTimeInterval.SECOND.getTimeMs()),
                    groupByTimestamp, fileName, output, stdout, showMetaData);
        } else {
            DS(variables, startTime, endTime, groupByTimestamp, fileName, output, stdout, showMetaData);
        }
    }

    public void DS(VariableSet variables, Timestamp startTime, Timestamp endTime, Boolean groupByTimestamp,
            String fileName, OutputFileFormat output, Boolean stdout, Boolean showMetaData) throws DataAccessException {

        // The stop flag is reset here so that a cancel() from an earlier run does not end this run
        // after its first chunk.
        this.stop = false;

        if (this.multiFileOutput) {
            Timestamp st = new Timestamp(startTime.getTime());
            Timestamp et = null;
            String fn = null;
            do {
                // Each chunk spans noOfIntervals whole intervals and ends one millisecond before
                // the next chunk starts, so the bounds are inclusive. For example, 2 intervals of
                // 3,600,000 ms starting at st=0 give et=7,199,999, and the next chunk starts at
                // 7,200,000. noOfIntervals and timeIntervalType are non-null here because
                // multiFileOutput is only true after setMultiFileOptions accepted both.
                et = new Timestamp(st.getTime() + (this.noOfIntervals * this.timeIntervalType.getTimeMs()) - 1);

                // The last chunk is clamped to endTime. The equality test also covers a chunk
                // ending exactly one millisecond before endTime, which avoids a final chunk of a
                // single millisecond. With endTime=7,200,000 and et=7,199,999, et becomes
                // 7,200,000 and the loop stops.
                if (et.after(endTime) || et.getTime() == (endTime.getTime() - 1)) {
                    et = endTime;
                }

                if (output != null) {
                    // Each chunk file gets the base name, then "_", then the chunk start in
                    // yyyyMMddHHmmss, then the zone symbol, then the extension again. Only the
                    // extension at the end of the name is removed. When output is null, fn stays
                    // null and the chunk goes to stdout only.
                    fn = fileName.replaceAll(Pattern.quote(output.getExtension()) + "$", "") + "_"
                            + this.fileNameFormatter.format(st) + this.timeZone.getSymbol() + output.getExtension();
                }

                printInfoOutput(fn, output, stdout);

                writeDataSet(variables, st, et, groupByTimestamp, fn, output, stdout, showMetaData);

                // The next chunk starts one millisecond after this one ended, so consecutive
                // chunks neither overlap nor leave gaps. st is a private copy of startTime, so
                // moving it does not change the caller's Timestamp.
                st.setTime(et.getTime() + 1);
            } while ((et.before(endTime)) && (!this.stop));
        } else {
            printInfoOutput(fileName, output, stdout);

            writeDataSet(variables, startTime, endTime, groupByTimestamp, fileName, output, stdout, showMetaData);
        }
    }

    /*
     * FD Method: Workflow for extraction of Fill Data
     */
    public void FD(LHCFill lhcFill, String fileNameFullPath, OutputFileFormat fileFormat, Boolean stdout,
            Boolean showMetaData) throws DataAccessException, CommandLineException {

        /* Check that the fill is set */
        if (lhcFill == null) {
            // FD needs a fill. A null fill is rejected before anything is printed or written.
            throw new CommandLineException(CommandMethod.FD, "The fill is not set properly", true);
        }

        printInfoOutput(fileNameFullPath, fileFormat, stdout);

        FillDataFile file = new FillDataFile(this.timeZone);
        file.setFill(lhcFill);
        // FILE_WRITTEN is only fired when write reports success.
        if (file.write(fileNameFullPath, fileFormat, stdout)) {
            this.pcs.firePropertyChange(FILE_WRITTEN, null, fileNameFullPath);
        }
    }

    /*
     * Output method for last value search: 'LD' Method.
     */
    public void LD(VariableSet variables, Timestamp time, LoggingTimeInterval searchInterval, String fileName,
            OutputFileFormat output, Boolean stdout, Boolean showMetaData) throws DataAccessException {

        printInfoOutput(fileName, output, stdout);

        /* Create data file object */
        TimeseriesDataFile file = new TimeseriesDataFile(this.timeZone, showMetaData.booleanValue(), null, false,
                this.timeUnixFormat);

        for (Variable variable : variables) {
            TimeseriesDataSetImpl dataSet = new TimeseriesDataSetImpl();

            dataSet.setVariableName(variable.getVariableName());

            /* Create object from search */
            /* Check case when none of the parameters are set */
            if (((time == null) && (searchInterval == null))) {
                // Exactly one of these four branches runs for each variable, depending on which of
                // time and searchInterval are set. Missing values fall back to now or to the default
                // interval.
                dataSet.addTimeSeriesData(this.timeseriesDataService.getLastDataPriorToNowWithinDefaultInterval(variable));
            }

            /* Check case when one parameters is set: time */
            if (((time != null) && (searchInterval == null))) {
                dataSet.addTimeSeriesData(this.timeseriesDataService.getLastDataPriorToTimestampWithinDefaultInterval(
                        variable, time));
            }

            /* Check case when one parameters is set: interval */
            if (((time == null) && (searchInterval != null))) {
                dataSet.addTimeSeriesData(this.timeseriesDataService.getLastDataPriorToNowWithinUserInterval(variable,
                        searchInterval));
            }

            /* Check case when all parameters are set */
            if (((time != null) && (searchInterval != null))) {
                dataSet.addTimeSeriesData(this.timeseriesDataService.getLastDataPriorToTimestampWithinUserInterval(
                        variable, time, searchInterval));
            }

            // Data only goes into the file object when an output format was given. Console
            // printing happens when there is no format or when stdout is requested, so both can
            // happen.
            if (output != null) {
                file.addVariableData(variable, dataSet);
            }

            if ((output == null) || (stdout)) {
                /*
                 * Print the last data found within the specified time frame
                 */
                boolean hasValues = false;
                // The data set can hold a null entry when nothing was found, so it only counts as
                // having values if at least one entry is non-null.
                for (TimeseriesData ds : dataSet) {
                    if (ds != null) {
                        hasValues = true;
                        break;
                    }
                }

                if (hasValues) {
                    dataSet.print(this.timeZone);
                } else {
                    System.out.println("There were no values found in specified range");
                }
            }
        }

        // write is called even when output is null. Its return value alone decides whether
        // FILE_WRITTEN is fired.
        if (file.write(fileName, output, stdout)) {
            this.pcs.firePropertyChange(FILE_WRITTEN, null, fileName);
        }
    }

    /**
     * This method writes the data sets. This is the main workflow that is to be executed when the user runs with the
     * 'DS' command.
     * 
     * Different cases of data retrieval are implemented.
     * 
     * @param variables The {@link VariableSet} of variables that are to be written into the output destinations.
     * @param startTime The start time of the time interval for which data should be written.
     * @param endTime The end time of the time interval for which data should be written.
     * @param groupByTimestamp A flag that indicates if the data should be grouped by timestamp.
     * @param fileName The file name of the output file.
     * @param output The output file format of the output file.
     * @param stdout A flag that indicates if the data should also be written to the terminal (stdout).
     * @param showMetaData A flag that indicates if the meta data should be written.
     * @throws DataAccessException if an error occurs in the underlying data source.
     */
    private void
            writeDataSet(VariableSet variables, Timestamp startTime, Timestamp endTime, boolean groupByTimestamp,
                    String fileName, OutputFileFormat output, boolean stdout, boolean showMetaData)
                    throws DataAccessException {

        boolean wroteData = false;

        // Only one extraction mode applies, in this order: timescaling, driving variable, last
        // data when none, value filtering, plain. If several are configured, the earlier one wins
        // and the later settings are ignored.
        if (isTimescaling()) {
            if (groupByTimestamp) {
                wroteData =
                        dataSetTimescaledGroupedByTimestamp(variables, startTime, endTime, fileName, output, stdout,
                                showMetaData);
            } else {
                wroteData = dataSetTimescaled(variables, startTime, endTime, fileName, output, stdout, showMetaData);
            }
        } else if (isDrivingDataSet()) {
            // A driving data set cannot be combined with fundamentals filtering. The request is
            // rejected before any data is fetched.
            if (this.fundamentalFiltered) {
                throw new DataAccessException(
                        10,
                        "Current Functionality does not allow to filter fundamentals when using a driving data set. Action: Remove fundamentals filtering or cancel data alignment to driving variable");
            }

            if (groupByTimestamp) {
                wroteData =
                        dataSetDrivingGroupedByTimestamp(variables, startTime, endTime, fileName, output, stdout,
                                showMetaData);
            } else {
                wroteData = dataSetDriving(variables, startTime, endTime, fileName, output, stdout, showMetaData);
            }
        } else if (isGetLastDataWhenNone()) {
            if (groupByTimestamp) {
                wroteData =
                        dataSetLastWhenNoneGroupByTimestamp(variables, startTime, endTime, fileName, output, stdout,
                                showMetaData);
            } else {
                wroteData = dataSetLastWhenNone(variables, startTime, endTime, fileName, output, stdout, showMetaData);
            }
        } else if (isValueFiltered()) {
            if (this.fundamentalFiltered) {
                // Fundamentals are passed explicitly here, so value filtering picks the overloads
                // that also take fundamentals. When fundamentals filtering is off, the value-only
                // overloads are used.
                if (groupByTimestamp) {
                    wroteData =
                            dataSetValueFilteredGroupByTimestamp(variables, startTime, endTime, fileName, output,
                                    stdout, showMetaData, this.fundamentals);
                } else {
                    wroteData =
                            dataSetValueFiltered(variables, startTime, endTime, fileName, output, stdout, showMetaData,
                                    this.fundamentals);
                }
            } else if (groupByTimestamp) {
                wroteData =
                        dataSetValueFilteredGroupByTimestamp(variables, startTime, endTime, fileName, output, stdout,
                                showMetaData);
            } else {
                wroteData =
                        dataSetValueFiltered(variables, startTime, endTime, fileName, output, stdout, showMetaData);
            }

        } else {
            if (groupByTimestamp) {
                wroteData =
                        dataSetGroupByTimestamp(variables, startTime, endTime, fileName, output, stdout, showMetaData);
            } else {
                wroteData = dataSet(variables, startTime, endTime, fileName, output, stdout, showMetaData);
            }

        }

        // FILE_WRITTEN is only fired when the selected mode reports that it actually wrote data.
        // In multi-file mode it fires once per chunk with that chunk's name.
        if (wroteData) {
            this.pcs.firePropertyChange(FILE_WRITTEN, null, fileName);
        }
    }

    /**
     * This method extracts the data from the time series data service and writes the timescaled data into the
     * specified output file. The values for the time scaling properties should be set for the {@link OutputAutomator}
     * object before the call of this method. The data of all variables are grouped by timestamp.
     * 
     * @param variables The {@link VariableSet} of variables that are to be written into the output destinations.
     * @param startTime The start time of the time interval for which data should be written.
     * @param endTime The end time of the time interval for which data should be written.
     * @param fileName The file name of the output file.
     * @param output The output file format of the output file.
     * @param stdout A flag that indicates if the data should also be written to the terminal (stdout).
     * @return true if the data was written to the output file, false if not
     * @throws DataAccessException if an error occurs in the underlying data source.
     */
    private boolean dataSetTimescaledGroupedByTimestamp(VariableSet variables, Timestamp startTime, Timestamp endTime,
            String fileName, OutputFileFormat output, boolean stdout, boolean showMetaData) throws DataAccessException {

        MultiColumnDataFile file = new MultiColumnDataFile(this.timeZone, showMetaData, this.timescaleProperties,
                this.fundamentalFiltered, this.timeUnixFormat);

        MultiColumnTimeseriesDataSet dataSet = null;
        // Timescaled extraction switches to the fundamentals-filtered query only when a non-empty
        // fundamentals set is configured.
        if (!this.fundamentalFiltered) {
            dataSet =
                    this.timeseriesDataService.getMultiColumnDataInFixedIntervals(variables, startTime, endTime,
                            this.timescaleProperties);
        } else {
            dataSet =
                    this.timeseriesDataService.getMultiColumnDataInFixedIntervalsFilteredByFundamentals(variables,
                            startTime, endTime, this.timescaleProperties, getFundamentalFilters());
        }
        fireDataFoundEvent(variables, startTime, endTime, file, dataSet);

        file.setVariablesData(variables, dataSet);
        return file.write(fileName, output, stdout);
    }

    /**
     * This method extracts the data from the time series data service and writes the timescaled data into the
     * specified output file, one data set per variable. The values for the time scaling properties should be set for
     * the {@link OutputAutomator} object before the call of this method.
     * 
     * @param variables The {@link VariableSet} of variables that are to be written into the output destinations.
     * @param startTime The start time of the time interval for which data should be written.
     * @param endTime The end time of the time interval for which data should be written.
     * @param fileName The file name of the output file.
     * @param output The output file format of the output file.
     * @param stdout A flag that indicates if the data should also be written to the terminal (stdout).
     * @return true if the data was written to the output file, false if not
     * @throws DataAccessException if an error occurs in the underlying data source.
     */
    private boolean dataSetTimescaled(VariableSet variables, Timestamp startTime, Timestamp endTime, String fileName,
            OutputFileFormat output, boolean stdout, boolean showMetaData) throws DataAccessException {

        TimeseriesDataFile file = new TimeseriesDataFile(this.timeZone, showMetaData, this.timescaleProperties,
                this.fundamentalFiltered, this.timeUnixFormat);

        TimeseriesDataSet dataSet = null;
        for (Variable variable : variables) {

            if (!this.fundamentalFiltered) {
                dataSet =
                        this.timeseriesDataService.getDataInFixedIntervals(variable, startTime, endTime,
                                this.timescaleProperties);
            } else {
                dataSet =
                        this.timeseriesDataService.getDataInFixedIntervalsFilteredByFundamentals(variable, startTime,
                                endTime, this.timescaleProperties, getFundamentalFilters());
            }

            fireDataFoundEvent(startTime, endTime, file, dataSet, variable);

            file.addVariableData(variable, dataSet);
        }

        return file.write(fileName, output, stdout);
    }

    /**
     * This method writes the data of the given {@link VariableSet} aligned to the timestamps of the driving variable
     * within the interval [startTime, endTime]. The data of all variables are grouped into one multi-column data set.
     * 
     * @param variables the {@link VariableSet} containing the {@link Variable} objects for which the data shall be
     *            written.
     * @param startTime The start time of the interval for which the data shall be written.
     * @param endTime The end time of the interval for which the data shall be written.
     * @param fileName The name of the file to which the data shall be written.
     * @param output the {@link OutputFileFormat} of the file to which the data shall be written.
     * @param stdout defines if the data shall be written to the command line (stdout)
     * @return true if the data was written, false if not
     * @throws DataAccessException if an error occurred when retrieving the data from the underlying data source.
     */
    private boolean dataSetDrivingGroupedByTimestamp(VariableSet variables, Timestamp startTime, Timestamp endTime,
            String fileName, OutputFileFormat output, boolean stdout, boolean showMetaData) throws DataAccessException {

        MultiColumnDataFile file = new MultiColumnDataFile(this.timeZone, showMetaData, this.timescaleProperties,
                this.fundamentalFiltered, this.timeUnixFormat);

        MultiColumnTimeseriesDataSet dataSet = null;

        /*
         * Reuse the driving variable data if they were already retrieved for the same time window. Otherwise, query
         * them and store the result in the cache.
         */
        if (this.drivingDataSetCache == null
                || !this.drivingDataSetCache.getVariableName().equals(this.drivingVariable.getVariableName())
                || !this.drivingStartTimeCache.equals(startTime) || !this.drivingEndTimeCache.equals(endTime)) {

            this.drivingStartTimeCache = startTime;
            this.drivingEndTimeCache = endTime;
            this.drivingDataSetCache =
                    this.timeseriesDataService.getDataInTimeWindow(this.drivingVariable, startTime, endTime);
        }

        // All variables, including the driving one, are aligned to the cached driving timestamps
        // in one multi-column query.
        dataSet = this.timeseriesDataService.getMultiColumnDataAlignedToTimestamps(variables, this.drivingDataSetCache);
        fireDataFoundEvent(variables, startTime, endTime, file, dataSet);

        file.setVariablesData(variables, dataSet);
        return file.write(fileName, output, stdout);
    }

    /**
     * This method writes the data of the given {@link VariableSet} aligned to the timestamps of the driving variable
     * within the interval [startTime, endTime]. The data are written as a separate data set for each variable.
     * 
     * @param variables the {@link VariableSet} containing the {@link Variable} objects for which the data shall be
     *            written.
     * @param startTime The start time of the interval for which the data shall be written.
     * @param endTime The end time of the interval for which the data shall be written.
     * @param fileName The name of the file to which the data shall be written.
     * @param output the {@link OutputFileFormat} of the file to which the data shall be written.
     * @param stdout defines if the data shall be written to the command line (stdout)
     * @return true if the data was written, false if not
     * @throws DataAccessException if an error occurred when retrieving the data from the underlying data source.
     */
    private boolean dataSetDriving(VariableSet variables, Timestamp startTime, Timestamp endTime, String fileName,
            OutputFileFormat output, boolean stdout, boolean showMetaData) throws DataAccessException {

        TimeseriesDataFile file = new TimeseriesDataFile(this.timeZone, showMetaData, this.timescaleProperties,
                this.fundamentalFiltered, this.timeUnixFormat);

        TimeseriesDataSet dataSet = null;
        for (Variable variable : variables) {

            /*
             * Reuse the driving variable data if they were already retrieved for the same time window. Otherwise,
             * query them and store the result in the cache.
             */
            if (this.drivingDataSetCache == null
                    || !this.drivingDataSetCache.getVariableName().equals(this.drivingVariable.getVariableName())
                    || !this.drivingStartTimeCache.equals(startTime) || !this.drivingEndTimeCache.equals(endTime)) {

                this.drivingStartTimeCache = startTime;
                this.drivingEndTimeCache = endTime;
                this.drivingDataSetCache =
                        this.timeseriesDataService.getDataInTimeWindow(this.drivingVariable, startTime, endTime);
            }

            // The driving variable is written from the cached set directly, not aligned to its own
            // timestamps.
            if (this.drivingVariable.getVariableName().equals(variable.getVariableName())) {
                dataSet = this.drivingDataSetCache;
            } else {
                dataSet = this.timeseriesDataService.getDataAlignedToTimestamps(variable, this.drivingDataSetCache);
            }

            fireDataFoundEvent(startTime, endTime, file, dataSet, variable);

            file.addVariableData(variable, dataSet);
        }

        return file.write(fileName, output, stdout);

    }

    /**
     * This method writes a data set for the given {@link VariableSet} variables grouped by timestamp. If a variable has
     * no data in the interval [startTime, endTime], its last data prior to the interval within the last data search
     * interval are used.
     * 
     * @param variables the {@link VariableSet} for which the data shall be retrieved.
     * @param startTime a {@link Timestamp} with the begin of the extraction time interval.
     * @param endTime a {@link Timestamp} with the end of the extraction time interval.
     * @param fileName name of the file to write the data to.
     * @param output the {@link OutputFileFormat} of the output file.
     * @return true if data was written succesfully, false if not.
     * @throws DataAccessException if an error occurs in the underlying data source.
     */
    private boolean dataSetLastWhenNoneGroupByTimestamp(VariableSet variables, Timestamp startTime, Timestamp endTime,
            String fileName, OutputFileFormat output, boolean stdout, boolean showMetaData) throws DataAccessException {

        MultiColumnDataFile file = new MultiColumnDataFile(this.timeZone, showMetaData, null, false, this.timeUnixFormat);

        MultiColumnTimeseriesDataSet dataSet = null;
        // The grouped last-data query handles alignment to startTime itself through the passed
        // flag, unlike the per-variable variant below.
        if (!this.fundamentalFiltered) {
            dataSet =
                    this.timeseriesDataService.getMultiColumnDataInTimeWindowOrLastDataPriorToWindowWithinUserInterval(
                            variables, startTime, endTime, this.lastDataSearchInterval,
                            this.alignLastDataWithStartTime);
        } else {
            dataSet =
                    this.timeseriesDataService
                            .getMultiColumnDataInTimeWindowOrLastDataPriorToWindowWithinUserIntervalFilteredByFundamentals(
                                    variables, startTime, endTime, this.lastDataSearchInterval,
                                    this.alignLastDataWithStartTime, getFundamentalFilters());
        }
        fireDataFoundEvent(variables, startTime, endTime, file, dataSet);

        file.setVariablesData(variables, dataSet);
        return file.write(fileName, output, stdout);
    }

    /**
     * This method writes a data set for each variable of the given {@link VariableSet}. If a variable has no data in
     * the interval [startTime, endTime], its last data prior to the interval within the last data search interval are
     * used.
     * 
     * @param variables the {@link VariableSet} for which the data shall be retrieved.
     * @param startTime a {@link Timestamp} with the begin of the extraction time interval.
     * @param endTime a {@link Timestamp} with the end of the extraction time interval.
     * @param fileName name of the file to write the data to.
     * @param output the {@link OutputFileFormat} of the output file.
     * @return true if data was written succesfully, false if not.
     * @throws DataAccessException if an error occurs in the underlying data source.
     */
    private boolean dataSetLastWhenNone(VariableSet variables, Timestamp startTime, Timestamp endTime, String fileName,
            OutputFileFormat output, boolean stdout, boolean showMetaData) throws DataAccessException {

        TimeseriesDataFile file = new TimeseriesDataFile(this.timeZone, showMetaData, this.timescaleProperties,
                this.fundamentalFiltered, this.timeUnixFormat);

        TimeseriesDataSet dataSet = null;
        for (Variable variable : variables) {
            if (!this.fundamentalFiltered) {
                dataSet =
                        this.timeseriesDataService.getDataInTimeWindowOrLastDataPriorToWindowWithinUserInterval(
                                variable, startTime, endTime, this.lastDataSearchInterval);
            } else {
                dataSet =
                        this.timeseriesDataService
                                .getDataInTimeWindowOrLastDataPriorToWindowWithinUserIntervalFilteredByFundamentals(
                                        variable, startTime, endTime, this.lastDataSearchInterval,
                                        getFundamentalFilters());
            }

            // check whether we have to align the timestamp of the value with the
            // startTime that has been provided, or not?
            if (this.alignLastDataWithStartTime && dataSet.size() == 1) {
                Timestamp stamp = dataSet.getTimeSeriesData(0).getStamp();
                if (stamp.before(startTime)) {
                    // This mutates the Timestamp held in the returned data set, so the shifted
                    // stamp is what gets written and counted.
                    stamp.setTime(startTime.getTime());
                }
            }

            fireDataFoundEvent(startTime, endTime, file, dataSet, variable);

            file.addVariableData(variable, dataSet);
        }

        return file.write(fileName, output, stdout);
    }

    /**
     * This method writes a data set for the given {@link VariableSet} variables grouped by timestamp, filtered by the
     * given fundamentals and by the variable value filters.
     * 
     * @param variables the {@link VariableSet} for which the data shall be retrieved.
     * @param startTime a {@link Timestamp} with the begin of the extraction time interval.
     * @param endTime a {@link Timestamp} with the end of the extraction time interval.
     * @param fileName name of the file to write the data to.
     * @param fundamentals the fundamentals used for filtering.
     * @return true if data was written succesfully, false if not.
     * @throws DataAccessException if an error occurs in the underlying data source.
     */
    private boolean dataSetValueFilteredGroupByTimestamp(VariableSet variables, Timestamp startTime, Timestamp endTime,
            String fileName, OutputFileFormat output, boolean stdout, boolean showMetaData, VariableSet fundamentals)
            throws DataAccessException {

        MultiColumnDataFile file = new MultiColumnDataFile(this.timeZone, showMetaData, null, false, this.timeUnixFormat);

        MultiColumnTimeseriesDataSet dataSet =
                this.timeseriesDataService
                        .getMultiColumnDataInTimeWindowFilteredByFundamentalsAndValues(variables, startTime, endTime,
                                this.variableValueFilterMap, fundamentals);

        fireDataFoundEvent(variables, startTime, endTime, file, dataSet);

        file.setVariablesData(variables, dataSet);
        return file.write(fileName, output, stdout);
    }

    /**
     * This method writes a data set for the given {@link VariableSet} variables grouped by timestamp, optionally
     * filtered by the fundamentals.
     * 
     * @param variables the {@link VariableSet} for which the data shall be retrieved.
     * @param startTime a {@link Timestamp} with the begin of the extraction time interval.
     * @param endTime a {@link Timestamp} with the end of the extraction time interval.
     * @param fileName name of the file to write the data to.
     * @return true if data was written succesfully, false if not.
     * @throws DataAccessException if an error occurs in the underlying data source.
     */
    private boolean dataSetGroupByTimestamp(VariableSet variables, Timestamp startTime, Timestamp endTime,
            String fileName, OutputFileFormat output, boolean stdout, boolean showMetaData) throws DataAccessException {

        MultiColumnDataFile file = new MultiColumnDataFile(this.timeZone, showMetaData, null, false, this.timeUnixFormat);

        MultiColumnTimeseriesDataSet dataSet = null;
        if (!this.fundamentalFiltered) {
            dataSet = this.timeseriesDataService.getMultiColumnDataInTimeWindow(variables, startTime, endTime);
        } else {
            dataSet =
                    this.timeseriesDataService.getMultiColumnDataInTimeWindowFilteredByFundamentals(variables,
                            startTime, endTime, this.fundamentals);
        }
        fireDataFoundEvent(variables, startTime, endTime, file, dataSet);

        file.setVariablesData(variables, dataSet);
        return file.write(fileName, output, stdout);
    }

    /**
     * This method writes a data set for each variable of the given {@link VariableSet}, optionally filtered by the
     * fundamentals.
     * 
     * @param variables the {@link VariableSet} for which the data shall be retrieved.
     * @param startTime a {@link Timestamp} with the begin of the extraction time interval.
     * @param endTime a {@link Timestamp} with the end of the extraction time interval.
     * @param fileName name of the file to write the data to.
     * @param output the {@link OutputFileFormat} of the output file.
     * @return true if data was written succesfully, false if not.
     * @throws DataAccessException if an error occurs in the underlying data source.
     */
    private boolean dataSet(VariableSet variables, Timestamp startTime, Timestamp endTime, String fileName,
            OutputFileFormat output, boolean stdout, boolean showMetaData) throws DataAccessException {

        TimeseriesDataFile file = new TimeseriesDataFile(this.timeZone, showMetaData, null, false, this.timeUnixFormat);

        TimeseriesDataSet dataSet = null;
        for (Variable variable : variables) {
            if (!this.fundamentalFiltered) {
                dataSet = this.timeseriesDataService.getDataInTimeWindow(variable, startTime, endTime);
            } else {
                dataSet =
                        this.timeseriesDataService.getDataInTimeWindowFilteredByFundamentals(variable, startTime,
                                endTime, getFundamentalFilters());
            }

            fireDataFoundEvent(startTime, endTime, file, dataSet, variable);

            file.addVariableData(variable, dataSet);
        }

        return file.write(fileName, output, stdout);

    }

    /**
     * This method writes a data set for each variable of the given {@link VariableSet}, filtered by the value filter
     * of the variable.
     * 
     * @param variables the {@link VariableSet} for which the data shall be retrieved.
     * @param startTime a {@link Timestamp} with the begin of the extraction time interval.
     * @param endTime a {@link Timestamp} with the end of the extraction time interval.
     * @param fileName name of the file to write the data to.
     * @return true if data was written succesfully, false if not.
     * @throws DataAccessException if an error occurs in the underlying data source.
     */
    private boolean dataSetValueFiltered(VariableSet variables, Timestamp startTime, Timestamp endTime,
            String fileName, OutputFileFormat output, boolean stdout, boolean showMetaData)
            throws DataAccessException {

        TimeseriesDataFile file = new TimeseriesDataFile(this.timeZone, showMetaData, null, true, this.timeUnixFormat);

        TimeseriesDataSet dataSet = null;
        for (Variable variable : variables) {

            dataSet =
                    this.timeseriesDataService.getDataInTimeWindowFilteredByValues(variable, startTime, endTime,
                            this.variableValueFilterMap.get(variable.getVariableName()));

            fireDataFoundEvent(startTime, endTime, file, dataSet, variable);

            file.addVariableData(variable, dataSet);
        }

        return file.write(fileName, output, stdout);
    }

    /**
     * This method writes a data set for each variable of the given {@link VariableSet}, filtered by the given
     * fundamentals and by the value filter of the variable.
     * 
     * @param variables the {@link VariableSet} for which the data shall be retrieved.
     * @param startTime a {@link Timestamp} with the begin of the extraction time interval.
     * @param endTime a {@link Timestamp} with the end of the extraction time interval.
     * @param fileName name of the file to write the data to.
     * @param fundamentals the fundamentals used for filtering.
     * @return true if data was written succesfully, false if not.
     * @throws DataAccessException if an error occurs in the underlying data source.
     */
    private boolean dataSetValueFiltered(VariableSet variables, Timestamp startTime, Timestamp endTime,
            String fileName, OutputFileFormat output, boolean stdout, boolean showMetaData, VariableSet fundamentals)
            throws DataAccessException {

        TimeseriesDataFile file = new TimeseriesDataFile(this.timeZone, showMetaData, null, true, this.timeUnixFormat);

        TimeseriesDataSet dataSet = null;
        for (Variable variable : variables) {

            dataSet =
                    this.timeseriesDataService.getDataInTimeWindowFilteredByFundamentalsAndValues(variable, startTime,
                            endTime, fundamentals, this.variableValueFilterMap.get(variable.getVariableName()));

            fireDataFoundEvent(startTime, endTime, file, dataSet, variable);

            file.addVariableData(variable, dataSet);
        }

        return file.write(fileName, output, stdout);
    }

    /**
     * This method writes a data set for the given {@link VariableSet} variables grouped by timestamp and filtered by
     * the variable value filters.
     * 
     * @param variables the {@link VariableSet} for which the data shall be retrieved.
     * @param startTime a {@link Timestamp} with the begin of the extraction time interval.
     * @param endTime a {@link Timestamp} with the end of the extraction time interval.
     * @param fileName name of the file to write the data to.
     * @return true if data was written succesfully, false if not.
     * @throws DataAccessException if an error occurs in the underlying data source.
     */
    private boolean dataSetValueFilteredGroupByTimestamp(VariableSet variables, Timestamp startTime, Timestamp endTime,
            String fileName, OutputFileFormat output, boolean stdout, boolean showMetaData)
            throws DataAccessException {

        MultiColumnDataFile file = new MultiColumnDataFile(this.timeZone, showMetaData, null, false, this.timeUnixFormat);

        MultiColumnTimeseriesDataSet dataSet =
                this.timeseriesDataService.getMultiColumnDataFilteredByValues(variables, startTime, endTime,
                        this.variableValueFilterMap);

        fireDataFoundEvent(variables, startTime, endTime, file, dataSet);

        file.setVariablesData(variables, dataSet);
        return file.write(fileName, output, stdout);
    }

    /**
     * This clears both the set and the flag, so filtered modes fall back to their unfiltered
     * queries.
     */
    protected void clearFundamentalFilters() {
        this.fundamentals = null;
        this.fundamentalFiltered = false;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    /**
     * After this, DS writes the whole window to a single file.
     */
    public void clearMultiFileOptions() {
        this.noOfIntervals = null;
        this.timeIntervalType = null;
        this.multiFileOutput = false;
    }

    /**
     * Clearing both fields turns timescaling off. Later modes in writeDataSet then become
     * reachable again.
     */
    protected void clearTimescalingOptions() {
        this.timescaleProperties = null;
        this.timescaling = false;
    }

    /**
     * The cached driving data is kept, but only reused if the same variable and window are
     * requested again.
     */
    protected void clearDrivingVariable() {
        this.drivingVariable = null;
        this.drivingDataSet = false;
    }

    /**
     * The flag is only read by the multi-file loop in DS, so single-file and other extractions are
     * not interrupted.
     */
    public void cancel() {
        this.stop = true;
    }

    /**
     * This method fires a data found event. The event contains a status String which notifies the user about the
     * found values for a variable within a given time range [startTime-endTime].
     * 
     * @param startTime the start time of the time range in which the data were retrieved
     * @param endTime the end time of the time range in which the data were retrieved
     * @param file a {@link TimeseriesDataFile} object which contains the addition description within the status string
     * @param dataSet a {@link TimeseriesDataSet} containing the found values for a variable
     * @param variable the {@link Variable} for which the event is fired
     */
    private void fireDataFoundEvent(Timestamp startTime, Timestamp endTime, TimeseriesDataFile file,
            TimeseriesDataSet dataSet, Variable variable) {
        // The status text includes the value count and the zone after each bound. A null data set
        // is reported as 0 values instead of failing.
        this.pcs.firePropertyChange(
                DATA_EXTRACTION_STATUS,
                null,
                "Found " + (dataSet != null ? dataSet.size() : 0) + " values (for " + variable.getVariableName()
                        + ") " + file.getAdditionalDescription() + " in range "
                        + DateUtils.formatTimestamp(startTime, this.timeZone) + this.timeZone + " to "
                        + DateUtils.formatTimestamp(endTime, this.timeZone) + this.timeZone);

    }

    /**
     * This method fires a data found event. The event contains a status String which notifies the user about the
     * found values for a set of variables within a given time range [startTime-endTime].
     * 
     * @param variables the {@link VariableSet} for which the event is fired
     * @param startTime the start time of the time range in which the data were retrieved
     * @param endTime the end time of the time range in which the data were retrieved
     * @param file a {@link MultiColumnDataFile} object which contains the addition description within the status
     *            string
     * @param dataSet a {@link MultiColumnTimeseriesDataSet} containing the found values
     */
    private void fireDataFoundEvent(VariableSet variables, Timestamp startTime, Timestamp endTime,
            MultiColumnDataFile file, MultiColumnTimeseriesDataSet dataSet) {
        // In the multi-column variant the count is the size of the combined data set, and the
        // variables are reported by number, not by name.
        this.pcs.firePropertyChange(
                DATA_EXTRACTION_STATUS,
                null,
                "Found " + (dataSet != null ? dataSet.size() : 0) + " values (for " + variables.size() + " variables) "
                        + file.getAdditionalDescription() + " in range "
                        + DateUtils.formatTimestamp(startTime, this.timeZone) + this.timeZone + " to "
                        + DateUtils.formatTimestamp(endTime, this.timeZone) + this.timeZone);
    }

    /**
     * This method prints out the result output information in verbose mode. Depending on the results written to a
     * file and/or to command line, a different information message will be printed.
     * 
     * @param fileNameFullPath the full path of the output file
     * @param fileFormat the {@link OutputFileFormat} for the output file
     * @param stdout to indicate if the output will be printed to STDOUT
     */
    private void printInfoOutput(String fileNameFullPath, OutputFileFormat fileFormat, boolean stdout) {

        // The file message is only printed when both a name and a format are given. Otherwise the
        // output is reported as STDOUT only.
        if ((fileNameFullPath != null) && (fileFormat != null)) {
            if (this.verbose) {
                System.out.println("\nResult output: File:" + fileNameFullPath + (stdout ? ", STDOUT\n" : "\n"));
            }
        } else {
            if (this.verbose) {
                System.out.println("\nResult output: STDOUT\n");
            }
        }
    }

    private boolean isGetLastDataWhenNone() {
        return this.getLastDataWhenNone;
    }

    private boolean isTimescaling() {
        return this.timescaling;
    }

    private boolean isDrivingDataSet() {
        return this.drivingDataSet;
    }

    private boolean isValueFiltered() {
        // Value filtering is on whenever a map is set, even an empty one. Only setting it to null
        // turns it off.
        return this.variableValueFilterMap != null;
    }

    private VariableSet getFundamentalFilters() {
        return this.fundamentals;
    }

    /**
     * Setting a driving variable turns driving mode on. Clearing it requires clearDrivingVariable.
     */
    public void setDrivingVariable(Variable drivingVariable) {
        this.drivingVariable = drivingVariable;
        this.drivingDataSet = true;
    }

    public void setFundamentalFilters(final VariableSet fundamentals) {
        this.fundamentals = fundamentals;
        // An empty fundamentals set counts as no filtering, so the extraction runs unfiltered
        // while the empty set is still stored.
        this.fundamentalFiltered = (fundamentals != null && fundamentals.size() > 0);
    }

    public void setMultiFileOptions(Integer noOfIntervals, LoggingTimeInterval timeIntervalType) {
        this.noOfIntervals = noOfIntervals;
        this.timeIntervalType = timeIntervalType;
        // If timeIntervalType is non-null, noOfIntervals must be non-null, or unboxing it throws
        // NullPointerException. A null type skips the unboxing, and a count of zero or less turns
        // multi-file output off.
        this.multiFileOutput = (timeIntervalType != null) && (noOfIntervals.intValue() > 0);
    }

    public void setTimescalingProperties(TimescalingProperties timescaleProperties) {
        this.timescaleProperties = timescaleProperties;
        this.timescaling = timescaleProperties != null;
    }

    public void setTimeUnixFormat(boolean value) {
        this.timeUnixFormat = value;
    }

    public void setVariableValueFilterMap(
            Map<String, AbstractVariableValueFilterProperties<?>> variableValueFilterMap) {
        this.variableValueFilterMap = variableValueFilterMap;
    }

    public static void setCSVDelimiter(String delimiter) {
        OutputAutomator.CSVDelimiter = delimiter;
    }

    public static String getCSVDelimiter() {
        return OutputAutomator.CSVDelimiter;
    }
}
