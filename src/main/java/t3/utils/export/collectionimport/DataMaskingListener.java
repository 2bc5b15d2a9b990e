/*
 * Toolbar click handler that opens the tab's field masking editor for the selected row; the tab
 * decides what happens with no selection or several.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DataMaskingListener extends SelectionAdapter {

    final JsonImportTab tab;

    DataMaskingListener(final JsonImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent arg0) {
        tab.openMaskingEditor();
    }
}
