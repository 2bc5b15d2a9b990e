/*
 * Remembers per-field column state for a documents grid: which columns are collapsed and what
 * widths the user set, both keyed by field name, so any column with the same name shares that
 * state. Only collapse and expand tell the registered listeners. Width changes, the clears and
 * reset change the state silently, so the grid is left to redraw on its own.
 */
package t3.utils.docsview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import t3.utils.table.StateChangeListener;
import toolkit.utils.docsview.tableview.FieldColumn;
import toolkit.utils.docsview.tableview.SortKey;

/**
 * The column state of a documents grid: collapsed columns and the widths the user gave; kept by field name.
 */
public class DocsTableViewState {

    private final Set<String> collapsed = new HashSet<>();

    private final Map<String, Integer> widths = new HashMap<>();

    /**
     * Listeners are called in the order they were added, once for each collapse or expand call,
     * even when nothing actually changed.
     */
    private final List<StateChangeListener> listeners = new ArrayList<>();

    public void addListener(StateChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(StateChangeListener listener) {
        listeners.remove(listener);
    }

    public boolean isCollapsed(FieldColumn column) {
        return collapsed.contains(column.getName());
    }

    /** A column is marked while the grid is sorted by it. */
    public boolean isMarked(SortKey sortKey, FieldColumn column) {
        // Matches by name, not by column identity; an unsorted grid (an empty sort column) marks
        // nothing.
        return sortKey.getSortColumn().filter(sorted -> sorted.getName().equals(column.getName())).isPresent();
    }

    public void collapse(FieldColumn column) {
        collapsed.add(column.getName());
        listeners.forEach(StateChangeListener::stateChanged);
    }

    public void expand(FieldColumn column) {
        collapsed.remove(column.getName());
        listeners.forEach(StateChangeListener::stateChanged);
    }

    /**
     * A column whose width was never set gets the caller's default.
     */
    public int getColumnWidth(FieldColumn column, int defaultWidth) {
        return widths.getOrDefault(column.getName(), defaultWidth);
    }

    public void setColumnWidth(FieldColumn column, int width) {
        widths.put(column.getName(), width);
    }

    public void clearCollapsedColumns() {
        collapsed.clear();
    }

    public void clearColumnWidths() {
        widths.clear();
    }

    /**
     * Unlike collapse and expand, this does not notify listeners.
     */
    public void reset() {
        clearCollapsedColumns();
        clearColumnWidths();
    }
}
