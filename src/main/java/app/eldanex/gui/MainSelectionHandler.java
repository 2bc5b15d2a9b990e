/*
 * Calls openOperations on the given AppContext on each selection, ignoring the event's details.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MainSelectionHandler extends SelectionAdapter {

    final AppContext owner;

    MainSelectionHandler(AppContext owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.openOperations();
    }

}
