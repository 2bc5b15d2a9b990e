/*
 * Reacts to clicks on a column header: unless Ctrl is held, it queues onSelected for the column
 * spec's listeners with asyncExec, so they run after the current SWT event finishes.
 */
package t3.utils.tableview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class ColumnSelectionListener extends SelectionAdapter {
    final ColumnSpec column;
    final ColumnTableView table;

    ColumnSelectionListener(ColumnTableView view, ColumnSpec column) {
        super();
        this.table = view;
        this.column = column;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        if ((event.stateMask & SWT.CTRL) == 0) {
            Display.getCurrent().asyncExec(() -> column.fireEvents(ColumnEvents::onSelected));
        }
    }
}
