package toolkit.utils.docsview.tableview;

import t3.utils.docsview.DocsTableViewState;
import t3.utils.swt.UiUtils;
import t3.utils.table.ColumnListener;
import t3.utils.table.GridColumn;
import t3.utils.text.TextEscapers;

class CellUpdater implements ColumnListener {
    final GridColumn cell;
    final DocsTableViewState viewState;
    final DataColumn column;
    final int collapsedWidth;
    final DocsTableView tableView;

    CellUpdater(DocsTableView tableView, GridColumn cell,
                DocsTableViewState viewState, DataColumn column, int collapsedWidth) {
        this.tableView = tableView;
        this.cell = cell;
        this.viewState = viewState;
        this.column = column;
        this.collapsedWidth = collapsedWidth;
    }

    @Override
    public void columnResized() {
        final int cellIndex = tableView.table.indexOf(cell);
        // Reports the new width to the table before deciding whether it has to be overridden.
        tableView.table.handleColumnResized(cellIndex, cell.getWidth());

        // A collapsed column is held at its fixed width and shows no header text; resizing it
        // snaps it back.
        if (viewState.isCollapsed(column)) {
            if (cell.getWidth() != collapsedWidth) {
                cell.setWidth(collapsedWidth);
                tableView.table.refreshColumn(cell);
            }
            cell.setText("");
        } else {
            String text = TextEscapers.LABEL_TEXT.escape(column.getName());
            // A marked column gets a bullet prefix, for example "• name".
            if (viewState.isMarked(tableView.sortKey, column)) {
                text = "\u2022 " + text;
            }
            cell.setText(text);
            // Only expanded widths are stored, so collapsing never overwrites the saved width. The last column's
            // is not: the grid stretches it to fill the view, and that width, reused once more fields follow it,
            // pushed them out of sight.
            if (cellIndex < tableView.table.getColumns().size() - 1) {
                viewState.setColumnWidth(column, cell.getWidth());
            }
            // The sort key is reapplied later on the UI thread, and skipped if the key is gone or
            // the controller is disposed by then.
            UiUtils.asyncExec(tableView.controller, () -> {
                if (tableView.sortKey == null) return;
                if (UiUtils.isDisposed(tableView.controller)) return;
                tableView.controller.applySortKey(tableView.sortKey);
            });
        }
    }
}
