package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Forwards a selection event to the main UI's action handler.
 */
class MainDropDownListener extends SelectionAdapter {

    final AppContext owner;

    MainDropDownListener(AppContext owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The same handler as MainSelectionHandler, and it ignores the event.
        owner.openOperations();
    }

}
