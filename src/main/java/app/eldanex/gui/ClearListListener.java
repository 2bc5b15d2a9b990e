package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Clears the main UI's entry list when selected.
 */
class ClearListListener extends SelectionAdapter {

    final AppContext owner;

    ClearListListener(AppContext owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Clears the finished operations every time it is selected, with no confirmation.
        owner.progressService.removeFinished();
    }

}
