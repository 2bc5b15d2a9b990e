/*
 * Builds the compare screen on a four-column grid, reads its widgets into a ComparisonConfig, runs
 * CollectionComparer on a worker thread and fills the results table back through runOnUi. The
 * inner Side holds one collection's widgets and turns them into a CollectionConfig, a
 * saved-connection id or an opened Connection. Both Sides list the shared entries in the same
 * order, so a combo's selection index is an index into entries. buildConfig serves both a Compare
 * run and Save task, which stores the current screen as a CompareSettings; load puts a saved one
 * back into the widgets.
 */
package t3.datacompare.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.TabManager;
import t3.compare.sync.CompareSyncCallbacks;
import t3.comparison.CollectionComparer;
import t3.comparison.CollectionConfig;
import t3.comparison.CompareMode;
import t3.comparison.ComparisonConfig;
import t3.comparison.ComparisonResult;
import t3.comparison.FieldRule;
import t3.comparison.FieldRuleList;
import t3.comparison.MatchType;
import t3.comparison.engine.diff.DocDiff;
import t3.datacompare.CompareSettings;
import t3.f.schedule.JobDialog;
import t3.f.schedule.JobDialogBuilder;
import t3.tasks.DataCompareTask;
import t3.utils.ErrorUtils;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.store.ConnectionStore;
import t3.utils.state.StateHolder;
import t3.utils.ui.tabs.TabContainer;
import t3.utils.ui.tabs.TabItemBase;

/**
 * The compare screen: two collections (saved connection, database, collection, filter), what is compared (all fields,
 * only the listed fields, all but the listed fields), and after Compare a table of the differing fields and of the
 * documents only one side has.
 */
public class DataCompareTab extends TabItemBase {
    /**
     * Kept in the order of the CompareMode constants: buildConfig maps the selected index to
     * CompareMode.values() and load selects by ordinal, so reordering either shows or runs the
     * wrong mode.
     */
    private static final String[] MODES = { "All fields", "Only these fields", "All fields except these" };

    private final CompareSyncCallbacks callbacks;
    /**
     * A combo index is used directly as an index into this list, so it must not change after the
     * Sides have copied its names.
     */
    private final List<ConnectionEntry> entries = new ArrayList<>();
    private final Side source;
    private final Side target;
    private final Combo mode;
    private final Text fields;
    private final Button compareButton;
    private final Label status;
    private final Table table;
    private final JobDialog<DataCompareTask> jobDialog;

