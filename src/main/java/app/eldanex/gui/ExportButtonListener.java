package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The tool bar's Export: opens the export of the selection or active tab.
 */
class ExportButtonListener extends SelectionAdapter {

    final AppContext owner;

    ExportButtonListener(AppContext owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.runExportWizard();
    }
}
