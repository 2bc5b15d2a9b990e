/*
 * Context menu action that asks for a collection name in a dialog that checks the name as it is
 * typed. On OK it writes that name into every selected import entry and then refreshes the whole
 * viewer once.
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

class SetCollectionListener extends SelectionAdapter {

    final JsonImportTable owner;

    SetCollectionListener(JsonImportTable owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {

        // A null result means the name is valid to InputDialog; otherwise the joined messages are
        // shown and OK stays disabled, and Cancel leaves every entry unchanged.
        InputDialog dialog = new InputDialog(owner.getShell(), "Target Collection", "Target Collection:", null, s -> {
            List errors = PromptUtils.validateCollectionName(s);
            return errors.isEmpty() ? null : String.join("\n", errors);
        });

        if (dialog.open() == Window.OK) {
            TableItem[] selectedItems = owner.table.getSelection();
            for (TableItem item : selectedItems) {
                Object data = item.getData();
                if (data instanceof ImportEntry) {
                    ImportEntry importEntry = (ImportEntry) data;
                    // setCollection also points the entry's masking unit at the new database and
                    // collection pair.
                    importEntry.setCollection(dialog.getValue());
                }
                else {
                    Logger.warn("data of selected TableItem is not an instance of JSONImportTableEntry\ndata: %s\tdata class: %s", data, data.getClass());
                }
            }

            owner.viewer.refresh();
        }
    }
}
