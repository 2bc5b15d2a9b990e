/*
 * Selection handler that passes every widget selection to a BSON archive import tab's
 * database-filter toggle; it keeps no state besides that tab.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PanelSelectionListener extends SelectionAdapter {

    final BsonArchiveImportTab tab;

    PanelSelectionListener(final BsonArchiveImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent arg0) {
        tab.onDatabaseFilterToggled();
    }
}
