/*
 * Asks the main window's connection manager to connect, passing true, when the widget is selected;
 * the event contents are not read.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenConnectionListener extends SelectionAdapter {
    final AppWindowHolder owner;


    OpenConnectionListener(AppWindowHolder owner) {
        this.owner = owner;
    }


    @Override
    public void widgetSelected(SelectionEvent ev) {
        owner.appWindow.getConnectionManager().connect(true);
    }
}
