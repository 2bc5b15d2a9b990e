/*
 * Starts the task wizard on the main window when the widget is selected, reaching the window
 * through the shared AppWindowHolder.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ImportDataListener extends SelectionAdapter {
    final AppWindowHolder owner;


    ImportDataListener(AppWindowHolder owner) {
        this.owner = owner;
    }


    @Override
    public void widgetSelected(SelectionEvent ev) {
        owner.appWindow.runTaskWizard();
    }
}
