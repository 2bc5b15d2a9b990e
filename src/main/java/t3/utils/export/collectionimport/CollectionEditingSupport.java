/*
 * In-cell text editor for the target collection column of the import table: it reads an entry's
 * collection, checks the typed name and, when it is valid, stores it, redraws that row and runs
 * the owner's change callback.
 */
package t3.utils.export.collectionimport;

import java.util.List;

import t3.utils.PromptUtils;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.swt.TextEditingSupport;

class CollectionEditingSupport extends TextEditingSupport {

    final JsonImportTable owner;

    public CollectionEditingSupport(JsonImportTable owner) {
        super(owner.viewer);
        this.owner = owner;
    }

    @Override
    protected Object getValue(Object element) {

        ImportEntry ie = (ImportEntry) element;
        return ie.getCollection();
    }

    @Override
    protected void setValue(Object element, Object value) {

        String collection = (String) value;
        // On any validation error the messages are joined one per line into a single error dialog
        // and the edit is dropped, so the entry keeps its old collection.
        List errors = PromptUtils.validateCollectionName(collection);
        if (!errors.isEmpty()) {
            MessageDialogs.showError(owner.getShell(), "Invalid Collection Name", String.join("\n", errors));
            return;
        }

        ImportEntry ie = (ImportEntry) element;
        ie.setCollection(collection);
        owner.viewer.update(element, null);
        owner.onChange.run();
    }
}
