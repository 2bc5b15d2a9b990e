/*
 * Moves the current cell selection to the table's last column and keeps the rest of the selection
 * as it is.
 */
package toolkit.utils.docsview.tableview;

import com.google.common.collect.Iterables;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectLastRowListener extends SelectionAdapter {
    final TableViewMenu owner;

    SelectLastRowListener(TableViewMenu owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent arg0) {
        // With no columns, getLast returns its null default, and that null is passed to
        // withColumn.
        owner.tableView.table.setCellSelection(owner.tableView.table.getCellSelection()
                .withColumn(Iterables.getLast(owner.tableView.table.getColumns(), null)));
    }

}
