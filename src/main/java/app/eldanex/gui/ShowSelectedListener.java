/*
 * Opens the selected collection through the main window on widget selection, reaching it through
 * the shared AppWindowHolder.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowSelectedListener extends SelectionAdapter {
    final AppWindowHolder owner;


    ShowSelectedListener(AppWindowHolder owner) {
        this.owner = owner;
    }


    @Override
    public void widgetSelected(SelectionEvent ev) {
        owner.appWindow.openSelectedCollection();
    }
}
