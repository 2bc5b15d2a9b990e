/*
 * Edits a migration from SQL held as a MigrationFromSqlJob: the source SQL connection and its
 * units, each moving a query's rows into a database and collection. The constructor builds the job
 * tool bar, whose snapshot is a task wrapping a copy of the job and whose preview action calls
 * run. It also builds a drop-down of saved SQL connections, the unit list, and the fields for a
 * new unit. Adding and removing change the job's entries and the list at the same index, so row i
 * always shows entry i. getState saves the job as a map, and MigrationState rebuilds the tab from
 * it when the licence has the SQL migration feature.
 */
package t3.eldanex.gui.migrationsql;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppContext;
import t3.common.lic.feature.LicenseGate;
import t3.f.schedule.JobDialog;
import t3.f.schedule.JobDialogBuilder;
import t3.f.schedule.JobDialogHook;
import t3.task.MigrationFromSqlTask;
import t3.sqlnosql.connection.SqlConnection;
import t3.sqlnosql.connection.SqlConnectionDetails;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.LicenseLinks;
import t3.utils.connman.SqlConnectionManager;
import t3.utils.export.InsertionMode;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.sqlimport.ImportSourceType;
import t3.utils.sqlimport.SqlImportUnit;
import t3.utils.sqlmigration.MigrationFromSqlJob;
import t3.utils.state.StateHolder;
import t3.utils.state.StateReader;
import t3.utils.state.Stateful;
import t3.utils.ui.tabs.TabContainer;
import t3.utils.ui.tabs.TabItemBase;

/**
 * The migration from SQL: the SQL connection read from, and units that each move a query's rows
 * into a collection of the MongoDB connection the tab was opened for.
 */
public class MigrationFromSqlTab extends TabItemBase {

    private MigrationFromSqlJob job;
    private final Combo sqlConnections;
    private final org.eclipse.swt.widgets.List unitList;
    private final Text query;
    private final Text database;
    private final Text collection;

