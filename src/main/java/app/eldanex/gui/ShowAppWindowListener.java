/*
 * Shows the main window when the widget is selected, reaching it through the shared
 * AppWindowHolder and ignoring the event.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowAppWindowListener extends SelectionAdapter {
    final AppWindowHolder owner;


    ShowAppWindowListener(AppWindowHolder owner) {
        this.owner = owner;
    }


    @Override
    public void widgetSelected(SelectionEvent ev) {
        owner.appWindow.show();
    }
}
