/*
 * Selection listener that forwards every selection event on its widget to the collection-filter
 * toggle handler of the owning BSON archive import page.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ImportSelectionListener extends SelectionAdapter {

    final BsonArchiveImportTab owner;

    ImportSelectionListener(BsonArchiveImportTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.onCollectionFilterToggled();
    }
}