    private MigrationFromSqlTab(Composite parent, TabContainer container, MigrationFromSqlJob job, String databaseName, String taskName) {
        super(parent, SWT.NONE);
        this.job = job;
        setLayout(new GridLayout(2, false));

        // the migration is kept as a task (MigrationFromSqlTask) from the job tool bar, as the migration to SQL's
        JobDialog<MigrationFromSqlTask> jobEditor = new JobDialogBuilder<MigrationFromSqlTask>()
            .withName(taskName)
            .withTitle("Migration from SQL")
            .withShell(parent.getShell())
            .withSnapshotLoader((name, saved) -> MigrationFromSqlTask.create(name, this.job.getCopy()))
            .withAllPreviews(() -> {
                // The tool bar's preview runs the migration and returns nothing.
                run();
                return null;
            })
            .withOnSave(task -> container.setText(task.getName()))
            .build();
        new JobDialogHook(this, SWT.NONE, jobEditor).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

        new Label(this, SWT.NONE).setText("SQL connection:");
        sqlConnections = new Combo(this, SWT.READ_ONLY);
        // Read once, so a combo index is also an index into this list, which the listener below
        // relies on.
        List<SqlConnectionDetails> saved = SqlConnectionManager.getInstance().getConnections();
        saved.forEach(c -> sqlConnections.add(c.getName()));
        // Choosing a connection sets it as the job's source right away.
        sqlConnections.addListener(SWT.Selection, e -> job.setSourceConnection(saved.get(sqlConnections.getSelectionIndex())));
        // Selects the saved connection whose id is the job's source; with no match, the combo
        // stays empty.
        for (int i = 0; i < saved.size(); i++) {
            if (saved.get(i).getId().equals(job.getSourceConnectionId())) {
                sqlConnections.select(i);
            }
        }

        new Label(this, SWT.NONE).setText("Units:");
        unitList = new org.eclipse.swt.widgets.List(this, SWT.BORDER | SWT.V_SCROLL);
        unitList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Listed in the job's order, so list index i is entry i.
        job.getEntries().forEach(unit -> unitList.add(describe(unit)));

        new Label(this, SWT.NONE).setText("SQL query:");
        query = new Text(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
        query.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        new Label(this, SWT.NONE).setText("Target database:");
        database = new Text(this, SWT.BORDER);
        database.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Prefilled with the database the tab was opened for; createFromJob and a restore pass
        // null, which leaves it empty.
        database.setText(databaseName == null ? "" : databaseName);
        new Label(this, SWT.NONE).setText("Target collection:");
        collection = new Text(this, SWT.BORDER);
        collection.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        Composite buttons = new Composite(this, SWT.NONE);
        buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false, 2, 1));
        buttons.setLayout(new GridLayout(2, true));
        button(buttons, "Add unit").addListener(SWT.Selection, e -> addUnit());
        button(buttons, "Remove unit").addListener(SWT.Selection, e -> removeUnit());
    }

    private static Button button(Composite parent, String text) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        return button;
    }

    /**
     * Source "orders" into database "shop", collection "orders" reads "orders → shop.orders".
     */
    private static String describe(SqlImportUnit unit) {
        return unit.getSourceName() + " → " + unit.getTargetDatabase() + "." + unit.getTargetCollection();
    }

    public static MigrationFromSqlTab create(Composite parent, TabContainer container, UUID connectionId, String database) {
        // A fresh job with a random id, the given connection id and no units.
        MigrationFromSqlJob job = new MigrationFromSqlJob(UUID.randomUUID(), null, connectionId, new ArrayList<>());
        return new MigrationFromSqlTab(parent, container, job, database, null);
    }

    public static MigrationFromSqlTab createFromJob(Composite parent, TabContainer container, MigrationFromSqlJob job, String name,
            SqlConnection connection) {
        // The tab edits a copy, so the caller's job is untouched; a given SQL connection replaces
        // the copy's source.
        MigrationFromSqlJob copy = job.getCopy();
        if (connection != null) {
            copy.setSourceConnection(connection.getConfig());
        }
        return new MigrationFromSqlTab(parent, container, copy, null, name);
    }

    public MigrationFromSqlJob getJob() {
        // A copy, so callers cannot change the job the tab edits.
        return job.getCopy();
    }

    /** The tab's saved state: the migration. */
    static final class MigrationState extends StateHolder {

        @Override
        public String getType() {
            return "MigrationFromSqlTab";
        }

        /** Opens the tab again at the next start where its opener's licence gate would let it open (as the due runs check). */
        @Override
        public Stateful restore(StateReader reader) {
            return LicenseChecker.hasFeature(LicenseFeature.SQL_MIGRATION) ? open(reader) : null;
        }

        private Stateful open(StateReader reader) {
            // Parent and tab item come from the reader, and the job from the map that getState
            // stored under "job"; the database and task name are null.
            return new MigrationFromSqlTab((Composite) reader.get("parent"), (TabContainer) reader.get("tabItem"),
                    MigrationFromSqlJob.fromMap((Map) get("job")), null, null);
        }
    }

    @Override
    public StateHolder getState() {
        StateHolder state = new MigrationState();
        storeState(state);
        // Stored under the key that MigrationState.open reads back.
        state.put("job", job.toMap(true));
        return state;
    }

    private void addUnit() {
        // All three fields are needed; text of only whitespace counts as blank.
        if (query.getText().isBlank() || database.getText().isBlank() || collection.getText().isBlank()) {
            MessageDialogs.showWarning(getShell(), "Migration from SQL", "A unit needs a query, a target database and a target collection.");
            return;
        }
        // The target collection's text also serves as the unit's source name; texts are kept as
        // typed, not trimmed.
        SqlImportUnit unit = new SqlImportUnit(collection.getText(), query.getText(), null, database.getText(), collection.getText(),
                ImportSourceType.QUERY, InsertionMode.INSERT_WITH_NEW_ID_ON_CLASH);
        // The entry and its list row are added together to keep the indexes aligned, and then the
        // change is reported.
        job.getEntries().add(unit);
        unitList.add(describe(unit));
        notifyChanged();
    }

    private void removeUnit() {
        // -1 when no row is selected, which leaves the job unchanged.
        int index = unitList.getSelectionIndex();
        if (index >= 0) {
            job.getEntries().remove(index);
            unitList.remove(index);
            notifyChanged();
        }
    }

    private void run() {
        // A migration needs a source connection and at least one unit before anything is saved.
        if (job.getSourceConnectionId() == null || job.getEntries().isEmpty()) {
            MessageDialogs.showWarning(getShell(), "Migration from SQL", "Choose a SQL connection and add at least one unit.");
            return;
        }
        // Under a restricted licence the notice is shown, and the run still goes on afterwards.
        if (LicenseGate.isRestricted()) {
            showLicenseNotice(getShell());
        }
        try {
            // A copy of the job is passed on; any failure is logged and shown, and the tab stays
            // as it is.
            AppContext.getInstance().saveSqlExportJob(job.getCopy(), true);
        } catch (Exception e) {
            Logger.error(e, "Error when executing migration from SQL");
            MessageDialogs.showError(getShell(), "Migration from SQL", e.getMessage(), e);
        }
    }

    /**
     * Tells a restricted licence's user that each unit is limited to 1,000 rows.
     */
    public static void showLicenseNotice(Shell shell) {
        // The message is built from the licence text that the gate passes in, next to the title
        // and the dialog's key.
        LicenseGate.showLimitDialog(shell,
                "This migration is limited to 1,000 rows per query",
                license -> "Your " + license + " grants you access to SQL Migration with a limit of 1,000 rows per query.\n\nTo migrate tables of unlimited size, get in touch with our Sales team at " + LicenseLinks.salesEmail + ".",
                "migration_from_sql_1000_rows_limit");
    }
}
