/*
 * Hosts a tab that edits one migration job: a source connection, a target SQL connection and an
 * ordered list of export units, each of which can open in its own closable sub-tab. Factories
 * build the tab from a connection with schema/table pairs or from a copy of a job, and a state-map
 * constructor rebuilds it from saved tab state, reopening unit tabs and reconnecting the source.
 * Edits call scheduleRefresh, which only raises a flag; a half-second daemon timer drains that
 * flag and recomputes the title asterisk by comparing the job's map form with the saved baseline.
 * The job dialog built in initLayout calls back into the validation, preview, snapshot and copy
 * methods here. Previews check validation and license before any units are dispatched.
 */
package t3.eldanex.gui.migrationsql;

import com.google.common.base.Strings;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.common.lic.feature.LicenseGate;
import app.eldanex.gui.AppContext;
import app.eldanex.gui.TabManager;
import t3.task.MigrationToSqlTask;
import t3.f.schedule.CloseConfirmDialog;
import t3.f.schedule.JobExecutionKind;
import t3.f.schedule.GeneralExportAction;
import t3.f.schedule.JobDialog;
import t3.f.schedule.JobDialogBuilder;
import t3.f.schedule.JobDialogHook;
import t3.f.schedule.JobExecutionConfirm;
import t3.f.schedule.JobHost;
import t3.sqlnosql.SqlFormat;
import t3.sqlnosql.connection.SqlConnectionDetails;
import t3.sqlnosql.connection.SqlConnection;
import t3.utils.CloseGuard;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.LicenseLinks;
import t3.utils.connman.Connection;
import t3.utils.connman.ExportTarget;
import t3.utils.export.collectionimport.ConnectionSource;
import t3.utils.export.controls.SourcePanel;
import t3.utils.importexport.SettingsProvider;
import t3.utils.gui.SelectionListener;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.settings.AppSettings;
import t3.utils.sqlexport.ExportUnit;
import t3.utils.sqlexport.JobError;
import t3.utils.sqlexport.PreviewListener;
import t3.utils.sqlexport.MigrationJob;
import t3.utils.sqlexport.PreviewResult;
import t3.utils.sqlexport.PreviewRunner;
import t3.utils.sqlexport.mongomappings.CollectionMapping;
import t3.utils.sqlexport.mongomappings.MappingOption;
import t3.utils.sqlexport.naming.SqlNameBuilder;
import t3.utils.sqlexport.model.SourceCollection;
import t3.utils.state.StateHolder;
import t3.utils.state.StateReader;
import t3.utils.swt.ExtendedTabFolder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.UiUtils;
import t3.utils.swt.WidgetFactory;
import t3.utils.ui.tabs.TabContainer;
import t3.utils.ui.tabs.TabHolder;
import t3.utils.ui.tabs.TabItemBase;
import t3.utils.tutorial.TutorialBuilder;
import t3.utils.tutorial.TutorialHost;

public final class MigrationToSqlTab extends TabItemBase implements JobHost, TutorialHost, CloseGuard, SelectionListener {

	/**
	 * Loaded once per class and shared by every tab instance for the tutorial button.
	 */
	private static final Image documentationIcon = IconRegistry.getImage(IconKey.GenerateDocumentation);

    /**
     * Starts a fresh job whose output directory is the user's home folder. Mappings are read only
     * when a connection is given, so mappings must be non-null in that case. Each entry must be a
     * Pair of schema and table, and pairs with a blank schema or a null or empty table are
     * skipped. No saved baseline is passed, so isDirty reports false until the first save.
     */
    public static MigrationToSqlTab createForConnection(Composite parent, TabContainer tabItem, Connection connection, List mappings) {
        MigrationJob job = new MigrationJob();
        job.setOutputDirectory(System.getProperty("user.home")); //$NON-NLS-1$

        if (connection != null) {
            job.setSourceConnection(connection.getConnectionEntry());
            for (Iterator it = mappings.iterator(); it.hasNext();) {
                Pair pair = (Pair) it.next();
                String schema = (String) pair.getFirst();
                String table = (String) pair.getSecond();
                if (StringUtils.isNotBlank(schema) && !Strings.isNullOrEmpty(table)) {
                    job.addUnit(ExportUnit.create(job, schema, table));
                }
            }
        }

        // The six-argument factory uses this job as is, with no copy, unlike the five-argument
        // overload.
        MigrationToSqlTab tab = createFromJob(parent, tabItem, job, null, null, null);
        // the overview shows the source connection, and the units are mapped from it
        if (connection != null) {
            tab.connectionSource.setConnection(connection);
            // Sampling is posted to the UI queue so that it runs after construction has finished;
            // the job overload of saveOpenUnits samples every unit in order.
            UiUtils.runAsync(tab.unitsViewer.getControl(), () -> tab.saveOpenUnits(tab.job));
        }
        return tab;
    }

    /**
     * Edits happen on a copy, so the caller's job is left untouched. The baseline is copied before
     * the target connection is set, so isDirty compares later edits with the job as it was passed
     * in.
     */
    public static MigrationToSqlTab createFromJob(Composite parent, TabContainer tabItem, MigrationJob job, String taskName, SqlConnection targetConnection) {
        MigrationJob configCopy = job.copy();
        MigrationJob initialSave = configCopy.copy();
        configCopy.setSqlConnection(targetConnection);
        return createFromJob(parent, tabItem, configCopy, initialSave, taskName, targetConnection);
    }

