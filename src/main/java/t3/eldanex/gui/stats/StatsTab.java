package t3.eldanex.gui.stats;

import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import com.mongodb.client.MongoDatabase;

import t3.utils.BackgroundThread;
import t3.utils.connman.Connection;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.state.StateHolder;
import t3.utils.swt.UiUtils;
import t3.utils.ui.tabs.TabItemBase;

/**
 * A tab of statistics that a server command gives: one row per value, nested values under their
 * dotted name. The kinds say which command they run on the tab's database.
 */
public abstract class StatsTab extends TabItemBase {

    private final Table table;
    /**
     * Must be set before refresh(), whose background thread reads it when it runs.
     */
    private String databaseName;
    /**
     * Only returned here; readStatistics gets just the database, so a kind that needs the
     * collection reads this itself.
     */
    private String collectionName;

    protected StatsTab(final Composite parent, final Connection connection) {
        super(parent, SWT.NONE, connection);
        setLayout(new FillLayout());
        table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
        table.setHeaderVisible(true);
        for (final String title : List.of("Name", "Value")) {
            final TableColumn column = new TableColumn(table, SWT.LEFT);
            column.setText(title);
            column.setWidth(UiUtils.scale(300));
        }
    }

    /** The statistics of the tab's database (and collection), read by the server command. */
    protected abstract Document readStatistics(MongoDatabase database);

    @Override
    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(final String databaseName) {
        this.databaseName = databaseName;
    }

    @Override
    public String getCollectionName() {
        return collectionName;
    }

    public void setCollectionName(final String collectionName) {
        this.collectionName = collectionName;
    }

    /** Reads the statistics again in the background and shows them. */
    @Override
    public void refresh() {
        // The connection is taken on the calling thread. The database name is read later, when the
        // thread runs.
        final Connection connection = getConnection();
        new BackgroundThread(() -> {
            try {
                final Document statistics = readStatistics(connection.getDatabase(databaseName));
                // SWT widgets may only be changed on the UI thread, so the statistics are handed
                // over there.
                UiUtils.asyncExecIfAlive(this, () -> show(statistics));
            } catch (final RuntimeException e) {
                UiUtils.asyncExecIfAlive(this, () -> MessageDialogs.showError(getShell(), "Statistics", "Could not read the statistics", e));
            }
        }, "Statistics of " + databaseName).start();
    }

    private void show(final Document statistics) {
        // Emptied first so that a refresh replaces the rows rather than adding to them.
        table.removeAll();
        addRows("", statistics);
    }

    /**
     * Nested documents become dotted names: {mem: {resident: 50}} gives the row "mem.resident" |
     * "50". A list is not a Map, so it is one row of its text. An empty nested document gives no
     * row.
     */
    private void addRows(final String prefix, final Map<String, Object> values) {
        values.forEach((name, value) -> {
            if (value instanceof Map) {
                // The keys of a BSON document are strings, so the cast holds for them.
                addRows(prefix + name + ".", (Map<String, Object>) value);
            } else {
                new TableItem(table, SWT.NONE).setText(new String[] { prefix + name, String.valueOf(value) });
            }
        });
    }

    /** The tab keeps no session state: it is read from the server when opened. */
    @Override
    public StateHolder getState() {
        return null;
    }
}
