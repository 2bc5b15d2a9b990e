/*
 * Starts the export wizard on the main window when the widget is selected, reaching the window
 * through the shared AppWindowHolder.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportDataListener extends SelectionAdapter {
    final AppWindowHolder owner;


    ExportDataListener(AppWindowHolder owner) {
        this.owner = owner;
    }


    @Override
    public void widgetSelected(SelectionEvent ev) {
        owner.appWindow.runExportWizard();
    }
}