    public static MigrationToSqlTab createFromJob(Composite parent, TabContainer tabItem, MigrationJob job, MigrationJob savedJob, String taskName, SqlConnection targetConnection) {
        // The job's own id names the tab, so each migration gets its own test name.
        MigrationToSqlTab tab = new MigrationToSqlTab(parent, tabItem, job, savedJob, taskName, targetConnection, job.getId());
        // State registration runs only after the constructor has built the whole layout.
        tab.registerState();
        return tab;
    }

    /**
     * Fields are set before startPeriodicUpdate and initLayout, because the layout and its
     * callbacks read job, savedJob and sqlConnection. The close guard reads jobEditor lazily
     * inside the lambda, so it can be registered before initLayout creates the editor.
     */
    private MigrationToSqlTab(Composite parent, TabContainer tabItem, MigrationJob job, MigrationJob savedJob, String taskName, SqlConnection targetConnection, UUID id) {
        super(parent, SWT.NONE, null);
        tabHolder = new TabHolder(tabItem);
        tabItem.setCloseGuard((t, w) -> jobEditor.confirmClose(w.getWidget().getShell()));
        this.job = job;
        this.savedJob = savedJob;
        this.sqlConnection = targetConnection;
        registerId(id);
        unitTabs = new HashMap();
        sourceCollections = Collections.emptyList();
        // Starts false, so the first timer tick does nothing until some edit calls
        // scheduleRefresh.
        refreshPending = new AtomicBoolean(false);
        // The timer starts before the layout exists. Its first tick is 500 ms later, and it only
        // does work once the flag is raised.
        startPeriodicUpdate();
        initLayout(taskName);
    }

    /** Names the tab for UI tests, one name per migration. */
    private void registerId(UUID id) {
        registerControl(this, TAB_ID + id);
    }

    /**
     * Re-samples every unit on the calling thread, each one blocking until its sample returns,
     * then notifies listeners once at the end.
     */
    public void reloadUnits() {
        saveOpenUnits(this.job);
        notifyChanged();
    }

    @SuppressWarnings("unchecked")
    MigrationToSqlTab(StateMap state, StateReader savedTab) {
        this(((Composite)savedTab.get("parent")), ((TabContainer)savedTab.get("tabItem")), MigrationJob.fromMap((Map) state.get("job")), state.get("savedJob") != null ? MigrationJob.fromMap((Map) state.get("savedJob")) : null, (String) state.get("taskName"), null, null);
        // The snapshot is built with includesSavedState false, so units are neither prepared nor
        // pushed into the viewer here.
        TabManager.getInstance().registerTab(this, buildJobSnapshot(jobEditor.getTaskName(), false));
        Object tutorialDisplayed = state.get("isTutorialDisplayed");
        if (tutorialDisplayed != null && ((Boolean) tutorialDisplayed).booleanValue()) {
            showTutorial();
        }
        updateTabTitle();
        restoreOpenUnits(state);
        // When a connection is restored, every open unit tab reloads its source on the UI thread.
        restoreConnection(state, (source) -> {
            connectionSource.setConnection(source);
            runOnUi(() -> {
                for (UnitTab unitTab : (Collection<UnitTab>) unitTabs.values()) {
                    unitTab.refreshSource(true);
                }
            });
        });
        // The value is unboxed, so the state must contain this key; toStateMap always writes it.
        int openTabIndex = (int) state.get("selectedTabIndex");
        tabFolder.setSelection(openTabIndex);

        // Reconnects by id in the background. On success the connection is shown, and it is
        // enabled if the job marks it as linked. On failure the source view is cleared. Both
        // callbacks do nothing once the tab is disposed.
        if (job.getConnectionId() != null) {
            runOnUi(() -> { AppContext.getInstance().connect(job.getConnectionId(), (c) -> UiUtils.runUi(() -> {
                if (!isDisposed()) {
                        connectionSource.setConnection(c);
                        if (job.isConnectionLinked()) {
                            job.setConnectionEnabled(true);
                        }
                    }
            }), (err) -> { UiUtils.runUi(() -> {
                if (!isDisposed()) {
                        resetSourceView();
                    }
            }); });
            });
        }
    }

    public Connection getConnection() {
        return connectionSource.getConnection();
    }

    public SqlConnection getSqlConnection() {
        return sqlConnection;
    }
    @Override
    public void resetJob() {
        // Replaces the baseline with an empty job, so the next timer tick compares the current job
        // with that empty job.
        savedJob = new MigrationJob();
        scheduleRefresh();
    }

    /**
     * Only raises the flag and notifies listeners. The title update waits for the timer, so
     * several edits within 500 ms collapse into one update.
     */
    final void scheduleRefresh() {
        refreshPending.set(true);
        notifyChanged();
    }

    /**
     * An unnamed task never gets a title here; it keeps whatever text its container already has.
     */
    private void updateTabTitle() {
        if (jobEditor.getTaskName() == null || isDisposed()) {
            return;
        }
        if (isDirty()) {
            tabHolder.getContainer().setText(jobEditor.getTaskName() + '*');
        } else {
            tabHolder.getContainer().setText(jobEditor.getTaskName());
        }
    }

    private boolean isDirty() {
        // Reads as (savedJob == null || no task name) ? false : maps differ. Example: a named task
        // saved with one unit, with a second unit added since, compares unequal maps and so is
        // dirty.
        return savedJob == null || jobEditor.getTaskName() == null ? false : !savedJob.toMap().equals(job.toMap());
    }

