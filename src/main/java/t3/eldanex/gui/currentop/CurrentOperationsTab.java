/*
 * Runs the currentOp admin command on a background thread, narrowed by namespace to the tab's
 * collection or database when it has one, and shows one table row per returned operation. The
 * column titles double as the keys read from each operation document, so adding a name adds both a
 * column and the field shown in it.
 */
package t3.eldanex.gui.currentop;

import java.util.List;
import java.util.regex.Pattern;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppContext;
import t3.utils.BackgroundThread;
import t3.utils.connman.Connection;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.state.StateHolder;
import t3.utils.swt.UiUtils;
import t3.utils.ui.tabs.TabArea;
import t3.utils.ui.tabs.TabItemBase;

/**
 * The operations the server runs now (currentOp), of the whole server or only of a database or
 * a collection.
 */
public class CurrentOperationsTab extends TabItemBase {

    private static final List<String> COLUMNS = List.of("opid", "op", "ns", "client", "secs_running", "command");

    private final String collectionName;
    private final Table table;

    protected CurrentOperationsTab(final TabArea parent, final Connection connection, final String databaseName, final String collectionName) {
        super(parent, SWT.NONE, connection, databaseName);
        this.collectionName = collectionName;
        setLayout(new GridLayout(1, false));
        final ToolItem refresh = new ToolItem(new ToolBar(this, SWT.FLAT), SWT.PUSH);
        refresh.setText("Refresh");
        refresh.addListener(SWT.Selection, event -> refresh());
        table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        table.setHeaderVisible(true);
        for (final String title : COLUMNS) {
            final TableColumn column = new TableColumn(table, SWT.LEFT);
            column.setText(title);
            // The command column is wider as it holds a whole command document as JSON.
            column.setWidth(UiUtils.scale(title.equals("command") ? 400 : 120));
        }
    }

    public static CurrentOperationsTab create(final TabArea parent, final AppContext appContext, final Connection connection,
            final String databaseName, final String collectionName) {
        return new CurrentOperationsTab(parent, connection, databaseName, collectionName);
    }

    @Override
    public String getCollectionName() {
        return collectionName;
    }

    /** Reads the current operations again in the background. */
    @Override
    public void refresh() {
        // With neither a collection nor a database there is no ns filter and every operation on
        // the server is listed.
        final Document command = new Document("currentOp", 1);
        if (collectionName != null) {
            // A collection gives an exact namespace, e.g. database sales and collection orders
            // give "sales.orders".
            command.append("ns", getDatabaseName() + "." + collectionName);
        } else if (getDatabaseName() != null) {
            // A database gives a start-anchored regex with "db." quoted, so for sales the dot is
            // literal: sales.orders matches, while salesx.orders and a namespace merely containing
            // "sales." elsewhere do not.
            command.append("ns", Pattern.compile("^" + Pattern.quote(getDatabaseName() + ".")));
        }
        new BackgroundThread(() -> {
            try {
                // currentOp is run against the admin database, and its operations come back in the
                // inprog list.
                final List<Document> operations = getConnection().getDatabase("admin").runCommand(command).getList("inprog", Document.class);
                UiUtils.asyncExecIfAlive(this, () -> show(operations));
            } catch (final RuntimeException e) {
                // A failure is reported in an error dialog and leaves the table as it was.
                UiUtils.asyncExecIfAlive(this, () -> MessageDialogs.showError(getShell(), "Current Operations", "Could not read the current operations", e));
            }
        }, "Current operations").start();
    }

    private void show(final List<Document> operations) {
        // Each refresh replaces the whole list rather than adding to it.
        table.removeAll();
        for (final Document operation : operations) {
            final String[] cells = new String[COLUMNS.size()];
            for (int i = 0; i < cells.length; i++) {
                final Object value = operation.get(COLUMNS.get(i));
                // Nested documents such as command are shown as JSON, missing fields as an empty
                // cell, any other value by String.valueOf.
                cells[i] = value instanceof Document ? ((Document) value).toJson() : value == null ? "" : String.valueOf(value);
            }
            new TableItem(table, SWT.NONE).setText(cells);
        }
    }

    /** The tab keeps no session state: it is read from the server when opened. */
    @Override
    public StateHolder getState() {
        return null;
    }
}
