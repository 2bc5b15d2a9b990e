/*
 * A selection listener with no state beyond its owner; every selection on its widget simply calls
 * the owner's showMainLayout.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Expands the collapsed connections pane.
 */
class ExpandConnectionsListener extends SelectionAdapter {

    final AppContext owner;

    ExpandConnectionsListener(AppContext owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.showMainLayout();
    }
}
