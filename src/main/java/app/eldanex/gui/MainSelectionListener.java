package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Forwards a selection event to the main UI.
 */
class MainSelectionListener extends SelectionAdapter {

    final AppContext owner;

    MainSelectionListener(AppContext owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Ignores the event details: the tool bar follows the tree's selection.
        owner.updateToolbar();
    }

}
