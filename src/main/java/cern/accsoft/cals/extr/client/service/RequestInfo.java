/*
 * Immutable, serializable record of the caller's identity and data-location preference;
 * ServiceLocator attaches it to every remote call that a proxy makes.
 */
package cern.accsoft.cals.extr.client.service;

import cern.accsoft.cals.extr.domain.core.datasource.DataLocationPreferences;

import java.io.Serializable;

/** Who asks (application and client name) and where the data is to be read from. */
public class RequestInfo implements Serializable {
    private final String appName;
    private final String clientName;
    /**
     * The preference for where the server reads data from; it is only carried here, never read.
     */
    private final DataLocationPreferences prefs;

    public RequestInfo(String appName, String clientName, DataLocationPreferences prefs) {
        this.appName = appName;
        this.clientName = clientName;
        this.prefs = prefs;
    }

    public String getAppName() {
        return appName;
    }

    public String getClientName() {
        return clientName;
    }

    public DataLocationPreferences getPrefs() {
        return prefs;
    }
}
