package t3.utils.tableview;

import org.eclipse.swt.events.FocusEvent;

/**
 * The focused cell is drawn only while the table has the keyboard focus.
 */
final class FocusAdapter extends org.eclipse.swt.events.FocusAdapter {

    final ColumnTableView view;

    FocusAdapter(ColumnTableView view) {
        this.view = view;
    }

    @Override
    public void focusGained(FocusEvent event) {
        view.setFocusEnabled(true);
    }

    @Override
    public void focusLost(FocusEvent event) {
        // Losing focus turns the focused cell off, so a table without focus shows none.
        view.setFocusEnabled(false);
    }
}
