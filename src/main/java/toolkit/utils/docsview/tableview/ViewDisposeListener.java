/*
 * Passes the disposal of the widget this listener is registered on to the table view's
 * handleDisposed.
 */
package toolkit.utils.docsview.tableview;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

class ViewDisposeListener implements DisposeListener {
    final DocsTableView tableView;

    ViewDisposeListener(DocsTableView tableView) {
        this.tableView = tableView;
    }

    @Override
    public void widgetDisposed(DisposeEvent e) {
        tableView.handleDisposed();
    }

}
