/*
 * Copies a table column's new pixel width into its ColumnSpec whenever SWT reports that the column
 * was resized, so the spec keeps the width the user chose.
 */
package t3.utils.tableview;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

import t3.utils.Platform;

class ColumnResizeListener extends ControlAdapter {
    final ColumnWrapper columnWrapper;
    final ColumnTableView table;

    ColumnResizeListener(ColumnTableView view, ColumnWrapper wrapper) {
        super();
        this.table = view;
        this.columnWrapper = wrapper;
    }

    public void controlResized(ControlEvent event) {
        // The table's getItems() returns the column specs in creation order, so this skips only
        // the spec of the last column; an empty list still stores the width.
        if (Platform.isLinux()) {
            // On Linux the width of the last column is not stored
            if (table.getItems().isEmpty() || table.getItems().get(table.getItems().size() - 1) != columnWrapper.spec)
            //noinspection AccessingNonPublicFieldOfAnotherObject
            {
                columnWrapper.spec.setWidth(columnWrapper.column.getWidth());
            }
        } else
        //noinspection AccessingNonPublicFieldOfAnotherObject
        {
            columnWrapper.spec.setWidth(columnWrapper.column.getWidth());
        }
    }
}
