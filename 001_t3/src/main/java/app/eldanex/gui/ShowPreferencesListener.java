package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens preferences on the owner's current window; the window is looked up on each click.
 */
class ShowPreferencesListener extends SelectionAdapter {
    final AppWindowHolder owner;


    ShowPreferencesListener(AppWindowHolder owner) {
        this.owner = owner;
    }


    @Override
    public void widgetSelected(SelectionEvent ev) {
        owner.appWindow.showPreferences();
    }
}
