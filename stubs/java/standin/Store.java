// Stand-in for the logging server: the in-memory store, loaded from the data file at start.
package standin;

import cern.accsoft.cals.extr.domain.core.constants.BeamModeValue;
import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeInterval;
import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeZone;
import cern.accsoft.cals.extr.domain.core.constants.VariableDataType;
import cern.accsoft.cals.extr.domain.core.filldata.BeamMode;
import cern.accsoft.cals.extr.domain.core.filldata.LHCFill;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.metadata.VariableList;
import cern.accsoft.cals.extr.domain.core.metadata.VariableSet;
import cern.accsoft.cals.extr.domain.core.snapshot.PriorTime;
import cern.accsoft.cals.extr.domain.core.snapshot.Snapshot;
import cern.accsoft.cals.extr.domain.core.snapshot.SnapshotProperties;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.NumericDoubleData;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.VectorNumericData;
import cern.accsoft.cals.extr.domain.exceptions.DataAccessException;
import cern.accsoft.cals.extr.domain.util.DateUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

final class Store {
    static final long DAY = LoggingTimeInterval.DAY.getTimeMs();
    private static final List<String> KINDS = List.of("VARIABLE", "VALUE", "DERIVATION", "FILL", "BEAMMODE", "GROUP",
            "VARIABLELIST", "SNAPSHOT");

    /** One logged value; loggedAt is null when the record gives none. */
    static final class Value {
        final Timestamp loggedAt;
        final TimeseriesData data;
        final int numbers;

        Value(Timestamp loggedAt, TimeseriesData data, int numbers) {
            this.loggedAt = loggedAt;
            this.data = data;
            this.numbers = numbers;
        }
    }

    /** VARIABLE records by name. */
    final Map<String, String[]> variables = new TreeMap<>();
    /** Values by variable, in stamp order, then in logging order. */
    final Map<String, List<Value>> values = new HashMap<>();
    final Map<Integer, LHCFill> fills = new HashMap<>();
    final Map<Long, VariableList> lists = new TreeMap<>();
    final Map<Long, Set<String>> readGroups = new HashMap<>();
    final Map<String, Set<String>> groupsOfUser = new HashMap<>();
    final List<Snapshot> snapshots = new ArrayList<>();
    private final List<String[]> derivations = new ArrayList<>();