    private void startPeriodicUpdate() {
        // A daemon timer does not keep the JVM alive, and the dispose listener below cancels it
        // together with the tab.
        Timer updateTimer = new Timer("Migration To SQL Tab - Periodic Update", true);
        updateTimer.schedule(new PeriodicRefreshTask(this, updateTimer), 500L, 500L);
        addDisposeListener(event -> updateTimer.cancel());
    }

    final void runPendingRefresh() {
        // getAndSet clears the flag in one atomic step. A refresh requested while this tick is
        // running sets the flag again and is handled on the next tick instead of being lost.
        if (refreshPending.getAndSet(false)) {
            UiUtils.runAsyncGuarded(refreshPending, this::updateTabTitle);
        }
    }

    private void initLayout(String taskName) {
        setLayout(GridLayoutBuilder.newBuilder().margins(3, 3, 0, 0).spacing(0, 5).build());

        // Every validation, preview, snapshot, copy and dirty callback points back at this tab, so
        // the editor always works on the live job field.
        jobEditor = new JobDialogBuilder<MigrationToSqlTask>()
            .withName(taskName)
            .withTitle("MigrationToSql Tab")
            .withValidator(this::validateJob)
            .withAllDescriptions(this::getAllDescriptions)
            .withSelectedDescriptions(this::getSelectedDescriptions)
            .withShell(getShell())
            .withSnapshotLoader(this::buildJobSnapshot)
            .withCopyBuilder(this::buildJobCopy)
            .withOnSave(jobSnapshot -> {
                // Saving makes the saved snapshot's job the new baseline. The title is written
                // without an asterisk, and the tab is registered again under the new snapshot.
                savedJob = jobSnapshot.getMigrationJob();
                TabContainer tabContainer = tabHolder.getContainer();
                // The container can already be disposed when a save completes during closing.
                if (!tabContainer.isDisposed()) {
                    tabContainer.setText(jobEditor.getTaskName());
                }
                TabManager.getInstance().registerTab(this, jobSnapshot);
                notifyChanged();
            })
            .withRunAllConfirm(this::confirmRunAll)
            .withRunSelectedConfirm(this::confirmRunSelected)
            .withAllPreviews(this::getAllPreviews)
            .withSelectedPreviews(this::getSelectedPreviews)
            .withDirtyCheck(this::isDirty)
            .build();

        Composite menuLine = new Composite(this, SWT.NONE);
        menuLine.setLayoutData(LayoutDataBuilder.newBuilder().size(SWT.FILL, SWT.FILL).grab(true, false).build());
        menuLine.setLayout(GridLayoutBuilder.create().margins(0, 0).columns(2).build());

        List staticActions = new ArrayList<>();
        staticActions.add(new GeneralExportAction("General export settings",
            IconRegistry.getImage(IconKey.CogWheel),
            e -> {
                // The dialog is seeded with the job's default option and with whether any selected
                // unit is incremental.
                GeneralSettingsDialog exportSettings = new GeneralSettingsDialog(getShell(), job.getDefaultOption(), getSelectedUnits().stream().anyMatch(ExportUnit::isIncremental));
                // Zero is Window.OK. The chosen option goes to the job and to every open unit tab,
                // so open editors stay consistent with the job.
                if (exportSettings.open() == 0) {
                    boolean newOption = exportSettings.isSelected();
                    job.setDefaultOption(newOption);
                    for (UnitTab unitTab : (Collection<UnitTab>) unitTabs.values()) {
                        unitTab.setDefaultOption(newOption);
                    }
                }
            }));

        JobDialogHook menu = new JobDialogHook(menuLine, SWT.NONE, jobEditor, "Run migration", "Run selected units", staticActions);
        menu.setLayoutData(LayoutDataBuilder.create().grab(true, false).size(SWT.FILL, SWT.FILL).indent(0, 5).build());
        // Menu changes can alter its height, so the whole tab is laid out again unless it is
        // disposed.
        menu.setOnUpdate(()-> {
            if (!isDisposed()) {
                layout(true, true);
            }
        });

        ToolBar tb = WidgetFactory.TOOLBAR.create(menuLine);
        tb.setLayoutData(LayoutDataBuilder.create().size(SWT.END, SWT.FILL).indent(0, 5).build());
        tb.setLayout(GridLayoutBuilder.create().build());
        // Create the Help button
        ToolItem helpButton = new ToolItem(tb, SWT.PUSH);
        helpButton.setImage(documentationIcon);
        helpButton.setText("Show tutorial");
        helpButton.setToolTipText("Show a quick tutorial on how to use Migration to SQL");
        helpButton.addSelectionListener(new TutorialButtonListener(this));

        // The overview is the first tab added; the state methods rely on its title and position.
        tabFolder = UiUtils.createTabFolder(this);
        tabFolder.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        CTabItem overview = tabFolder.addTab("Overview", createOverviewContent(tabFolder));
        tabFolder.addSelectionListener(new OverviewSelectListener(this));

        // A new, unnamed task opens on the tutorial tab unless the tutorial is hidden.
        if (StringUtils.isEmpty(taskName) && !AppSettings.getInstance().isTutorialHidden()) {
            showTutorial();
            tabFolder.setSelection(tutorialTab);
        } else {
            tabFolder.setSelection(overview);
        }

        // The units viewer has to exist once the overview content is built, because it is
        // refreshed right here.
        unitsViewer.refresh();
        // A target connection passed to a factory is applied only now, because connectSource posts
        // work to the source panel built above.
        if (sqlConnection != null) {
            connectSource(sqlConnection);
        }
    }

