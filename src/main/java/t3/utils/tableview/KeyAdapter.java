package t3.utils.tableview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;

/**
 * Passes the table's key presses to the view's listeners; Enter also counts as onEnter.
 */
final class KeyAdapter extends org.eclipse.swt.events.KeyAdapter {

    final ColumnTableView view;

    KeyAdapter(ColumnTableView view) {
        this.view = view;
    }

    @Override
    public void keyPressed(KeyEvent event) {
        view.listeners.forEach(listener -> listener.keyPressed(event));
        // All listeners get keyPressed before onEnter; main and keypad Enter both count, so each
        // Enter reaches a listener twice.
        if (event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR) {
            view.listeners.forEach(TableEventListener::onEnter);
        }
    }
}
