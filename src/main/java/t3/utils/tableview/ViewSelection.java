/*
 * Holds an unmodifiable snapshot of the selected items and an optional focused column;
 * withFocusColumn returns a new instance instead of changing this one.
 */
package t3.utils.tableview;

import java.util.List;
import java.util.Optional;

/**
 * The selected items of a table, and the column of the focused cell.
 */
public final class ViewSelection {

    private final List<?> items;
    private final ColumnSpec focusedColumn;

    private ViewSelection(List<?> items, ColumnSpec focusedColumn) {
        // List.copyOf throws NullPointerException for a null list or a null item, and later
        // changes to the caller's list do not show here.
        this.items = List.copyOf(items);
        this.focusedColumn = focusedColumn;
    }

    public static ViewSelection of(List<?> items) {
        return new ViewSelection(items, null);
    }

    public ViewSelection withFocusColumn(ColumnSpec column) {
        return new ViewSelection(items, column);
    }

    public Optional<ColumnSpec> getFocusedColumn() {
        return Optional.ofNullable(focusedColumn);
    }

    public List<?> getItems() {
        return items;
    }
}
