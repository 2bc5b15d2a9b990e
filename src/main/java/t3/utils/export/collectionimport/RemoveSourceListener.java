/*
 * Toolbar click handler that asks the tab to remove the selected rows; the tab confirms with the
 * user first.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveSourceListener extends SelectionAdapter {

    final JsonImportTab tab;

    RemoveSourceListener(final JsonImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(final SelectionEvent arg0) {
        tab.removeSelectedSources();
    }
}
