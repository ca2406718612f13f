/*
 * Carries a command-line error message together with the command it concerns, which is null before
 * a command is known, and whether the usage text should be printed after it.
 */
package cern.accsoft.cals.extr.client.commandline;

public class CommandLineException extends Exception {
    private final CommandMethod method;
    private final boolean showUsage;

    public CommandLineException(CommandMethod method, String message, boolean showUsage) {
        super(message);
        this.method = method;
        this.showUsage = showUsage;
    }

    public CommandMethod getMethod() {
        return method;
    }

    public boolean isShowUsage() {
        return showUsage;
    }
}
