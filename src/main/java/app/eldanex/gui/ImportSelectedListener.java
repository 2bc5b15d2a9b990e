/*
 * Starts the main window's task wizard on widget selection, reaching the window through
 * AppWindowHolder; the event contents are not read.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ImportSelectedListener extends SelectionAdapter {
    final AppWindowHolder owner;


    ImportSelectedListener(AppWindowHolder owner) {
        this.owner = owner;
    }


    @Override
    public void widgetSelected(SelectionEvent ev) {
        owner.appWindow.runTaskWizard();
    }
}
