/*
 * Each click is handed straight to the owner's restoreOperationsSize; the listener keeps no state
 * beyond that owner reference.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the minimized operations pane again.
 */
class ShowOperationsListener extends SelectionAdapter {

    final AppContext owner;

    ShowOperationsListener(AppContext owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.restoreOperationsSize();
    }
}
