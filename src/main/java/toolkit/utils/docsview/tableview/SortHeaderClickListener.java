/*
 * Handles a click on a column header. On a collapsed column the click expands it and sorts
 * nothing. Otherwise a new sort key for that header is sent to the controller.
 */
package toolkit.utils.docsview.tableview;

import java.util.Objects;

import t3.utils.docsview.DocsTableViewState;
import t3.utils.table.ColumnListener;
import t3.utils.table.GridColumn;

class SortHeaderClickListener implements ColumnListener {
    final DocsTableViewState viewState;
    final DataColumn column;
    final GridColumn header;
    final DocsTableView tableView;

    SortHeaderClickListener(DocsTableView tableView,
                            DocsTableViewState viewState, DataColumn column,
                            GridColumn header) {
        this.tableView = tableView;
        this.viewState = viewState;
        this.column = column;
        this.header = header;
    }

    @Override
    public void columnSelected() {
        if (viewState.isCollapsed(column)) {
            tableView.expandColumn(header, column);
            return;
        }

        // A header other than the current sort column always starts ascending. The header name is
        // compared with the sort key's column name, which is null when no column is sorted.
        // tableView.sortKey is dereferenced unconditionally, so it must be set before any header
        // is clicked.
        SortDirection direction = SortDirection.Ascending;

        // Clicking the current sort column cycles ascending -> descending -> natural
        if (Objects.equals(header.getName(), tableView.sortKey
                .getSortColumn().map(sortColumn -> sortColumn.getName()).orElse(null))) {
            // Natural falls to the default branch, so repeated clicks on one header run ascending,
            // descending, natural, then ascending again.
            switch (tableView.sortKey.getSortOrder()
                    .getDirection()) {
                case Ascending:
                    direction = SortDirection.Descending;
                    break;
                case Descending:
                    direction = SortDirection.Natural;
                    break;
                default:
                    direction = SortDirection.Ascending;
                    break;
            }
        }

        tableView.controller
                .setSortKey(tableView.sortKey
                        .withSort(header.getName(), direction));
    }

}