    @Override
    public void selectOverviewTab() {
        if (UiUtils.isNullOrDisposed(tabFolder)) {
            return;
        }
        for (CTabItem tab : tabFolder.getItems()) {
            if ("Overview".equals(tab.getText())) {
                tabFolder.setSelection(tab);
            }
        }
    }

    @Override
    public boolean isTutorialOptedOut() {
        // The opt-out lives in global app settings, so it applies to every tab of this kind.
        return AppSettings.getInstance().isTutorialHidden();
    }

    @Override
    public void setTutorialOptedOut(boolean optedOut) {
        AppSettings.getInstance().setTutorialHidden(optedOut);
    }

    private Composite createOverviewContent(Composite parent) {
        return new OverviewTab(this, parent, SWT.NONE);
    }

    /**
     * Builds the tutorial only when none exists or the old one was disposed; later calls just
     * notify listeners.
     */
    final void showTutorial() {
        if (UiUtils.isNullOrDisposed(tutorial)) {
            tutorial = TutorialBuilder.create(tabFolder, this, "Migrate from MongoDB to SQL")
                    .withDescription("Export MongoDB collections to SQL tables or files in just a few steps:")
                    .withFooter("")
                    .withSteps(
                            TutorialBuilder.step("Choose your MongoDB migration source and SQL target destination:",
                            "Select a MongoDB source connection and your SQL target server or folder."),
                            TutorialBuilder.step("Add one or more export units:",
                            "Click on \"Add export units\" and choose as many as you need. Each export unit corresponds to a MongoDB collection or view to be exported to SQL."),
                            TutorialBuilder.step("Map MongoDB fields to SQL columns:",
                            "Select an export unit and click on “Mappings” – or double-click on any unit – to <a href=\"https://docs.example/knowledge-base/articles/mongodb-to-sql-migration/?utm_source=mongodb-to-sql-migration&utm_medium=tutorial&utm_campaign=inapp#mappings\">configure how documents should be mapped " +
                                    "to SQL tables</a> before exporting."),
                            TutorialBuilder.step("Preview SQL tables and statements:",
                            "Click on the SQL Table Preview or SQL Statement Preview tabs to double-check that your migration looks correct and make mapping adjustments as needed."),
                            TutorialBuilder.step("Run your migration – or save it as a task for future reuse:",
                            "Run selected export units or the entire migration. Alternatively, save the migration as a task that you can later run on-demand or schedule.")
                    )
                    .withId("sqlmigration").build();
            // The tutorial tab is kept so that initLayout can select it for new, unnamed tasks.
            tutorialTab = tabFolder.addTab("Migration To SQL tutorial", tutorial, true, 0);
        }
        notifyChanged();
    }

    /**
     * A null result means the chooser was cancelled, and the current connection is kept.
     */
    final void openSqlConnection() {
        SqlConnection connection = AppContext.getInstance().getConnectionManager().chooseSqlConnection(ExportTarget.MIGRATION_TO_SQL);
        if (connection != null) {
            connectSource(connection);
            scheduleRefresh();
        }
    }

    /**
     * Closes the target SQL connection and clears the field even when close throws; the failure is
     * only logged. Only with reset does it also schedule a refresh and clear the source view.
     */
    void closeSourceConnection(boolean reset) {
        if (sqlConnection != null) {
            try {
                sqlConnection.close();
            } catch (Exception e) {
                Logger.warn(e);
            }
            sqlConnection = null;
        }

        if (reset) {
            scheduleRefresh();
            resetSourceView();
        }
    }

    /**
     * Does nothing without a source connection or when the dialog is cancelled.
     */
    final void addExportUnits() {
        Connection connection = connectionSource.getConnection();
        if (connection == null) {
            return;
        }
        Shell shell = getShell();
        SourceSelectionDialog dialog = new SourceSelectionDialog(shell, connection);
        dialog.setMultiSelect(false);
        if (dialog.open() != Window.OK) {
            return;
        }

        // Each selection becomes a new unit bound to this job, keeping the selection's schema and
        // table.
        List newUnits = dialog.getSelections().stream().map(s -> ExportUnit.create(job, s.getSchema(), s.getTable())).collect(Collectors.toList());

        // Passing the current unit count as the index appends the new units at the end.
        addUnits(newUnits, job.getUnits().size());
        scheduleRefresh();
    }

    /**
     * Opens the source dialog preset to the unit's current schema and table. For each selection
     * the user is asked what to do. Choice 0 (Cancel) or -1 (dialog dismissed) changes nothing,
     * choice 1 passes true to applyUnitSource, and choice 2 passes false. A refresh is scheduled
     * whenever the dialog returns OK, even if every choice was Cancel.
     */
    private void configureUnitSources(ExportUnit unit) {
        Connection connection = connectionSource.getConnection();
        if (connection == null) {
            return;
        }
        Shell shell = getShell();
        SourceSelectionDialog dialog = new SourceSelectionDialog(shell, connection, new SourceSelection(unit.getSchema(), unit.getTable()));
        if (dialog.open() != Window.OK) {
            return;
        }
        dialog.getSelections().stream().forEach(s -> {
            int dialogOption = MessageDialogs.askChoice(getShell(), "Would you like to replace the current mapping configuration?", "You're about to replace the mapping with a new default mapping based on the new source collection's data", 5, new String[]{ "Cancel", "Keep current mapping configuration", "Replace mapping configuration" }, 0);
            boolean applyCurrentMapping = dialogOption == 1;
            boolean dontApplyChanges = dialogOption == 0 || dialogOption == -1;

            if (!dontApplyChanges) {
                applyUnitSource(unit, s.getSchema(), s.getTable(), applyCurrentMapping);
                unitsViewer.refresh();
            }
        });

        scheduleRefresh();
    }

