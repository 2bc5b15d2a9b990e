/*
 * Menu action that resets the whole view state and then reloads the table view's columns. The
 * reset runs first so the rebuilt columns read the reset state.
 */
package toolkit.utils.docsview.tableview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.DocsTableViewState;

class ResetStateListener extends SelectionAdapter {
    final DocsTableViewState viewState;
    final TableViewMenu owner;

    ResetStateListener(TableViewMenu owner, DocsTableViewState viewState) {
        this.owner = owner;
        this.viewState = viewState;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        viewState.reset();
        owner.tableView.reloadColumns();
    }

}
