package cern.accsoft.cals.extr.client.commandline;

public enum CommandMethod {
    DS, FD, LD
}
