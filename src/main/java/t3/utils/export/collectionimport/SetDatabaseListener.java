/*
 * Context menu action for the target database: an input dialog checks each typed value with the
 * database-name validator, and on OK the value is stored in every selected entry and the viewer is
 * refreshed once for all rows.
 */
package t3.utils.export.collectionimport;

import java.util.List;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;
import org.pmw.tinylog.Logger;

import t3.utils.PromptUtils;

class SetDatabaseListener extends SelectionAdapter {

    final JsonImportTable owner;

    SetDatabaseListener(JsonImportTable owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {

        // To InputDialog a null result means valid; any error messages are joined by newlines and
        // shown, and OK stays disabled until the name is valid.
        InputDialog dialog = new InputDialog(owner.getShell(), "Target Database", "Target Database:", null, s -> {
            List errors = PromptUtils.validateDatabaseName(s);
            return errors.isEmpty() ? null : String.join("\n", errors);
        });

        if (dialog.open() == Window.OK) {
            TableItem[] selectedItems = owner.table.getSelection();
            for (TableItem item : selectedItems) {
                Object data = item.getData();
                if (data instanceof ImportEntry) {
                    ImportEntry importEntry = (ImportEntry) data;
                    // The entry rebuilds its masking target from this database and its current
                    // collection.
                    importEntry.setDatabase(dialog.getValue());
                }
                else {
                    Logger.warn("data of selected TableItem is not an instance of JSONImportTableEntry\ndata: %s\tdata class: %s", data, data.getClass());
                }
            }

            owner.viewer.refresh();
        }
    }
}
