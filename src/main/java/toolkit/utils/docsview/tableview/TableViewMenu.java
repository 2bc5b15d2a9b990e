/*
 * Builds the grid's right-click menu of five push items and attaches it to the table. Each item
 * routes its selection to a listener that works on the owning DocsTableView or on the shared view
 * state.
 */
package toolkit.utils.docsview.tableview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.docsview.DocsTableViewState;
import t3.utils.table.GridColumn;

/**
 * The context menu of the documents grid: refresh, collapse the selected cell's column, expand all columns, reset
 * the columns, go to the last column.
 */
class TableViewMenu {

    final DocsTableView tableView;

    TableViewMenu(DocsTableView tableView, DocsTableViewState viewState) {
        this.tableView = tableView;
        Menu menu = new Menu(tableView.getControl());
        item(menu, "Refresh").addSelectionListener(new RefreshListener(this));
        item(menu, "Collapse Column").addListener(SWT.Selection, e -> {
            // When the cell selection has no column, Collapse Column does nothing.
            GridColumn header = tableView.table.getCellSelection().column();
            if (header != null) {
                viewState.collapse(tableView.columnOf(header));
            }
        });
        item(menu, "Expand All Columns").addSelectionListener(new ClearStateListener(this, viewState));
        item(menu, "Reset Columns").addSelectionListener(new ResetStateListener(this, viewState));
        item(menu, "Go to Last Column").addSelectionListener((SelectionListener) new SelectLastRowListener(this));
        // The menu is created on the table and set as its menu, so it opens when the table is
        // right-clicked.
        tableView.getControl().setMenu(menu);
    }

    private static MenuItem item(Menu menu, String text) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        return item;
    }
}
