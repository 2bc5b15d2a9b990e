/*
 * Opens the users tab in the main window when the widget is selected, reaching it through
 * AppWindowHolder.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowUsersListener extends SelectionAdapter {
    final AppWindowHolder owner;


    ShowUsersListener(AppWindowHolder owner) {
        this.owner = owner;
    }


    @Override
    public void widgetSelected(SelectionEvent ev) {
        owner.appWindow.openUsersTab();
    }
}
