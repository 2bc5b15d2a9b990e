/*
 * Menu action that wipes the stored collapsed-column flags and saved column widths, then has the
 * owning menu's table view reload its columns so they are rebuilt from the emptied state.
 */
package toolkit.utils.docsview.tableview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.DocsTableViewState;

class ClearStateListener extends SelectionAdapter {
    final DocsTableViewState viewState;
    final TableViewMenu owner;

    ClearStateListener(TableViewMenu owner, DocsTableViewState viewState) {
        this.owner = owner;
        this.viewState = viewState;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        viewState.clearCollapsedColumns();
        viewState.clearColumnWidths();
        owner.tableView.reloadColumns();
    }

}
