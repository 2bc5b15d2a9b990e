package t3.utils.tableview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A changed row selection redraws the table, so the focused cell follows it.
 */
final class SelectionHandler extends SelectionAdapter {

    final ColumnTableView view;

    SelectionHandler(ColumnTableView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The whole table is redrawn, so the old focused cell is repainted too.
        view.table.redraw();
    }
}