    static Store load(String dataFile) throws IOException {
        List<String[]> records = new ArrayList<>();
        for (String line : Files.readAllLines(Path.of(dataFile))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                records.add(line.split(";", -1));
            }
        }
        Store store = new Store();
        try {
            for (String kind : KINDS) {
                for (String[] r : records) {
                    if (r[0].equals(kind)) {
                        store.add(r);
                    }
                }
            }
        } catch (ParseException e) {
            throw new IOException("Bad time in " + dataFile + ": " + e.getMessage(), e);
        }
        store.values.values().forEach(list -> list.sort(Comparator.comparing((Value v) -> v.data.getStamp())
                .thenComparing(v -> v.loggedAt, Comparator.nullsFirst(Comparator.naturalOrder()))));
        store.derivations.sort(Comparator.comparing(r -> r[4]));
        return store;
    }

    private void add(String[] r) throws ParseException {
        switch (r[0]) {
        case "VARIABLE":
            variables.put(r[1], r);
            break;
        case "VALUE":
            addValue(r);
            break;
        case "DERIVATION":
            derivations.add(r);
            break;
        case "FILL":
            fills.put(Integer.valueOf(r[1]), new LHCFill(Integer.parseInt(r[1]), time(r[2]), time(r[3])));
            break;
        case "BEAMMODE":
            fills.get(Integer.valueOf(r[1])).getBeamModes()
                    .add(new BeamMode(BeamModeValue.valueOf(r[2]), time(r[3]), time(r[4])));
            break;
        case "GROUP":
            groupsOfUser.computeIfAbsent(r[2], u -> new HashSet<>()).add(r[1]);
            break;
        case "VARIABLELIST":
            VariableList list = new VariableList(r[2], r[3], r[4], Boolean.parseBoolean(r[5]));
            list.setVariableListId(Long.parseLong(r[1]));
            list.getVariables().addAll(variables(r[7]));
            lists.put(list.getVariableListId(), list);
            readGroups.put(list.getVariableListId(), new HashSet<>(Arrays.asList(split(r[6]))));
            break;
        default:
            addSnapshot(r);
        }
    }

    private void addValue(String[] r) throws ParseException {
        Timestamp stamp = time(r[2]);
        Timestamp loggedAt = r.length > 4 ? time(r[4]) : null;
        TimeseriesData data;
        int numbers;
        if (type(r[1]) == VariableDataType.VECTOR_NUMERIC) {
            double[] elements = r[3].isBlank() ? null
                    : Arrays.stream(r[3].trim().split("\\s+")).mapToDouble(Double::parseDouble).toArray();
            data = new VectorNumericData(stamp, elements);
            numbers = elements == null ? 0 : elements.length;
        } else {
            data = new NumericDoubleData(stamp, r[3].isBlank() ? null : Double.valueOf(r[3]));
            numbers = r[3].isBlank() ? 0 : 1;
        }
        values.computeIfAbsent(r[1], n -> new ArrayList<>()).add(new Value(loggedAt, data, numbers));
    }

    private void addSnapshot(String[] r) throws ParseException {
        Snapshot snapshot = new Snapshot(r[1], r[2], Boolean.parseBoolean(r[3]));
        SnapshotProperties properties = new SnapshotProperties();
        properties.setSelectedVariables(variables(r[4]));
        if (r[5].equals("WINDOW")) {
            properties.setTimeWindow(time(r[6]), time(r[7]));
        } else if (r[5].equals("PRIOR")) {
            properties.setTimeBefore(Integer.parseInt(r[7]), LoggingTimeInterval.valueOf(r[8]), PriorTime.valueOf(r[6]));
        } else {
            properties.setFillNumber(Integer.valueOf(r[6]));
        }
        snapshot.setProperties(properties);
        snapshots.add(snapshot);
    }

    private static Timestamp time(String text) throws ParseException {
        return text.isBlank() ? null : DateUtils.parseTimestamp(text.trim(), LoggingTimeZone.UTC_TIME);
    }

    private static String[] split(String commaList) {
        return commaList.isBlank() ? new String[0] : commaList.split(",");
    }

    private VariableSet variables(String names) {
        VariableSet set = new VariableSet();
        for (String name : split(names)) {
            set.add(variable(name));
        }
        return set;
    }

    /** The VARIABLE record of a name; an unknown name is a DataAccessException(10). */
    String[] record(String name) {
        String[] r = variables.get(name);
        if (r == null) {
            throw new DataAccessException(10, "Unknown variable " + name);
        }
        return r;
    }

    VariableDataType type(String name) {
        return VariableDataType.valueOf(record(name)[2]);
    }

    boolean isFlagged(String name, String flag) {
        String[] r = record(name);
        return r.length > 5 && r[5].equals(flag);
    }

    /** The variable as handed out to clients, without its derivations. */
    Variable variable(String name) {
        String[] r = record(name);
        Variable variable = new Variable(name, r[3], r[4], type(name));
        variable.setVirtual(isFlagged(name, "VIRTUAL"));
        variable.setVersioned(isFlagged(name, "VERSIONED"));
        List<String[]> own = derivations(name);
        if (variable.isVirtual() && !own.isEmpty()) {
            variable.setDrivingVariable(variable(own.get(0)[3]));
        } else if (!variable.isVirtual()) {
            variable.setDerivationContext(!own.isEmpty());
        }
        return variable;
    }

    /** The DERIVATION records of a variable, by validFrom. */
    List<String[]> derivations(String name) {
        List<String[]> own = new ArrayList<>();
        for (String[] r : derivations) {
            if (r[1].equals(name)) {
                own.add(r);
            }
        }
        return own;
    }

    List<Value> values(String name) {
        return values.getOrDefault(name, List.of());
    }

    /** SQL LIKE with % and _; a null pattern matches anything. */
    static boolean like(String text, String pattern) {
        if (pattern == null) {
            return true;
        }
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return text != null && text.matches(regex.toString());
    }
}
