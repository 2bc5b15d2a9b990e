/*
 * Lists the stored functions of a database from its system.js collection and shows the code of the
 * selected one. create fills the list with the _id of each function once, on the calling thread;
 * selecting a name reads that function again from the server, and the on... methods keep the list
 * in step with changes made elsewhere without rereading it.
 */
package t3.eldanex.gui.storedfunctions;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.bson.types.Code;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.connman.Connection;
import t3.utils.shell.ShellProvider;
import t3.utils.state.StateHolder;
import t3.utils.ui.tabs.TabItemBase;

/**
 * The stored functions of a database: the names in its system.js collection, and the code of the one chosen.
 * Functions added, renamed or removed elsewhere are followed through the on... calls.
 */
public class StoredFunctionsPanel extends TabItemBase {

    final org.eclipse.swt.widgets.List names;
    final Text code;

    public static StoredFunctionsPanel create(final Composite parent, final ShellProvider appWindow,
            final Connection connection, final String databaseName) {
        final StoredFunctionsPanel panel = new StoredFunctionsPanel(parent, connection, databaseName);
        // Only _id is fetched here; the code is read on selection, so the list reflects system.js
        // at creation and afterwards only what the on... calls report.
        for (final Document function : connection.getDatabase(databaseName).getCollection("system.js").find()
                .projection(new Document("_id", 1)).into(new ArrayList<>())) {
            panel.names.add(String.valueOf(function.get("_id")));
        }
        return panel;
    }

    private StoredFunctionsPanel(final Composite parent, final Connection connection, final String databaseName) {
        super(parent, SWT.NONE, connection, databaseName);
        setLayout(new FillLayout());
        final SashForm sash = new SashForm(this, SWT.HORIZONTAL);
        names = new org.eclipse.swt.widgets.List(sash, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
        code = new Text(sash, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
        names.addListener(SWT.Selection, e -> showCode());
    }

    private void showCode() {
        final int index = names.getSelectionIndex();
        // With nothing selected, or a name no longer in system.js, the code area is cleared
        // through the empty string.
        final Document function = index < 0 ? null : getConnection().getDatabase(getDatabaseName())
                .getCollection("system.js").find(new Document("_id", names.getItem(index))).first();
        final Object value = function == null ? "" : function.get("value");
        // Code values show their JavaScript text; any other stored value shows in its string form.
        code.setText(value instanceof Code ? ((Code) value).getCode() : String.valueOf(value));
    }

    public void onFunctionAdded(final String name) {
        if (names.indexOf(name) < 0) {
            names.add(name);
        }
    }

    public void onFunctionRenamed(final String oldName, final String newName) {
        final int index = names.indexOf(oldName);
        if (index >= 0) {
            // A rename of a name that is not listed is ignored.
            names.setItem(index, newName);
        }
    }

    public void onFunctionsRemoved(final List<String> removed) {
        removed.forEach(name -> {
            if (names.indexOf(name) >= 0) {
                names.remove(name);
            }
        });
        // Reads the selection again after removal, so the code of a removed function does not stay
        // on screen.
        showCode();
    }

    @Override
    public StateHolder getState() {
        return null;
    }
}
