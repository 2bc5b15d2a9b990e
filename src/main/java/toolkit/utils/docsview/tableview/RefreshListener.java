/*
 * Menu action that asks the owning menu's table view to refresh each time the item is selected.
 */
package toolkit.utils.docsview.tableview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshListener extends SelectionAdapter {
    final TableViewMenu owner;

    RefreshListener(TableViewMenu owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.tableView.refresh();
    }
}
