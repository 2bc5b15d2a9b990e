/*
 * Shows sessions through the main window when the widget is selected, reaching it through the
 * shared AppWindowHolder.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowSessionsListener extends SelectionAdapter {
    final AppWindowHolder owner;


    ShowSessionsListener(AppWindowHolder owner) {
        this.owner = owner;
    }


    @Override
    public void widgetSelected(SelectionEvent ev) {
        owner.appWindow.showSessions();
    }
}
