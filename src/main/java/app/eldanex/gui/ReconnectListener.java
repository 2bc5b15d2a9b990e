/*
 * Asks the main window to reconnect when the widget is selected, reaching it through the shared
 * AppWindowHolder.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReconnectListener extends SelectionAdapter {
    final AppWindowHolder owner;


    ReconnectListener(AppWindowHolder owner) {
        this.owner = owner;
    }


    @Override
    public void widgetSelected(SelectionEvent ev) {
        owner.appWindow.reconnect();
    }
}
