/*
 * Lays out variable statistics as a header plus one row per added statistic, in the order they
 * were added. Columns that addColumnDisplay marks false are dropped. The header and the rows pass
 * through the same filter, so their cells stay aligned.
 */
package cern.accsoft.cals.extr.client.commandline;

import cern.accsoft.cals.extr.domain.core.constants.LoggingTimeZone;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.VariableStatistics;

import java.util.ArrayList;
import java.util.List;

/** A header and one row per variable's statistics, without the columns marked false in the column display. */
public class StatisticsFile extends OutputFile {
    private static final Object[] HEADER = { "Variable", "Count", "Min", "Max", "Average", "Std deviation",
            "First stamp", "Last stamp" };

    /**
     * Filled by addStatistics before writing; empty leaves only the header row.
     */
    private final List<VariableStatistics> statistics = new ArrayList<>();
    private List<Boolean> displayedColumns;

    public StatisticsFile(LoggingTimeZone timeZone) {
        super(timeZone);
    }

    public void addStatistics(VariableStatistics statistics) {
        this.statistics.add(statistics);
    }

    public void addColumnDisplay(List<Boolean> displayedColumns) {
        this.displayedColumns = displayedColumns;
    }

    @Override
    void addRows(List<Object[]> rows) {
        rows.add(shown(HEADER));
        for (VariableStatistics s : statistics) {
            // The min and max stamps fill the "First stamp" and "Last stamp" columns.
            rows.add(shown(new Object[] { s.getVariableName(), s.getValueCount(), s.getMinValue(), s.getMaxValue(),
                    s.getAvgValue(), s.getStandardDeviationValue(), s.getMinStamp(), s.getMaxStamp() }));
        }
    }

    private Object[] shown(Object[] row) {
        List<Object> cells = new ArrayList<>();
        for (int i = 0; i < row.length; i++) {
            // A cell is kept when there is no display list, when the list is shorter than the row,
            // or when its flag is true or null. For example, flags [true,false] keep Variable,
            // drop Count, and keep the six columns beyond the list.
            if (displayedColumns == null || i >= displayedColumns.size()
                    || !Boolean.FALSE.equals(displayedColumns.get(i))) {
                cells.add(row[i]);
            }
        }
        return cells.toArray();
    }
}
