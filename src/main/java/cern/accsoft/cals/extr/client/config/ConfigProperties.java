/*
 * Loads the settings file once in the constructor and serves it through getters. The time zone and
 * correction time are parsed at load, so a bad value in either fails construction. The
 * application, client, data location and correction selection are read on each call, so they fail
 * only when asked for.
 */
package cern.accsoft.cals.extr.client.config;

import cern.accsoft.cals.extr.domain.core.constants.DerivationSelection;
import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeZone;
import cern.accsoft.cals.extr.domain.core.datasource.DataLocationPreferences;
import cern.accsoft.cals.extr.domain.util.DateUtils;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Properties;

/**
 * The command-line program's settings, read from a properties file: application.name, client.name,
 * data.location (a DataLocationPreferences), time.zone (UTC_TIME or LOCAL_TIME), correction.selection (a
 * DerivationSelection) and the optional correction.time (yyyy-MM-dd HH:mm:ss.SSS in time.zone).
 */
public class ConfigProperties {
    private final Properties properties = new Properties();
    private final LoggingTimeZone timezone;
    private final Timestamp correctionTime;

    public ConfigProperties(String fileName) throws IOException, ParseException {
        try (Reader reader = new FileReader(fileName)) {
            properties.load(reader);
        }
        // valueOf needs the exact constant name, so a value like "UTC" throws
        // IllegalArgumentException. A missing key defaults to UTC_TIME.
        timezone = LoggingTimeZone.valueOf(properties.getProperty("time.zone", "UTC_TIME"));
        String time = properties.getProperty("correction.time", "");
        // Parsed in the zone read just above, so these two steps must stay in this order. An
        // absent or empty value gives null.
        correctionTime = time.isEmpty() ? null : DateUtils.parseTimestamp(time, timezone);
    }

    public LoggingTimeZone getTimezone() {
        return timezone;
    }

    public String getApplicationName() {
        // Returns null when the key is absent, since no default is given.
        return properties.getProperty("application.name");
    }

    public String getClientName() {
        return properties.getProperty("client.name");
    }

    public DataLocationPreferences getDatasourcePreferences() {
        // Without a data.location key the preference is LDB_PRO.
        return DataLocationPreferences.valueOf(properties.getProperty("data.location", "LDB_PRO"));
    }

    public DerivationSelection getCorrectionSelection() {
        return DerivationSelection.valueOf(properties.getProperty("correction.selection", "BEST_NOW"));
    }

    public Timestamp getCorrectionTime() {
        return correctionTime;
    }
}
