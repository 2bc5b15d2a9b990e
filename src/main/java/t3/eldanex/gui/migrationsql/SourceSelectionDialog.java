/*
 * Opens the shared collection picker on the source side of the given connection, with creating a
 * collection turned off and an initial database and collection preset. Its result becomes a list
 * of at most one source selection. The list is empty when the picker gives nothing or an empty
 * collection name.
 */
package t3.eldanex.gui.migrationsql;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.datamasking.datamaskinggui.events.DataSide;
import t3.eldanex.gui.datamasking.datamaskinggui.events.PickerResult;
import t3.utils.connman.Connection;
import t3.utils.gui.dialogs.CollectionPickerDialog;

/**
 * The common collection picker on the migration's source connection, its choice as source
 * selections (none when no collection is chosen).
 */
class SourceSelectionDialog extends CollectionPickerDialog {

    SourceSelectionDialog(Shell shell, Connection connection) {
        // With no initial choice, the picker starts with neither a database nor a collection
        // preset.
        this(shell, connection, new SourceSelection(null, null));
    }

    SourceSelectionDialog(Shell shell, Connection connection, SourceSelection initial) {
        super(shell, DataSide.SOURCE, PickerResult.of(connection.getId(), initial.getSchema(), initial.getTable()));
        allowCreate(false);
    }

    List<SourceSelection> getSelections() {
        PickerResult result = getResult();
        return result == null || result.getCollection().isEmpty() ? List.of() : List.of(new SourceSelection(result.getDatabase(), result.getCollection()));
    }
}