    /**
     * Sets schema and table first. When the flag is true, only an open tab for the unit reloads
     * its mapping, and the file path stays as it was. Otherwise the file path is rebuilt from
     * schema and table and a sample of 50 is requested; the mapping is replaced when the callback
     * runs. The unit is returned at once, possibly before that callback.
     */
    public ExportUnit applyUnitSource(ExportUnit unit, String schema, String table, boolean dontApplyCurrentMapping) {
        unit.setSchema(schema);
        unit.setTable(table);
        UnitTab unitTab = (UnitTab) unitTabs.get(unit);
        if (dontApplyCurrentMapping) {
            if (null != unitTab) {
                unitTab.reloadMapping();
            }
        } else {
            unit.setFilePath(MigrationJob.buildFilePath(schema, table));
            SampleLoader sampleLoader = new SampleLoader(this);
            sampleLoader.loadSample(getConnection(), unit.getSchema(), unit.getTable(), 50, (srcCollection, sample) -> {
                if (srcCollection != null) {
                    unit.setMapping(createUnitMapping(srcCollection));
                }
            });
        }
        return unit;
    }

    /**
     * Inserts into the job and refreshes the viewer right away. Sampling the new units is posted
     * to the UI queue, and each sample blocks until it returns; listeners are notified after all
     * of them.
     */
    final void addUnits(List units, int index) {
        job.insertUnits(units, index);
        unitsViewer.refresh();
        UiUtils.runAsync(unitsViewer.getControl(), () -> {
            units.forEach((Consumer<ExportUnit>) this::sampleUnit);
            notifyChanged();
        });
    }

    /**
     * Despite its name, this overload samples each unit of the given job in list order rather than
     * saving anything.
     */
    private void saveOpenUnits(MigrationJob job) {
        for (ExportUnit unit : job.getUnits()) {
            sampleUnit(unit);
        }
    }

