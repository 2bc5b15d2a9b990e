package t3.utils.tableview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Clears the check flag from the table's erase events.
 */
class CheckStateSuppressor implements Listener {
    final ColumnTableView table;

    CheckStateSuppressor(ColumnTableView view) {
        super();
        this.table = view;
    }

    @Override
    public void handleEvent(Event event) {
        // Clearing the bit keeps every other detail flag of the erase event.
        event.detail &= ~SWT.CHECK;
    }
}
