package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Forwards a selection event to the main UI's default action.
 */
class MainConnectListener extends SelectionAdapter {

    final AppContext owner;

    MainConnectListener(AppContext owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Minimizes the operations pane, as a double click on its title does.
        owner.maximizeOperations();
    }

}
