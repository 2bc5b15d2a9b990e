/*
 * Opens the roles tab in the main window when the widget is selected, reaching it through
 * AppWindowHolder.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowRolesListener extends SelectionAdapter {
    final AppWindowHolder owner;


    ShowRolesListener(AppWindowHolder owner) {
        this.owner = owner;
    }


    @Override
    public void widgetSelected(SelectionEvent ev) {
        owner.appWindow.openRolesTab();
    }
}
