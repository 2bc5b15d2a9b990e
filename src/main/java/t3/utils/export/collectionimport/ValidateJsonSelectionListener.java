/*
 * Copies the checkbox state into the tab's validateJson field, then marks the tab unsaved; specs
 * built afterwards read the new value.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ValidateJsonSelectionListener extends SelectionAdapter {

    final JsonImportTab tab;

    ValidateJsonSelectionListener(final JsonImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(final SelectionEvent arg0) {
        tab.validateJson = tab.validateJsonButton.getSelection();
        tab.markUnsaved();
    }
}
