package t3.utils.docsview;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.swt.widgets.Table;

/**
 * The table viewer of the grids; it can scroll a cell into view.
 */
public class DocsViewer extends TableViewer {

    private TableViewerFocusCellManager focusCellManager;

    public DocsViewer(Table table) {
        super(table);
    }

    /**
     * The manager that tracks the focused cell (it hooks itself to the table when built).
     */
    public void setFocusCellManager(TableViewerFocusCellManager focusCellManager) {
        this.focusCellManager = focusCellManager;
    }

    /**
     * Scrolls the row and the column into view; a negative index leaves that direction alone.
     */
    public void revealItem(int row, int column) {
        Table table = getTable();
        // A row out of range is skipped, not an error.
        if (row >= 0 && row < table.getItemCount()) {
            table.showItem(table.getItem(row));
        }
        // Likewise for a column out of range.
        if (column >= 0 && column < table.getColumnCount()) {
            table.showColumn(table.getColumn(column));
        }
    }
}
