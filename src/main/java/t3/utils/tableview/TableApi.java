/*
 * Declares what callers may do with a column table: fill it with items and ColumnSpec columns,
 * sort, select, refresh, and save or restore column widths, order and display state. ColumnSpec
 * calls updateColumn on its bound table whenever its header text, image, label or editor changes,
 * so implementations redraw that column from the spec.
 */
package t3.utils.tableview;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import com.google.common.collect.ImmutableList;

import org.eclipse.swt.graphics.Font;

import t3.utils.prefs.PreferenceNode;
import t3.utils.ui.DisplayState;
import toolkit.utils.docsview.tableview.SortDirection;

/**
 * A table of items whose columns are {@link ColumnSpec}s.
 */
public interface TableApi {

    void setEnabled(boolean enabled);

    void setLinesVisible(boolean show);

    void setHeaderVisible(boolean show);

    void addListener(TableEventListener listener);

    void removeListener(TableEventListener listener);

    /**
     * Sorts the items; once set, it cannot be removed.
     */
    void setComparator(Comparator comparator);

    int getItemCount();

    int getColumnCount();

    Collection getItemsByName(String name);

    void updateColumn(ColumnSpec spec);

    Font getFont();

    void showColumn(ColumnSpec column);

    void showSelection();

    /**
     * packColumn and setColumnWidth take a column position, while showColumn and setSortColumn
     * take the spec itself.
     */
    void packColumn(int position);

    void setColumnWidth(int position, int width);

    void setSortColumn(ColumnSpec column, SortDirection sortOrder);

    void refreshItems();

    void refreshAll();

    /**
     * Takes the rows and the column specs in one call.
     */
    void setItems(List items, List columnSpecs);

    void update(Object item);

    void refreshItem(Object item);

    boolean setFocus();

    void setDragDetectEnabled(boolean dragDetect);

    int indexOfColumn(ColumnSpec spec);

    /**
     * Keeps the column widths, by header text.
     */
    void setFormatter(PreferenceNode formatter);

    void setSelection(ViewSelection selection);

    void clearSelection();

    ViewSelection getSelection();

    int indexOfItem(Object item);

    Optional getItemAt(int index);

    /**
     * The column specs.
     */
    ImmutableList getItems();

    void setCheckProvider(CheckProvider checkProvider);

    DisplayState getDisplayState();

    void setDisplayState(DisplayState state);

    Optional getColumnItem(int index);

    boolean isOwnerDraw();

    void setOwnerDraw(boolean ownerDraw);

    /**
     * FocusAdapter calls this with true when the table gains focus and false when it loses it.
     */
    void setFocusEnabled(boolean focusEnabled);

    int[] getColumnOrder();

    void setColumnOrder(int[] order);

    void moveIdColumnFirst();
}
