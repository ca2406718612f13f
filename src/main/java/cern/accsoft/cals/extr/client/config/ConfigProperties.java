package cern.accsoft.cals.extr.client.config;

import cern.accsoft.cals.extr.domain.core.constants.DerivationSelection;
import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeZone;
import cern.accsoft.cals.extr.domain.core.datasource.DataLocationPreferences;

import java.sql.Timestamp;

// SKELETON: to be completed by the command-line issue
public class ConfigProperties {
    public LoggingTimeZone getTimezone() {
        return LoggingTimeZone.UTC_TIME;
    }

    public String getApplicationName() {
        return null;
    }

    public String getClientName() {
        return null;
    }

    public DataLocationPreferences getDatasourcePreferences() {
        return DataLocationPreferences.LDB_PRO;
    }

    public DerivationSelection getCorrectionSelection() {
        return DerivationSelection.BEST_NOW;
    }

    public Timestamp getCorrectionTime() {
        return null;
    }
}