    private DataCompareTab(Composite parent, TabContainer tab, String name, ConnectionEntry defaultEntry, CompareSyncCallbacks callbacks) {
        super(parent, SWT.NONE);
        this.callbacks = callbacks;
        // Filled before the Sides are built, because each Side copies these names into its combo
        // when constructed.
        entries.addAll(ConnectionStore.getInstance().getConnections());
        // A default connection not among the stored ones (compared by id) is put first, so it can
        // still be listed and preselected.
        if (defaultEntry != null && entries.stream().noneMatch(e -> e.getId().equals(defaultEntry.getId()))) {
            entries.add(0, defaultEntry);
        }
        // Each Side takes two grid rows, then come the mode row, the save and status row, and the
        // table spanning all four columns.
        setLayout(t3.utils.swt.GridLayoutBuilder.create().columns(4).build());
        source = new Side("Source:", defaultEntry);
        target = new Side("Target:", defaultEntry);
        new Label(this, SWT.NONE).setText("Compare:");
        mode = new Combo(this, SWT.READ_ONLY);
        mode.setItems(MODES);
        mode.select(0);
        fields = new Text(this, SWT.BORDER);
        fields.setMessage("field, other.field");
        fields.setLayoutData(t3.utils.swt.LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        compareButton = new Button(this, SWT.PUSH);
        compareButton.setText("Compare");
        compareButton.addListener(SWT.Selection, e -> compare());
        Button saveButton = new Button(this, SWT.PUSH);
        saveButton.setText("Save task");
        status = new Label(this, SWT.NONE);
        status.setLayoutData(t3.utils.swt.LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).span(3, 1).build());
        table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION);
        table.setHeaderVisible(true);
        table.setLayoutData(t3.utils.swt.LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).span(4, 1).build());
        for (String title : new String[] { "Key", "Difference", "Field" }) {
            TableColumn column = new TableColumn(table, SWT.NONE);
            column.setText(title);
            column.setWidth(200);
        }
        // saved as a compare task under the tab's name (a new compare asks for one), which the tab then takes
        jobDialog = new JobDialogBuilder<DataCompareTask>().withName(name).withShell(getShell())
            .withTaskFactory((taskName, saved) -> new DataCompareTask(taskName, new CompareSettings(source.id(), target.id(), buildConfig())))
            .onSaved(task -> {
                tab.setText(task.getName());
                TabManager.getInstance().registerTab(this, task);
            }).build();
        saveButton.addListener(SWT.Selection, e -> jobDialog.save());
    }

    /** The screen in a new tab of the main window (the tab is titled by its opener). */
    public static DataCompareTab create(Composite parent, TabContainer tab, String name, ConnectionEntry defaultEntry,
            CompareSyncCallbacks callbacks) {
        return new DataCompareTab(parent, tab, name, defaultEntry, callbacks);
    }

    /** The screen of a saved compare. */
    public static DataCompareTab create(Composite parent, TabContainer tab, String name, CompareSyncCallbacks callbacks) {
        return new DataCompareTab(parent, tab, name, null, callbacks);
    }

    /** Shows a saved compare: its connections (either may be gone) and settings. */
    public void load(ConnectionEntry sourceEntry, ConnectionEntry targetEntry, CompareSettings settings) {
        ComparisonConfig config = settings.getComparisonConfig();
        source.show(sourceEntry, config.getSourceConfig());
        target.show(targetEntry, config.getTargetConfig());
        mode.select(config.getCompareMode().ordinal());
        // Only one list is shown: the comparison fields for SPECIFIC_FIELDS, otherwise the ignored
        // fields; buildConfig fills both with the same names.
        FieldRuleList rules = config.getCompareMode() == CompareMode.SPECIFIC_FIELDS ? config.getComparisonFields() : config.getIgnoredFields();
        List<String> names = new ArrayList<>();
        // Joined with ", " so buildConfig splits them back into the same rules, e.g. rules a and
        // b.c show as "a, b.c".
        rules.forEach(rule -> names.add(((FieldRule) rule).fieldName));
        fields.setText(String.join(", ", names));
    }

    /**
     * Splits the field box on commas, drops blank pieces and trims the rest, so "a, , b.c" gives
     * rules a and b.c and an empty box gives none; each rule matches by absolute path.
     */
    private ComparisonConfig buildConfig() {
        FieldRuleList rules = new FieldRuleList();
        for (String name : fields.getText().split(",")) {
            if (!name.isBlank()) {
                rules.add(new FieldRule(name.trim(), MatchType.ABSOLUTE_PATH));
            }
        }
        // The same names go in twice, the second time as a new FieldRuleList built from the first,
        // and load reads them back from one list or the other by mode.
        return new ComparisonConfig(source.config(), target.config(), true, null, CompareMode.values()[mode.getSelectionIndex()],
                rules, new FieldRuleList(rules));
    }

    /** Compares the two collections in the background and shows the differences (Compare, or a saved compare's run). */
    public void compare() {
        // connect returns null when a side lacks a chosen connection, database or collection; the
        // target is only tried once the source gave a connection, and either null ends here with
        // one message.
        Connection sourceConnection = source.connect();
        Connection targetConnection = sourceConnection == null ? null : target.connect();
        if (targetConnection == null) {
            status.setText("Choose a connection, database and collection for source and target.");
            return;
        }
        // Read from the widgets here, on the UI thread, before the worker starts, since the worker
        // may not touch SWT widgets.
        ComparisonConfig config = buildConfig();
        // Stays disabled until show or the failure branch below enables it again.
        compareButton.setEnabled(false);
        status.setText("Comparing...");
        table.removeAll();
        Thread worker = new Thread(() -> {
            try {
                ComparisonResult result = new CollectionComparer(config, sourceConnection, targetConnection).compare();
                runOnUi(() -> show(result));
            } catch (RuntimeException e) {
                Logger.error(e, "Compare failed");
                runOnUi(() -> {
                    compareButton.setEnabled(true);
                    status.setText(ErrorUtils.toMessage("Compare failed: ", e));
                });
            }
        }, "Compare collections");
        // Daemon, so a running compare does not keep the JVM alive when the program exits.
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * One row per differing field path, keyed by the pair's source key, then one per document only
     * in source and one per document only in target; a pair differing in a and b.c gives two rows
     * with the same key.
     */
    private void show(ComparisonResult result) {
        compareButton.setEnabled(true);
        for (Object item : result.getDifferences()) {
            DocDiff diff = (DocDiff) item;
            diff.getDifferentPaths().forEach(path -> row(diff.getPair().getSourceKey(), "Field differs", path));
        }
        result.getSourceOnlyKeys().forEach(key -> row(key, "Only in source", ""));
        result.getUniqueKeys().forEach(key -> row(key, "Only in target", ""));
        // For example "120 document pairs compared: 3 differ, 1 only in source, 0 only in target
        // (850 ms)"; "differ" counts document pairs, not field rows.
        status.setText(String.format("%d document pairs compared: %d differ, %d only in source, %d only in target (%d ms)",
                result.getProcessedCount(), result.getDifferences().size(), result.getSourceOnlyKeys().size(),
                result.getUniqueKeys().size(), result.getDuration()));
    }

    private void row(Object key, String difference, String field) {
        new TableItem(table, SWT.NONE).setText(new String[] { String.valueOf(key), difference, field });
    }

    @Override
    public StateHolder getState() {
        return null;
    }

    /** One side's connection, database, collection and filter. */
    private final class Side {
        private final Combo connection;
        private final Text database;
        private final Text collection;
        private final Text filter;

        Side(String title, ConnectionEntry selected) {
            new Label(DataCompareTab.this, SWT.NONE).setText(title);
            connection = new Combo(DataCompareTab.this, SWT.READ_ONLY);
            entries.forEach(entry -> connection.add(entry.getName()));
            database = text("database");
            collection = text("collection");
            // Empty cell that puts the filter under the connection combo in the four-column grid.
            new Label(DataCompareTab.this, SWT.NONE);
            filter = text("filter, e.g. {\"status\": \"A\"}");
            filter.setLayoutData(t3.utils.swt.LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).span(3, 1).build());
            select(selected);
        }

        private Text text(String message) {
            Text text = new Text(DataCompareTab.this, SWT.BORDER);
            text.setMessage(message);
            text.setLayoutData(t3.utils.swt.LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
            return text;
        }

        /**
         * Selects the item whose entry has the same id; with a null entry or no match the current
         * selection is left as it was.
         */
        private void select(ConnectionEntry entry) {
            for (int i = 0; entry != null && i < entries.size(); i++) {
                if (entries.get(i).getId().equals(entry.getId())) {
                    connection.select(i);
                }
            }
        }

        void show(ConnectionEntry entry, CollectionConfig config) {
            select(entry);
            database.setText(config.getDatabaseName());
            collection.setText(config.getCollectionName());
            filter.setText(config.getFilterQuery() == null ? "" : config.getFilterQuery());
        }

        /**
         * Database and collection are trimmed; a blank filter becomes
         * CollectionConfig.EMPTY_FILTER, a non-blank one is passed as typed.
         */
        CollectionConfig config() {
            return new CollectionConfig(database.getText().trim(), collection.getText().trim(),
                    filter.getText().isBlank() ? CollectionConfig.EMPTY_FILTER : filter.getText(), CollectionConfig.dp);
        }

        /**
         * Null when nothing is selected, and that null is what a saved compare then stores.
         */
        UUID id() {
            return connection.getSelectionIndex() < 0 ? null : entries.get(connection.getSelectionIndex()).getId();
        }

        Connection connect() {
            // Nothing is opened unless a connection is chosen and both database and collection are
            // non-blank; the filter may be empty.
            if (connection.getSelectionIndex() < 0 || database.getText().isBlank() || collection.getText().isBlank()) {
                return null;
            }
            return callbacks.open(entries.get(connection.getSelectionIndex()));
        }
    }
}