    /**
     * Returns without sampling when there is no connection or it is not connected, so the unit
     * keeps its current mapping.
     */
    private void sampleUnit(ExportUnit unit) {
        Connection connection = getConnection();
        if (connection == null || !connection.isConnected()) {
            return;
        }
        SampleLoader sampleLoader = new SampleLoader(this);
        // The sampling thread blocks until the loader callback calls notifyAll; the lock is held
        // when wait is entered, so a notify cannot be lost before waiting starts. A failed sample
        // calls back too, with no collection, and leaves the unit's mapping unchanged.
        final Object lock = new Object();
        try {
            synchronized (lock) {
                sampleLoader.loadSample(connection, unit.getSchema(), unit.getTable(), 50, (srcCollection, sample) -> {
                    if (srcCollection != null) {
                        unit.setMapping(createUnitMapping(srcCollection));
                        // The callback may run off the UI thread, so the viewer row update is
                        // posted to the UI queue.
                        UiUtils.runAsync(MigrationToSqlTab.this, () -> unitsViewer.update(unit, null));
                    }
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                });
                lock.wait();
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag for callers, and the unit stays unsampled.
            Thread.currentThread().interrupt();
            return;
        }
    }

    /**
     * Builds a mapping from the sampled collection's name and schema using the job's naming
     * options. It then adds a name builder for the job's SQL format with prefix "DB" and the
     * link-objects-on-parent option.
     */
    private CollectionMapping createUnitMapping(SourceCollection srcCollection) {
        CollectionMapping mapping = new CollectionMapping(srcCollection.getName(), srcCollection.getSchemaObject(), job.getNamingOptions());
        SqlFormat format = job.getFormat();
        mapping.add(new SqlNameBuilder(format).withPrefix("DB"));
        mapping.add(MappingOption.LINK_OBJECTS_ON_PARENT);
        return mapping;
    }

    /**
     * For each selected unit, opens a new tab or selects the tab already open for it. With several
     * units selected, the last one processed ends up selected.
     */
    final void openUnitTabs() {
        List<ExportUnit> units = getSelectedUnits();
        if (units.isEmpty()) {
            return;
        }
        for (ExportUnit unit : units) {
            UnitTab existingUnitTab = (UnitTab) unitTabs.get(unit);
            if (existingUnitTab == null) {
                openUnitTab(unit, true);
            } else {
                CTabItem unitTabItem = findTabItem(tabFolder, existingUnitTab);
                if (unitTabItem != null) {
                    tabFolder.setSelection(unitTabItem);
                }
            }
        }

        scheduleRefresh();
    }

    @SuppressWarnings("boxing")
    private void openUnitTab(ExportUnit unit, boolean restore) {
        CTabItem tabItem = UiUtils.addTabItem(tabFolder, SWT.NONE);
        tabItem.setShowClose(true);

        UnitTab tabContent = new UnitTab(tabFolder, unit, this);
        unit.addListener(new UnitTabListener(this, unit, tabContent));

        tabItem.setControl(tabContent);
        unitTabs.put(unit, tabContent);

        tabItem.addDisposeListener(e -> {
            // Removing through the values view also removes the map entry, so closing a tab frees
            // its unit key. Notification is skipped while the application is closing.
            unitTabs.values().remove(tabContent);
            if (!AppContext.getInstance().isClosing()) {
                notifyChanged();
            }
        });

        updateUnitTabTitle(tabContent);
        tabFolder.setSelection(tabItem);

        tabContent.initialize(restore);
    }

    /**
     * Units are removed from the job before their tabs are disposed. Each disposal then runs the
     * tab's dispose listener, which drops its entry from unitTabs.
     */
    final void deleteSelectedUnits() {
        if (!MessageDialogs.confirm(getShell(), "Delete export units", "This action will permanently delete the selected export units.\n\nAre you sure you want to proceed?")) {
            return;
        }
        List<ExportUnit> units = getSelectedUnits();
        /* Delete units */
        for (ExportUnit unit : units) {
            job.removeUnit(unit);
        }
        /* Delete unit tabs */
        for (ExportUnit unit : units) {
            UnitTab tabContent = (UnitTab) unitTabs.get(unit);
            if (tabContent != null) {
                CTabItem tabItem = findTabItem(tabFolder, tabContent);
                if (tabItem != null) {
                    tabItem.dispose();
                }
            }
        }
        unitsViewer.refresh();
        scheduleRefresh();
    }

    final List<ExportUnit> getSelectedUnits() {
        // Every selected element is cast to ExportUnit, so the viewer input must contain only
        // units.
        return (List<ExportUnit>) unitsViewer.getStructuredSelection().toList().stream().map(ExportUnit.class::cast).collect(Collectors.toList());

    }

    /**
     * Does nothing for a null tab or a tab item that is missing or disposed; the title comes from
     * the unit.
     */
    private void updateUnitTabTitle(UnitTab tabContent) {
        if (tabContent == null) {
            return;
        }
        CTabItem tabItem = findTabItem(tabFolder, tabContent);
        if (!UiUtils.isNullOrDisposed(tabItem)) {
            tabItem.setText(tabContent.getUnit().getTabTitle());
        }
    }

    /**
     * The field, the job and the cached collection list are updated on the calling thread, while
     * the panel display and relayout are posted to the UI queue.
     */
    private void connectSource(SqlConnection connection) {
        sqlConnection = connection;
        SqlConnectionDetails config = connection.getConfig();
        job.setSqlConnection(connection);
        sourceCollections = sqlConnection.getSourceCollections();
        UiUtils.runAsync(sourcePanel, () -> {
            sourcePanel.showConnection(config);
            contentComposite.layout(true, true);
        });
    }

    /**
     * Mirrors connectSource by clearing the connection in both the field and the job. It uses an
     * empty list rather than null, so callers of getSourceCollections never see null.
     */
    private void resetSourceView() {
        sqlConnection = null;
        job.setSqlConnection(null);
        sourceCollections = Collections.emptyList();
        UiUtils.runAsync(sourcePanel, () -> {
            sourcePanel.showNoConnection();
            contentComposite.layout(true, true);
        });
    }

    private List getSourceCollections() {
        return sourceCollections;
    }

    /**
     * Counts every unit in the job, while confirmRunSelected counts only the selected rows.
     */
    private boolean confirmRunAll() {
        int count = job.getAllUnits().size();
        return JobExecutionConfirm.confirm(getShell(), count, JobExecutionKind.JOB_EXECUTION);
    }

    private boolean confirmRunSelected() {
        int count = getSelectedUnits().size();
        return JobExecutionConfirm.confirm(getShell(), count, JobExecutionKind.JOB_EXECUTION);
    }

    /**
     * Returns null when runPreview stopped early with an empty map, or when no result was produced
     * for this unit.
     */
    public PreviewResult getUnitPreview(ExportUnit unit, PreviewListener handler) {
        return ((Map<ExportUnit, PreviewResult>) runPreview(Collections.singletonList(unit), handler)).get(unit);
    }

    private Map getAllPreviews() {
        return runPreview(job.getAllUnits(), new PreviewFunction(this));
    }

    private Map getSelectedPreviews() {
        return runPreview(getSelectedUnits(), new PreviewFunction(this));
    }

    /**
     * Checks run in order and stop at the first failure with an empty map: validation (only the
     * first error is shown), the license feature, then the format's availability. A restricted
     * license only shows the limit dialog and still dispatches. Any exception during dispatch is
     * logged, shown to the user, and also yields an empty map.
     */
    private Map runPreview(List units, PreviewListener handler) {
        List<JobError> errors = job.validate(connectionSource.getConnection(), units);
        if (!errors.isEmpty()) {
            JobError error = errors.get(0);
            MessageDialogs.showWarning(getShell(), error.title, error.description);
            return Collections.emptyMap();
        }

        if (!LicenseChecker.hasFeature(LicenseFeature.SQL_MIGRATION)) {
            MessageDialogs.showWarning(getShell(), "Export Unavailable", "Migration To SQL is not available with the current license.");
            return Collections.emptyMap();
        }

        SqlFormat format = job.getFormat();
        if (!MigrationJob.isFormatAvailable(format)) {
            MessageDialogs.showWarning(getShell(), "Export Target Unavailable", "The export target '" + format.getDisplayName() + "' is not available with the current license.");
            return Collections.emptyMap();
        }

        if (LicenseGate.isRestricted()) {
            showLicenseLimitDialog(getShell());
        }

        try {
            AppContext context = AppContext.getInstance();
            PreviewRunner exporter = context.getMigrationScheduler();
            Map results = exporter.dispatchExport(units, job, handler, true);
            context.flush();
            return results;
        } catch (Exception ex) {
            Logger.warn(ex);
            MessageDialogs.showError(getShell(), "Error during export", ex.getMessage(), ex);
        }
        return Collections.emptyMap();
    }

    /**
     * The chosen collection name is stored as the unit's file path. Cancelling, or returning no
     * name, leaves the unit unchanged.
     */
    public void chooseUnitName(ExportUnit unit) {
        List sourceCollections = getSourceCollections();
        CollectionNameDialog dialog = new CollectionNameDialog(getShell(), sourceCollections);
        int open = dialog.open();
        String collection = dialog.getCollectionName();
        if (open != Window.OK || collection == null) {
            return;
        }
        unit.setFilePath(collection);
    }

    /**
     * Opens a dialog to select a target file for SQL export. Suggests the
     * default file name and, when the job's
     * {@link MigrationJob#getOutputDirectory() output directory} is an existing
     * folder, a default path inside it. The chosen file is stored relative to
     * that directory.
     *
     * @param unit                  the unit being edited
     */
    public void chooseSqlFile(ExportUnit unit) {
        String defaultFileName;
        // A unit with no usable file name falls back to a name built from its schema and table.
        if (StringUtils.isNotBlank(unit.getFileName())) {
            defaultFileName = unit.getFileName();
        } else {
            defaultFileName = MigrationJob.buildFilePath(unit.getSchema(), unit.getTable());
        }

        String fullOriginalPath = unit.getJob().getOutputDirectory();
        File originalPath = new File(fullOriginalPath);
        String defaultFilePath = null;
        // The suggested full path is offered only when the output directory exists as a directory;
        // otherwise only the file name is suggested.
        if (originalPath.isDirectory()) {
            defaultFilePath = originalPath.getAbsolutePath() + File.separator + defaultFileName;
        }

        String path = UiUtils.chooseFile(getShell(), "Select Target File Path", false, //$NON-NLS-1$
            new String[] { "*.sql", "*.*" }, //$NON-NLS-1$//$NON-NLS-2$
            Optional.of(new String[] { "SQL Files (*.sql)", "All Files (*.*)" }), //$NON-NLS-1$//$NON-NLS-2$
            Optional.of(defaultFileName), Optional.ofNullable(defaultFilePath));
        if (path == null) {
            return;
        }
        try {
            // Example: with output directory /home/u, choosing /home/u/out/a.sql stores
            // "out/a.sql", and choosing /tmp/a.sql stores "../../tmp/a.sql". When the exception
            // below is thrown, the unit keeps its old path.
            Path relativePath = originalPath.toPath().relativize(new File(path).toPath());
            if (relativePath != null) {
                unit.setFilePath(relativePath.toString());
            }
        } catch (IllegalArgumentException e) {
            /* Ignore: paths are not in the same volume */
        }
    }

    /**
     * Collects the descriptions of every validation error for all units; the selected variant
     * below validates only the selected rows.
     */
    private List<String> getAllDescriptions() {
        return job.validate(connectionSource.getConnection(), job.getAllUnits()).stream().map(e -> e.description).collect(Collectors.toList());
    }

    private List<String> getSelectedDescriptions() {
        return job.validate(connectionSource.getConnection(), getSelectedUnits()).stream().map(e -> e.description).collect(Collectors.toList());
    }

    /**
     * True only when validating all units against the current source connection yields no errors.
     */
    private boolean validateJob() {
        return job.validate(connectionSource.getConnection(), job.getAllUnits()).isEmpty();
    }

    /**
     * With includesSavedState true, units are prepared and the viewer is given the job's unit list
     * before the copy is taken. Either way the task holds a copy, so later edits do not change it.
     */
    private MigrationToSqlTask buildJobSnapshot(String taskName, boolean includesSavedState) {
        if (includesSavedState) {
            job.prepareUnits();
            unitsViewer.setInput(job.getUnits());
        }
        return MigrationToSqlTask.create(taskName, job.copy());
    }

    /**
     * Builds a task holding only the selected units. The copy is emptied through a separate list
     * so removeUnit never changes the list being walked. Each selected unit is then rebuilt from
     * its map form against the copy and flagged as a copy. The task is named with the given key.
     */
    private MigrationToSqlTask buildJobCopy(String deviceKey) {
        MigrationJob selectedJob = job.copy();
        /* Clear all export units from job copy */
        new ArrayList<>(selectedJob.getUnits()).forEach(selectedJob::removeUnit);
        /* Add selected export units */
        getSelectedUnits().stream()
            .map(u -> ExportUnit.fromMap(selectedJob, u.toMap()))
            /* Mark the copy flag */
            .peek(u -> u.markAsCopy(true))
            .forEach(selectedJob::addUnit);

        return MigrationToSqlTask.create(deviceKey, selectedJob);
    }

    /**
     * Matches by identity on the item's control and skips items that are missing or disposed.
     * Returns null for null content or when nothing matches.
     */
    private static CTabItem findTabItem(CTabFolder folder, Control tabContent) {
        if (tabContent == null) {
            return null;
        }
        for (CTabItem item : folder.getItems()) {
            if (!UiUtils.isNullOrDisposed(item) && item.getControl() == tabContent) {
                return item;
            }
        }
        return null;
    }

    public void refreshAllTabs() {
        for (UnitTab tab : (Collection<UnitTab>) unitTabs.values()) {
            tab.refresh();
        }
    }

    @Override
    public boolean canClose() {
        if (isDirty()) {
            UiUtils.activate(this);
            int result = new CloseConfirmDialog(getShell(), jobEditor).open();
            if (result == 0) {
                return true;
            } else {
                return !isDirty();
            }
        } else {
            return true;
        }
    }

    @Override
    public boolean close(boolean force) {
        if (canClose()) {
            tabHolder.getContainer().dispose();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows the shared license-limit dialog with this feature's 1,000-document text and its own
     * dialog key.
     */
    public static void showLicenseLimitDialog(Shell parent) {
        LicenseGate.showLimitDialog(parent,
                "This migration is limited to 1,000 documents per collection/view",
                license -> "Your " + license + " grants you access to all Ultimate features, including SQL Migration with a limit of 1,000 documents per collection/view.\n\nTo export tables of unlimited size or to learn more about our Ultimate license, get in touch with our Sales team at " + LicenseLinks.salesEmail + ".",
                "migration_to_sql_1000_documents_limit");
    }

    /**
     * taskName and savedJob are written only when present, matching the null checks in the state
     * constructor. The job, open unit indices, base state, selected tab index and tutorial flag
     * are always written.
     */
    public final StateMap toStateMap() {
        StateMap state = new StateMap();
        if (jobEditor.getTaskName() != null) {
            state.put("taskName", jobEditor.getTaskName());
        }
        state.put("job", job.toMap());
        if (savedJob != null) {
            state.put("savedJob", savedJob.toMap());
        }
        // This is the StateMap overload, which records open unit tabs, not the job overload that
        // samples units.
        saveOpenUnits(state);
        saveBaseState(state);
        state.put("selectedTabIndex", tabFolder.getSelectionIndex());
        state.put("isTutorialDisplayed", !UiUtils.isNullOrDisposed(tutorial));
        return state;
    }

    @SuppressWarnings("unchecked")
    private void saveOpenUnits(StateMap state) {
        List<Integer> units = new ArrayList<>();
        CTabItem[] items = tabFolder.getItems();
        // The loop starts at 1 to skip the first tab, which is not a unit tab. Tabs whose control
        // is not a UnitTab (the overview after the tutorial) are skipped. Units that are no longer
        // in the job, with index -1, are left out.
        for (int itemIdx = 1; itemIdx < items.length; itemIdx++) {
            CTabItem tab = items[itemIdx];
            UnitTab mapping = null;
            if (!(tab.getControl() instanceof UnitTab)) {
                continue;
            }
            try {
                mapping = (UnitTab) tab.getControl();
            } catch (ClassCastException e) {
                Logger.error("Error capturing open mappings", e); //$NON-NLS-1$
                continue;
            }
            if (mapping != null) {
                int unitIdx = job.getUnits().indexOf(mapping.getUnit());
                if (unitIdx >= 0) {
                    units.add(unitIdx);
                }
            }
        }

        state.put("openUnits", units);
    }

    @SuppressWarnings("unchecked")
    private void restoreOpenUnits(StateMap state) {
        // The indices are positions in the job's unit list as it was saved, so the restored job
        // must keep that order. Tabs reopen in saved order with restore set to false.
        List<Integer> units = (List<Integer>) state.get("openUnits");
        for (int unitIdx : units) {
            ExportUnit unit = job.getUnits().get(unitIdx);
            openUnitTab(unit, false);
        }
    }

    @Override
    public StateHolder getState() {
        return toStateMap();
    }


    /**
     * Null until showTutorial runs; the isTutorialDisplayed flag checks whether it is present and
     * not disposed.
     */
    private TutorialBuilder tutorial;
    CTabItem tutorialTab;
    private TabHolder tabHolder;
    /**
     * Built in initLayout, so any callback that reads it must run after construction.
     */
    JobDialog jobEditor;

    /**
     * This class reads these widgets but never assigns them, except tabFolder; they must be set by
     * the time initLayout refreshes the viewer.
     */
    Composite contentComposite;
    SourcePanel sourcePanel;
    ConnectionSource connectionSource;
    ExtendedTabFolder tabFolder;
    CheckboxTableViewer unitsViewer;
    /**
     * The target SQL connection, or null when none is chosen.
     */
    SqlConnection sqlConnection;
    /**
     * Never null; it is reset to an empty list when there is no connection.
     */
    private List sourceCollections;
    /**
     * Baseline for isDirty; null means the tab never reports itself dirty.
     */
    private MigrationJob savedJob;
    MigrationJob job;

    /**
     * Maps each export unit to its open UnitTab; a unit has an entry only while its tab is open.
     */
    final Map unitTabs;

    /**
     * Set by scheduleRefresh and cleared by the timer through runPendingRefresh.
     */
    private final AtomicBoolean refreshPending;

    /**
     * Prefix that the job id is appended to when naming the tab for UI tests.
     */
    private static final String TAB_ID = "MigrationToSqlTab";
}
