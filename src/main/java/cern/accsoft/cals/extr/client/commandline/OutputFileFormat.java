/*
 * Names the output formats, each with a default separator and a file extension. ExtractionProgram
 * uses CSV's separator as the default delimiter and picks a format from -format or from the file
 * name's extension.
 */
package cern.accsoft.cals.extr.client.commandline;

/** The output formats; the writers read the CSV separator from OutputAutomator when they write. */
public enum OutputFileFormat {
    /**
     * XLS has an empty separator because its cells go into a sheet, not a delimited line.
     */
    CSV(",", ".csv"), TSV("\t", ".tsv"), XLS("", ".xls");

    private final String separator;
    private final String extension;

    OutputFileFormat(String separator, String extension) {
        this.separator = separator;
        this.extension = extension;
    }

    public String getSeparator() {
        return separator;
    }

    public String getExtension() {
        return extension;
    }
}
