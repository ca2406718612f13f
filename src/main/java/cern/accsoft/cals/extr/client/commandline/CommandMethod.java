/*
 * Lists the program's commands, each holding its option synopsis. ExtractionProgram parses the
 * command name with valueOf and prints getUsage when an error asks for usage. It also splits that
 * same usage text into the set of option names a command accepts, so the synopsis here is what
 * option parsing checks against.
 */
package cern.accsoft.cals.extr.client.commandline;

/** The commands of the extraction program, each with the options it takes. */
public enum CommandMethod {
    DS("-variables NAME|PATTERN.. (-window START END | -fill N [-beamModes MODE1 [MODE2]] [-occurrences 1|2..|L "
            + "[1|2..|L]]) [-group] [-scale SUM|AVG|MIN|MAX|COUNT SIZE UNIT] [-chunks N UNIT] [-driving NAME] "
            + "[-lastWhenNone UNIT [align]] [-fundamentals PATTERN] [-filter NAME>=VALUE..]"),
    FD("-fill N"),
    LD("-variables NAME|PATTERN.. [-time TIME] [-interval UNIT]"),
    /** Statistics export. */
    STATS("-variables NAME|PATTERN.. -window START END [-columns VARIABLE COUNT MIN MAX AVG STD FIRST LAST]"),
    /** Fundamentals export. */
    FUND("-fundamentals PATTERN -window START END");

    private final String options;

    CommandMethod(String options) {
        this.options = options;
    }

    /**
     * Appends the output options every command shares, so parseOptions accepts -file, -format,
     * -stdout and the rest for all commands, not only those in the command's own synopsis.
     */
    public String getUsage() {
        return name() + " " + options
                + " [-file NAME] [-format CSV|TSV|XLS] [-stdout] [-metadata] [-unixTime] [-delimiter D] [-verbose]";
    }
}
