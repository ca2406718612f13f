/*
 * Where the server should read data from; carried in RequestInfo.
 */
package cern.accsoft.cals.extr.domain.core.datasource;

public enum DataLocationPreferences {
    MDB_PRO, LDB_PRO, MDB_AND_LDB_PRO
}
