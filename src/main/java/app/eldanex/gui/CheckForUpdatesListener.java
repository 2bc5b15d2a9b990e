/*
 * Forwards a widget selection to the main window's update check and ignores the event itself; the
 * window is reached through AppWindowHolder.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CheckForUpdatesListener extends SelectionAdapter {
    final AppWindowHolder owner;


    CheckForUpdatesListener(AppWindowHolder owner) {
        this.owner = owner;
    }


    @Override
    public void widgetSelected(SelectionEvent ev) {
        owner.appWindow.checkForUpdates();
    }
}
