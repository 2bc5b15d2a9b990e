/*
 * Toolbar click handler that makes the tab add one import row built from the current clipboard
 * contents.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PasteSourceListener extends SelectionAdapter {

    final JsonImportTab tab;

    PasteSourceListener(final JsonImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(final SelectionEvent arg0) {
        tab.pasteSource();
    }
}
