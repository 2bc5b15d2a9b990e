/*
 * Toolbar click handler that passes each selection of the add-source item to the tab, which opens
 * a file dialog and appends rows.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddSourceListener extends SelectionAdapter {

    final JsonImportTab tab;

    AddSourceListener(final JsonImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(final SelectionEvent arg0) {
        tab.addSourceFiles();
    }
}
