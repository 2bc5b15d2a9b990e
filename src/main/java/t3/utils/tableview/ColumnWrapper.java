package t3.utils.tableview;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.TableColumn;

/**
 * A column of a {@link ColumnTableView}: its spec, its SWT column and the listeners set on it.
 */
final class ColumnWrapper {

    /**
     * Not final: the spec can be replaced while the SWT column stays.
     */
    ColumnSpec spec;
    final TableViewerColumn viewerColumn;
    final TableColumn column;
    /**
     * Place in the current column order.
     */
    int index;
    /**
     * Place at creation, as the table indexes its columns.
     */
    final int position;
    CellLabelProvider labelProvider;
    SelectionListener selectionListener;
    ControlListener resizeListener;

    ColumnWrapper(ColumnTableView view, ColumnSpec spec, TableViewerColumn viewerColumn, int position) {
        this.spec = spec;
        this.viewerColumn = viewerColumn;
        this.column = viewerColumn.getColumn();
        // Index starts at the creation place; only index may change later, since position is
        // final.
        this.index = position;
        this.position = position;
    }
}
