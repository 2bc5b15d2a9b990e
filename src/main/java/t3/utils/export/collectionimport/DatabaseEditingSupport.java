/*
 * In-cell text editor for the target database column: it reads an entry's database, checks the
 * typed name and, when it is valid, stores it, redraws that row and runs the owner's change
 * callback.
 */
package t3.utils.export.collectionimport;

import java.util.List;

import t3.utils.PromptUtils;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.swt.TextEditingSupport;

class DatabaseEditingSupport extends TextEditingSupport {

    final JsonImportTable owner;

    public DatabaseEditingSupport(JsonImportTable owner) {
        super(owner.viewer);
        this.owner = owner;
    }

    @Override
    protected Object getValue(Object element) {

        ImportEntry ie = (ImportEntry) element;
        return ie.getDatabase();
    }

    @Override
    protected void setValue(Object element, Object value) {

        String database = (String) value;
        // Any validation error shows all messages, joined by newlines, in one dialog and drops the
        // edit, so the entry keeps its old database.
        List errors = PromptUtils.validateDatabaseName(database);
        if (!errors.isEmpty()) {
            MessageDialogs.showError(owner.getShell(), "Invalid Database Name", String.join("\n", errors));
            return;
        }

        ImportEntry ie = (ImportEntry) element;
        ie.setDatabase(database);
        owner.viewer.update(element, null);
        owner.onChange.run();
    }
}
