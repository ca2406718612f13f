/*
 * Stores a table as two parallel lists, one of stamps and one of rows. addRow appends to both, so
 * index i in each list refers to the same row.
 */
package cern.accsoft.cals.extr.domain.core.timeseriesdata;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/** Rows of values sharing one stamp, one column per variable; a cell is null where the variable has no value. */
public class MultiColumnTimeseriesDataSet implements Serializable {
    private final List<String> columnNames;
    private final List<Timestamp> stamps = new ArrayList<>();
    private final List<TimeseriesData[]> rows = new ArrayList<>();

    public MultiColumnTimeseriesDataSet(List<String> columnNames) {
        this.columnNames = columnNames;
    }

    /**
     * The row array is kept as given, not copied, and its length is not checked against the column
     * names.
     */
    public void addRow(Timestamp stamp, TimeseriesData[] row) {
        stamps.add(stamp);
        rows.add(row);
    }

    public List<String> getColumnNames() {
        return columnNames;
    }

    public int size() {
        return rows.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a row outside 0 to size()-1; getRow does the same.
     */
    public Timestamp getStamp(int row) {
        return stamps.get(row);
    }

    public TimeseriesData[] getRow(int row) {
        return rows.get(row);
    }
}
