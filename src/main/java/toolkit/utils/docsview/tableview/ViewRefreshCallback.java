/*
 * On each state change notification, has the table view refresh its columns.
 */
package toolkit.utils.docsview.tableview;

import t3.utils.table.StateChangeListener;

class ViewRefreshCallback implements StateChangeListener {
    final DocsTableView tableView;

    ViewRefreshCallback(DocsTableView tableView) {
        this.tableView = tableView;
    }

    @Override
    public void stateChanged() {
        tableView.refreshColumns();

    }

}
