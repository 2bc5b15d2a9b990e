/*
 * Lets the user set up and run one job that copies rows of a single SQL table into one target
 * collection, with column mappings, SQL options, data masking and a JSON preview. Every control
 * writes straight into one shared import unit. When a source table is picked, loadSchema reads its
 * columns on a background pool and fills the checkbox table. refreshMappings then writes the
 * checked columns back into the unit and starts a sample run that feeds the preview and the
 * masking editor. Edits pass through markDirty, which stars the tab title. The unit and options
 * are saved with toState and rebuilt by the memento constructor, which reopens the SQL source on
 * its own.
 */
package t3.utils.export.sqlimport;

import com.google.common.base.Strings;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.commons.lang3.Validate;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppContext;
import app.eldanex.gui.CollectionSelector;
import app.eldanex.gui.ApplicableAction;
import app.eldanex.gui.TabManager;
import t3.eldanex.gui.observer.ChangeListener;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskedFieldsView;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingContext;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit;
import t3.eldanex.gui.datamasking.datamaskinggui.events.DataSide;
import t3.eldanex.gui.datamasking.datamaskinggui.events.MaskingEditorDialog;
import t3.eldanex.gui.datamasking.datamaskinggui.events.PickerResult;
import t3.jobs.JobSupport;
import t3.tasks.SqlImportTask;
import t3.f.schedule.CloseConfirmDialog;
import t3.f.schedule.JobDialog;
import t3.f.schedule.JobDialogBuilder;
import t3.f.schedule.JobDialogHook;
import t3.f.schedule.JobExecutionConfirm;
import t3.f.schedule.JobExecutionKind;
import t3.f.schedule.JobHost;
import t3.sqlnosql.connection.SqlConnector;
import t3.sqlnosql.connection.SqlConnection;
import t3.sqlnosql.jdbc.SqlReader;
import t3.utils.BackgroundThread;
import t3.utils.CloseGuard;
import t3.utils.FutureCallbacks;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionListener;
import t3.utils.connman.ExportTarget;
import t3.utils.document.ArrayCreationMode;
import t3.utils.export.ExportHelper;
import t3.utils.export.InsertionMode;
import t3.utils.export.collectionimport.MaskingToolItem;
import t3.utils.export.controls.JsonPreviewPane;
import t3.utils.export.controls.SourcePanel;
import t3.utils.export.controls.SourceTableSelector;
import t3.utils.export.options.ErrorHandling;
import t3.utils.export.options.NullHandling;
import t3.utils.gui.ObjectCombo;
import t3.utils.gui.SelectionListener;
import t3.utils.gui.TableEditorHelper;
import t3.utils.gui.dialogs.CollectionPickerDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.masking.sample.runner.ConverterCallback;
import t3.utils.transfer.importexport.runners.SampleRunner;
import t3.utils.masking.sample.sink.SampleSink;
import t3.utils.state.Stateful;
import t3.utils.state.StateHolder;
import t3.utils.state.StateReader;
import t3.utils.transfer.importexport.sources.SqlDocumentSource;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.TreeNode;
import t3.utils.swt.CollapsiblePane;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.SplitPane;
import t3.utils.swt.UiUtils;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.WidgetFactory;
import t3.utils.ui.tabs.TabContainer;
import t3.utils.ui.tabs.TabHolder;
import t3.utils.ui.tabs.TabItemBase;

/**
 * Tab responsible for SQL -> MongoDB import configuration and execution.
 */
public final class SqlImportTab extends TabItemBase
        implements ChangeListener, JobHost, Stateful, CloseGuard, SelectionListener {

    private static final String TAB_NAME = "SqlImportTab";

    /**
     * Gives markDirty and the onSaved handler the tab item whose title they change: a star on
     * edit, the task name on save.
     */
    private TabHolder tabItemWrapper;
    /**
     * Job dialog built in setupLayout; its task name is saved in the state and it is handed to the
     * close-confirm dialog.
     */
    private JobDialog taskPanel;
    /**
     * Unsaved-changes flag. markDirty sets it, the save handler and the end of the main
     * constructor clear it, and the memento constructor restores it. The job dialog's dirtyCheck
     * and canClose both read it.
     */
    private boolean dirty;

    // Source SQL selection controls injected into sourcePanel
    private Composite sourcePanel;
    private SourcePanel sourceConnectionCombo;
    private SourceTableSelector sourceTableCombo;

    /**
     * The single unit that every control edits; createJobTask puts only this unit into the job
     * before copying it.
     */
    final t3.utils.export.unit.ImportUnit importUnit;
    /**
     * Two-thread pool that runs schema reads; the column table's dispose listener shuts it down.
     */
    private final ListeningExecutorService converterExecutor;
    /**
     * Callback of the latest sample run, kept so runMaskingPreview can cancel it before starting
     * the next one.
     */
    private ConverterCallback converterCallback;

    /**
     * Open SQL source, or null when none is attached; the sample run and schema reads need it.
     */
    SqlConnection sourceConnection;

    /**
     * While true, markDirty does not set the flag or add the star, so building or restoring the
     * tab does not look like a user edit.
     */
    private boolean initializing = false;
    /**
     * Each loadSchema call takes the next number from this counter; a finished read applies only
     * if its number is still the latest.
     */
    private final AtomicInteger schemaRequestCounter = new AtomicInteger(0);

    final Map fieldMap = new HashMap<>();
    /**
     * Schema most recently loaded for the source table; while null, refreshMappings writes an
     * empty mapping list.
     */
    private TableSchema tableSchema;

    private Table columnTable;

    /**
     * Checkbox viewer over the columns; its input is a TableSchema, the saved mappings wrapped by
     * ColumnInputs, or null while loading or after clearing.
     */
    CheckboxTableViewer columnViewer;

    // JSON preview pane
    JsonPreviewPane jsonPreview;

    //Target Collection Selection Controls
    Connection targetConnection;
    private CollectionSelector targetSelector;
    private ExportHelper targetModel;
    /**
     * One fixed listener instance, so the same object that was added to the target connection can
     * later be removed from it.
     */
    private final ConnectionListener targetListener = event -> onTargetDisconnected();

    Label maskingSummaryLabel;
    private t3.utils.export.ExportJob importJob;

    private UUID targetConnectionId;

    /**
     * Opens a fresh tab aimed at the given target collection, then registers it for state saving.
     */
    public static SqlImportTab createForConnection(Composite parent, TabContainer tabContainer,
                                                   Connection connection, String db, String coll) {
        SqlImportTab tab = buildConnectionTab(parent, tabContainer, connection, db, coll);
        tab.registerState();
        return tab;
    }

    /**
     * Opens a tab for an existing job, binding its SQL units to the given source connection, then
     * registers it for state saving.
     */
    public static SqlImportTab createForJob(Composite parent, TabContainer tabContainer,
                                            t3.utils.export.ExportJob importJob, String taskName,
                                            SqlConnection selectedConnection) {
        SqlImportTab tab = buildJobTab(parent, tabContainer, importJob, taskName,selectedConnection);
        tab.registerState();
        return tab;
    }

    /**
     * Builds a one-unit job whose target is the given collection, with OVERWRITE_EXISTING as the
     * insertion mode. A null connection leaves the target connection id null. The tab has no
     * source connection and no task name, and its title is set to "SQL Import".
     */
    private static SqlImportTab buildConnectionTab(Composite parent, TabContainer tabContainer,
                                                   Connection connection, String db, String coll) {
        t3.utils.export.unit.ImportUnit importUnit = new t3.utils.export.unit.ImportUnit();
        importUnit.setTarget(new t3.utils.export.imports.ExportSource(
                connection != null ? connection.getId() : null,
                db,
                coll,
                InsertionMode.OVERWRITE_EXISTING));
        t3.utils.export.ExportJob importJob = new t3.utils.export.ExportJob(Collections.singletonList(importUnit));
        tabContainer.setText("SQL Import");
        return new SqlImportTab(parent, tabContainer, null, importJob, importUnit.getTargetConnectionId(), null);
    }

    private static SqlImportTab buildJobTab(Composite parent, TabContainer tabContainer,
                                            t3.utils.export.ExportJob importJob, String name,
                                            SqlConnection selectedConnection) {
        // Bind the selected SQL connection to the SQL import units of the job.
        UUID connectionId = selectedConnection == null ? null : selectedConnection.getConnectionInfo().getId();
        // If several import units exist, the target id of the last one in the loop is the one used
        // for the tab.
        UUID targetId = null;
        for (t3.utils.export.imports.ExportSpec spec : (List<t3.utils.export.imports.ExportSpec>) importJob.getUnits()) {
            if (spec instanceof t3.utils.export.unit.ImportUnit) {
                t3.utils.export.unit.ImportUnit importUnit = (t3.utils.export.unit.ImportUnit) spec;
                importUnit.setSourceConnectionId(connectionId);
                targetId = importUnit.getTargetSpec().getConnectionId();
            }
        }
        // The source ids were just set to this connection's id, so the constructor's check that
        // the connection matches the unit passes here.
        return new SqlImportTab(parent, tabContainer, selectedConnection, importJob, targetId, name);
    }

    /**
     * Setup order matters: the unit and job fields must be set before setupLayout, which reads
     * them, and setupLayout must run before applyTarget, which refreshes the target selector and
     * changes the tab title.
     */
    private SqlImportTab(Composite parent, TabContainer tabContainer,
                         SqlConnection connection, t3.utils.export.ExportJob importJob,
                         UUID targetConnectionId, String taskName) {
        super(parent, 0, null);
        // Kept true until the end of construction, so calls to markDirty from applyTarget,
        // loadSchema and the combos add no star.
        initializing = true;

        // A given source connection must belong to the job: the first ImportUnit found must exist
        // and carry this connection's id as its source, or Validate.isTrue throws
        // IllegalArgumentException.
        if (connection != null) {
            t3.utils.export.unit.ImportUnit unit = null;
            for (t3.utils.export.imports.ExportSpec spec : (List<t3.utils.export.imports.ExportSpec>) importJob.getUnits()) {
                if (spec instanceof t3.utils.export.unit.ImportUnit) {
                    unit = (t3.utils.export.unit.ImportUnit) spec;
                    break;
                }
            }
            Validate.isTrue(unit != null);
            Validate.isTrue(connection.getConnectionInfo().getId().equals(unit.getSourceConnectionId()));
        }
        this.sourceConnection = connection;
        // The unit edited by the tab is the job's first unit, cast to ImportUnit.
        this.importUnit = (t3.utils.export.unit.ImportUnit) importJob.getUnits().get(0);

        this.importJob = importJob;
        setConnectionId(targetConnectionId);

        tabItemWrapper = new TabHolder(tabContainer);
        // taskPanel is only created later in setupLayout, so this handler relies on tab selection
        // happening after construction; it moves the job dialog onto the shell of the selected tab
        // item.
        tabContainer.onSelected((tabFolder, tabItem) -> {
            taskPanel.setShell(tabItem.getComponent().getShell());
        });

        // Two named worker threads for schema reads; results are delivered through FutureCallbacks
        // and pushed to the UI thread.
        converterExecutor = MoreExecutors.listeningDecorator(
                Executors.newFixedThreadPool(2,
                        BackgroundThread.namedThreadFactory("SqlToMongoDocumentConverter")));

        setupLayout(taskName);

        // Subscribes to the target connection and shows the stored database and collection;
        // markDirty runs but adds no star because initializing is still true.
        applyTarget(AppContext.getInstance().getConnectionManager().getConnection(targetConnectionId),
                importUnit.getTargetDatabase(), importUnit.getTargetCollection());
        // Shows the current masked-field count first, then listens to the masking unit so later
        // edits call onChanged.
        updateMaskingCount(importUnit.getTargetSpec().getMaskingConfig().getMaskedFieldsView());
        registerMaskingListener(importUnit.getTargetSpec().getMaskingConfig());

        // The tab starts clean no matter what ran during setup.
        dirty = false;
        initializing = false;
    }

    /**
     * Rebuilds a tab from saved state. The unit comes from the "importUnit" map and no source
     * connection is passed, so the SQL source is reopened asynchronously at the end.
     */
    SqlImportTab(StateMemento memento, StateReader stateReader) {
        this((Composite) stateReader.get("parent"),
                (TabContainer) stateReader.get("tabItem"),
                null,
                new t3.utils.export.ExportJob(Collections.singletonList(t3.utils.export.unit.ImportUnit.fromMap( (Map) memento.get("importUnit")))),
                (UUID) memento.get("targetConnectionId"),
                (String) memento.get("taskName"));
        // Keeps the saved job id so the restored tab stays tied to the same job; older state
        // without an id gets a new random one.
        if(memento.get("importJobId")!=null) {
            importJob.setId((UUID) memento.get("importJobId"));
        }else{
            importJob.setId(UUID.randomUUID());
        }
        targetConnectionId=(UUID) memento.get("targetConnectionId");
        initialize();
        // The target callback runs with initializing set, so reapplying the saved database and
        // collection leaves no star.
        restoreConnection(memento, (conn) -> {
            initializing = true;
            applyTarget(conn, importUnit.getTargetDatabase(), importUnit.getTargetCollection());
            initializing = false;
        });
        // The saved dirty flag is restored after the target was reapplied, so the tab shows
        // unsaved changes only if it had them when saved.
        readUnsavedFlag(memento);
        reloadMaskingState();

        // Registers the restored tab with a non-dry-run task built from the current unit.
        TabManager.getInstance().registerTab(this, createJobTask(taskPanel.getTaskName(), false));
        // Once the tab is ready, reopens the saved source connection by id. On success it attaches
        // on the UI thread and reloads the schema without resetting masking, so saved masking
        // choices survive. On failure the source is cleared. Both branches skip disposed tabs.
        whenReady(() -> {
            AppContext.getInstance().openSqlConnection(importUnit.getSourceConnectionId(), (sqlConnection) -> UiUtils.asyncExec(
                    () -> {
                        if (!isDisposed()) {
                            initializing = true;

                            attachConnection(sqlConnection);

                            if (importUnit.getSourceTable() != null) {
                                loadSchema(false);
                            }
                            initializing = false;
                        }
                    }), (error) -> {
                UiUtils.asyncExec(
                        () -> {
                            if (!isDisposed()) {
                                // Runs with initializing false, so clearing the source here marks
                                // the tab dirty and adds the star.
                                disconnectSource();
                            }
                        }
                );
            });
        });
    }

    /**
     * Resets the job's units to just the edited unit, enables dry run on importJob itself when
     * requested, and gives the task a copy of the job, so later edits in the tab do not change a
     * task already handed out.
     */
    private SqlImportTask createJobTask(String taskName, boolean dryrun) {
        importJob.setUnits(Collections.singletonList(importUnit));
        if (dryrun) {
            importJob.enableDryRun();
        }

        return new SqlImportTask(taskName, importJob.copy());
    }

    //region UI construction
    @Override
    public void resetJob() {
        // Resetting only marks the tab as changed; the unit keeps its current settings.
        markDirty();
    }

    final void markDirty() {
        // Late events, such as async callbacks or masking edits after the tab closed, end here
        // without touching widgets.
        if (isDisposed()) {
            return;
        }
        // The star is added only on the first change after a clean state, and never while
        // initializing; notifyChanged still runs on every call.
        if (!dirty && !initializing) {
            dirty = true;
            // Guards against a second star when the title already ends with one, for example after
            // a restore.
            TabContainer item = tabItemWrapper.getTabItem();
            String text = item.getText();
            if (!text.endsWith("*")) {
                item.setText(text + "*");
            }
        }
        // Listeners are notified on every call, even when the tab was already dirty or is still
        // initializing.
        notifyChanged();
    }

    /**
     * Builds the whole tab. A vertical split holds the main controls above the JSON preview. The
     * main pane holds, top to bottom, the source and target row, SQL options, the column table and
     * masking.
     */
    private void setupLayout(String taskName) {
        setLayout(GridLayoutBuilder.fillDefaults().margins(5, -1).create());
        setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());

        // The job dialog reads summaries from the unit against the current target connection,
        // builds tasks through createJobTask, and uses the dirty flag to decide whether there are
        // unsaved edits.
        taskPanel = new JobDialogBuilder<SqlImportTask>()
                .taskName(taskName)
                .source("SQLImport Tab")
                .summaries(() -> importUnit.getSummaries(targetConnection).stream()
                        .map(tc -> tc.description)
                        .collect(Collectors.toList()))
                .shell(getShell())
                .jobFactory(this::createJobTask)
                .onSaved((task) -> {
                    // After a save, the tab title becomes the task name, the tab is clean again,
                    // and it is re-registered with the saved task.
                    TabContainer item = tabItemWrapper.getTabItem();
                    if (!item.isDisposed()) {
                        item.setText(task.getName());
                    }
                    dirty = false;
                    TabManager.getInstance().registerTab(this, task);
                    notifyChanged();
                })
                .onRun(() -> {
                    // Asks once for one job execution; if the user declines, nothing runs.
                    if (!JobExecutionConfirm.confirm(getShell(), 1, JobExecutionKind.JOB_EXECUTION)) {
                        return;
                    }

                    // Runs a non-dry-run copy of the job, named with the task name passed when the
                    // tab was built.
                    t3.utils.export.ExportJob safeCopy = createJobTask(taskName, false).getJob();

                    // Units are validated against the dialog shell before the job is handed to the
                    // application to run.
                    JobSupport.validateUnits(getShell(), safeCopy.getUnits());

                    AppContext.getInstance().runJob(safeCopy, false);
                })
                .dirtyCheck(() -> dirty)
                .build();
        new JobDialogHook(this, SWT.NONE, taskPanel);
        UiUtils.addSeparator(this);

        // The main controls take the top and the preview the bottom; the 70/30 weights are set at
        // the end of setupLayout.
        SplitPane splitPane = new SplitPane(this, SWT.VERTICAL);
        splitPane.setLayoutData(LayoutDataBuilder.swtDefaults()
                .align(SWT.FILL, SWT.FILL).grab(true, true).create());

        Composite mainPane = new Composite(splitPane, SWT.NONE);
        mainPane.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).create());
        mainPane.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

        // Two-column row: the SQL source panel on the left, the target collection on the right.
        Composite topSplatPanel = new Composite(mainPane, SWT.NONE);
        int margin = UiUtils.scale(3);
        topSplatPanel.setLayout(GridLayoutBuilder.swtDefaults().margins(margin, margin).numColumns(2).create());
        topSplatPanel.setLayoutData(LayoutDataBuilder.swtDefaults()
                .grab(true, false).align(SWT.FILL, SWT.FILL).create());

        buildSourcePanel(topSplatPanel);
        buildTargetSection(topSplatPanel);

        UiUtils.addSeparator(mainPane);

        //region SQL Options
        buildSqlOptions(mainPane);

        UiUtils.addSeparator(mainPane);
        //endregion

        // Table
        buildColumnTable(mainPane);

        UiUtils.addSeparator(mainPane);

        //region Masking options
        buildMaskingSection(mainPane);
        //endregion

        buildJsonPreview(splitPane);

        // Saved mappings are shown right away, before any schema is read, so a restored tab shows
        // its columns while the source reconnects.
        if (importUnit.getColumnMappings() != null) {
            columnViewer.setInput(ColumnInputs.fromMappings(importUnit.getColumnMappings()));
        }

        // The schema loads at once only when there is a source connection, a table and at least
        // one of database or schema; these are the same conditions loadSchema asserts. Masking is
        // not reset.
        if (sourceConnection != null
                && !(Strings.isNullOrEmpty(importUnit.getSourceDatabase()) && Strings.isNullOrEmpty(importUnit.getSourceSchema()))
                && !Strings.isNullOrEmpty(importUnit.getSourceTable())) {
            loadSchema(false);
        }

        // 70 for the main controls and 30 for the JSON preview.
        splitPane.setWeights(new int[]{70, 30});
    }

    /**
     * Masking header, a summary label of masked fields and a tool item that opens the masking
     * editor.
     */
    private void buildMaskingSection(Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(GridLayoutBuilder.swtDefaults().create());
        panel.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).create());
        Label l = new Label(panel, SWT.NONE);
        l.setLayoutData(LayoutDataBuilder.fillDefaults()
                .grab(false, false).create());
        l.setText("Data masking");
        l.setFont(
                JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        Composite maskingControlsPanel = new Composite(panel, SWT.NONE);
        maskingControlsPanel.setLayout(GridLayoutBuilder.swtDefaults().create());
        maskingControlsPanel.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).create());
        maskingSummaryLabel = new Label(maskingControlsPanel, SWT.NONE);
        maskingSummaryLabel.setLayoutData(LayoutDataBuilder.fillDefaults()
                .grab(true, false).create());
        // Default text; updateMaskingCount replaces it only when data masking is available.
        maskingSummaryLabel.setText("There are currently no masked fields");

        ToolBar tb = WidgetFactory.TOOLBAR.create(maskingControlsPanel);
        tb.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).spacing(10, 5).create());
        tb.setLayoutData(LayoutDataBuilder.fillDefaults()
                .grab(true, false).create());

        ToolItem item = new MaskingToolItem(this, tb, SWT.PUSH, panel);
        item.setImage(IconRegistry.getImage(IconKey.DataMasking));
        item.setText("Open field masking editor");

        // The listener calls back into this tab to open the editor.
        item.addSelectionListener(new OpenMaskingEditorListener(this));
        item.setEnabled(true);
    }

    /**
     * Opens the editor on the target's masking unit; logs and returns when that unit is missing.
     */
    final void openMaskingEditor() {
        MaskingUnit maskingUnit = importUnit.getTargetSpec().getMaskingConfig();
        if (maskingUnit == null) {
            Logger.warn("data masking unit is null");
            return;
        }
        // With no masked fields yet, a sample run is started first (given a source connection) so
        // the editor has field data; the run is asynchronous, so the dialog may open before it finishes.
        if (maskingUnit.getMaskedFieldsView() == null) {
            runMaskingPreview();
        }

        new MaskingEditorDialog(getShell(), maskingUnit).open();
    }

    /**
     * Does nothing when data masking is unavailable; a missing view counts as zero masked fields.
     */
    private void updateMaskingCount(MaskedFieldsView view) {
        if (JobSupport.isDataMaskingAvailable()) {
            final int count;
            if (view == null) {
                count = 0;
            }
            else {
                count=view.getMaskedFieldCount();
            }
            JobSupport.showMaskedFieldCount(maskingSummaryLabel, count);
        }
    }

    /**
     * Builds one ColumnMapping for each checked column of the loaded schema and stores the list in
     * the unit. For example, a schema with columns id, name and notes where notes is unchecked
     * gives two mappings. Each refresh also starts a new sample run when a source is attached.
     */
    final void refreshMappings() {
        final List mapping;
        if (tableSchema == null) {
            // An empty list, not null: a later loadSchema then merges the read schema with this
            // list instead of starting from defaults.
            mapping = Collections.emptyList();
        } else {
            mapping = (List) tableSchema.getColumns().stream()
                    .filter(ColumnEntry::isIncluded)
                    .map((e) -> new ColumnMapping(e))
                    .collect(Collectors.toList());

        }
        importUnit.setColumnMappings(mapping);
        if (sourceConnection != null) {
            runMaskingPreview();
        }
    }

    /**
     * Builds a sample run over the current source table, mappings and SQL options, using the
     * masked fields when masking is available. Results reach the preview through
     * ConverterListener.
     */
    private void runMaskingPreview() {
        // The previous run's callback is cancelled first, so only the newest run reports to the
        // preview.
        if (converterCallback != null) {
            converterCallback.cancel();
        }
        // The sample reads the source table, so without a source connection none is run.
        if (sourceConnection == null) {
            return;
        }
        SqlDocumentSource src = new SqlDocumentSource(new SqlReader(sourceConnection.getConfig()),
                importUnit.getSourceDatabase(), importUnit.getSourceSchema(), importUnit.getSourceTable(),
                importUnit.getColumnMappings(), importUnit.getSqlOptions(), 10);

        SampleSink sink = new SampleSink();
        MaskedFieldsView maskedFieldsView = importUnit.getTargetSpec().getMaskingConfig().getMaskedFieldsView();
        // Stays empty unless masking is available and a masked-fields view exists, so without
        // masking the sample is unmasked.
        List maskedFields = new ArrayList<>();
        if (JobSupport.isDataMaskingAvailable()) {
            if (maskedFieldsView != null) {
                maskedFields = maskedFieldsView.getMaskedFields();
            }
        }
        MaskingContext ctx = new MaskingContext(sink, maskedFields, null);
        SampleRunner runner = new SampleRunner(src, ctx);

        // The listener receives the same sink the runner writes to; runAsync runs the runner on
        // the common ForkJoin pool, off the UI thread.
        converterCallback = new ConverterCallback(new ConverterListener(this, sink));
        runner.setListener(converterCallback);
        CompletableFuture.runAsync(runner);
    }

    /**
     * Two-column grid: a bold "SQL Source" header across both columns, then label-and-control rows
     * for the connection and the table.
     */
    private void buildSourcePanel(Composite parent) {
        sourcePanel = new Composite(parent, SWT.NONE);
        sourcePanel.setLayoutData(LayoutDataBuilder.fillDefaults()
                .grab(true, false).create());
        sourcePanel.setLayout(GridLayoutBuilder.swtDefaults().numColumns(2).create());

        Label l = new Label(sourcePanel, SWT.NONE);
        l.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        l.setLayoutData(LayoutDataBuilder.fillDefaults()
                .grab(true, false).span(2, 1).create());
        l.setText("SQL Source");

        l = new Label(sourcePanel, SWT.NONE);
        l.setText("Source SQL connection:");
        l.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(1, SWT.CENTER).create());

        // The connection panel calls back into this tab through SourceConnectionListener.
        sourceConnectionCombo = new SourcePanel(sourcePanel,new SourceConnectionListener(this));
        sourceConnectionCombo.setLayoutData(LayoutDataBuilder.fillDefaults()
                .grab(true, true).align(1, SWT.CENTER).create());

        // Shows the attached connection's info, or the empty state when the tab has no source yet.
        if (sourceConnection != null) {
            sourceConnectionCombo.showConnection(sourceConnection.getConnectionInfo());
        } else {
            sourceConnectionCombo.showNoConnection();
        }

        l = new Label(sourcePanel, SWT.NONE);
        l.setText("Source Table:");
        l.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(1, SWT.CENTER).create());
        sourceTableCombo = new SourceTableSelector(sourcePanel, new SourceTableListener(this));
    }

    /**
     * Stores the picked database, schema and table, then reloads the columns with masking reset.
     * Mappings are dropped only when the table name changes: choosing "orders" in another schema
     * keeps the old mappings, which are then merged with the new schema.
     */
    final void setSourceSelection(String dbName, String schemaName, String tableName) {
        String oldTable = importUnit.getSourceTable();

        importUnit.setSourceDatabase(dbName);
        importUnit.setSourceSchema(schemaName);
        importUnit.setSourceTable(tableName);

        if (!Objects.equals(oldTable, tableName)) {
            importUnit.setColumnMappings(null);
        }
        reloadColumns();
    }

    /**
     * Clears the source fields, mappings, table selector, column table and JSON preview, and marks
     * the tab dirty.
     */
    final void clearSourceSelection() {
        importUnit.setSourceDatabase(null);
        importUnit.setSourceSchema(null);
        importUnit.setSourceTable(null);
        importUnit.setColumnMappings(null);
        sourceTableCombo.clear();
        columnViewer.setInput(null);
        jsonPreview.clear();
        markDirty();
        notifyChanged();
    }

    /**
     * A new table selection resets the masking configuration after its schema loads.
     */
    private void reloadColumns() {
        loadSchema(true);
    }

    /**
     * The asserts hold only with assertions enabled. The combo shows the table, the column table
     * is emptied, and the schema read runs on converterExecutor. On success the UI thread builds a
     * TableSchema, refreshes the mappings and, if asked, resets masking. On failure it empties the
     * table and shows an error.
     */
    private void loadSchema(boolean resetMasking) {
        assert !(Strings.isNullOrEmpty(importUnit.getSourceDatabase()) && Strings.isNullOrEmpty(importUnit.getSourceSchema()));
        assert !Strings.isNullOrEmpty(importUnit.getSourceTable());

        sourceTableCombo.showTable(importUnit.getSourceDatabase(), importUnit.getSourceSchema(), importUnit.getSourceTable());
        columnViewer.setInput(null);

        // Only the result of the latest request is applied.
        final int requestId = schemaRequestCounter.incrementAndGet();
        FutureCallbacks.addCallback(converterExecutor.submit(() -> {
            return SqlConnector.forTable(sourceConnection, importUnit.getSourceDatabase(),importUnit.getSourceSchema(), importUnit.getSourceTable()).readSchema();
        }), (c) -> {
            if (schemaRequestCounter.get() != requestId) {
                return;
            }
            // Skips the update when the column table has already been disposed.
            UiUtils.asyncExecIfAlive(getColumnTable(), () -> {
                // Without saved mappings the schema uses its defaults; with them, the read columns
                // are merged with the saved choices.
                if (importUnit.getColumnMappings() == null) {
                    tableSchema = TableSchema.of(c);
                } else {
                    tableSchema = TableSchema.of(c,importUnit.getColumnMappings());
                }

                columnViewer.setInput(tableSchema);

                // Writes the checked columns back into the unit and starts a new sample run.
                refreshMappings();

                if (resetMasking) {
                    importUnit.getTargetSpec().getMaskingConfig().reset();
                }

                notifyChanged();
            });
        }, err -> {
            if (schemaRequestCounter.get() != requestId) {
                return;
            }
            // Cancelled or interrupted reads end silently without an error dialog.
            if (err instanceof CancellationException || err instanceof InterruptedException) {
                return;
            }
            // A failed read leaves the column table empty and reports the cause in a dialog.
            UiUtils.asyncExecIfAlive(getColumnTable(), () -> {
                columnViewer.setInput(null);
                MessageDialogs.showError(getShell(),
                        "SQL Table Schema",
                        "Error reading schema",
                        err
                );
            });
        });
    }

    /**
     * A null result means the user chose no connection, and the current source stays attached.
     */
    final void selectSourceConnection() {
        SqlConnection connection = AppContext.getInstance().getConnectionManager().chooseSqlConnection(ExportTarget.SQL_IMPORT);
        if (connection != null) {
            attachConnection(connection);
        }
    }

    /**
     * Closes the SQL connection, shows the empty connection state, clears the source id and then
     * everything picked from that source.
     */
    final void disconnectSource() {
        closeSqlConnection();
        sourceConnectionCombo.showNoConnection();
        importUnit.setSourceConnectionId(null);
        clearSourceSelection();
    }

    /**
     * Close errors are only logged. The field is cleared either way, so a second call does
     * nothing. dispose also runs this on its own thread.
     */
    private void closeSqlConnection() {
        if (sourceConnection != null) {
            try {
                sourceConnection.close();
            } catch (Exception e) {
                Logger.warn(e);
            }
            sourceConnection = null;
        }
    }

    /**
     * The field and the unit's source id change at once; the panel update is queued on the UI
     * thread and skipped if the panel is gone. No schema is loaded here.
     */
    private void attachConnection(SqlConnection connection) {
        sourceConnection = connection;
        importUnit.setSourceConnectionId(connection.getConnectionInfo().getId());
        UiUtils.asyncExecIfAlive(sourceConnectionCombo, () -> {
            sourceConnectionCombo.showConnection(connection.getConnectionInfo());
            sourcePanel.layout(true, true);
        });
        markDirty();
    }

    /**
     * The selector gets three callbacks: one for the label text, one for the choose action with a
     * picker dialog, and one for nodes dropped onto it.
     */
    private void buildTargetSection(Composite parent) {
        Composite targetGroup = new Composite(parent, SWT.NONE);
        targetGroup.setLayout(GridLayoutBuilder.swtDefaults().create());
        targetGroup.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        Label l = new Label(targetGroup, SWT.NONE);
        l.setLayoutData(LayoutDataBuilder.fillDefaults()
                .grab(true, false).create());
        l.setText("Target Collection");
        l.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        targetModel = new TargetModel(this);
        targetSelector = new CollectionSelector(targetGroup, ApplicableAction.CHANGE_TARGET,
                () -> {
                    // Shows, for example, "conn > db > coll", or the placeholder when the
                    // connection, database or collection is missing.
                    String collName = importUnit.getTargetCollection();
                    String dbName = importUnit.getTargetDatabase();

                    if (targetConnection == null || dbName == null
                            || collName == null) {
                        return "No target collection selected";
                    }
                    return targetConnection.getConnectionEntry().getName() +
                            " > " + dbName +
                            " > " + collName;
                },
                () -> {
                    // A null result means no connection was chosen, so the target stays unchanged.
                    Connection connection = AppContext.getInstance().getConnectionManager()
                            .connect(false);

                    if (connection == null) {
                        return;
                    }

                    // The picker opens on the chosen connection and allows a single collection.
                    CollectionPickerDialog dialog = new CollectionPickerDialog(
                            getShell(), DataSide.TARGET,
                            PickerResult.of(connection.getId(),
                                    null, null))
                            .setMultiSelect(false);

                    if (dialog.open() != Window.OK) {
                        return;
                    }
                    PickerResult result = dialog.getResult();
                    applyTarget(connection, result.getDatabase(), result.getCollection());
                },
                (List nodes) -> {
                    // Only a single dropped node is accepted; dropping several does nothing, and a
                    // single node that is not a collection shows an error.
                    if (nodes.size() != 1) {
                        return;
                    }

                    TreeNode node = (TreeNode) nodes.get(0);

                    if (node instanceof CollectionNode) {
                        CollectionNode collNode
                                = (CollectionNode) node;
                        applyTarget(collNode.getConnection(), collNode.getDatabaseName(), node.getName());
                    } else {
                        MessageDialogs.showError(getShell(),
                                "Invalid Import Target",
                                "Selected target must be a collection node"
                        );
                    }
                });

        UiUtils.asyncExecIfAlive(targetSelector, () -> {
            targetSelector.refresh(targetModel);
        });
    }

    /**
     * Every option writes straight into the unit. Null handling, error handling and array creation
     * also call refreshMappings, which reruns the sample preview. The insertion mode only marks
     * the tab dirty.
     */
    private void buildSqlOptions(Composite parent) {
        Composite sqlOptionsComposite = new Composite(parent, SWT.NONE);
        sqlOptionsComposite.setLayout(GridLayoutBuilder.swtDefaults().numColumns(3).equalWidth(false).create());
        sqlOptionsComposite.setLayoutData(LayoutDataBuilder.fillDefaults()
                .grab(true, false).create());
        Label l = new Label(sqlOptionsComposite, SWT.NONE);
        l.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.BEGINNING, SWT.FILL).span(3, 1).grab(true, false).create());
        l.setText("SQL Options");
        l.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        //Insertion mode box
        Composite mode = new Composite(sqlOptionsComposite, SWT.NONE);
        // Three columns per row: label, combo and help icon.
        mode.setLayout(GridLayoutBuilder.swtDefaults()
                .numColumns(3)
                .margins(0, 0)
                .create());
        Label insertionModeLabel = new Label(mode, SWT.NONE);
        insertionModeLabel.setText("Insertion mode:");

        ObjectCombo<InsertionMode> insertionModeCombo = ObjectCombo
                .create(mode, InsertionMode.class, importUnit.getInsertionMode(),
                        InsertionMode::toLongDescription);
        insertionModeCombo.setLayoutData(LayoutDataBuilder.fillDefaults()
                .grab(false, false).create());
        insertionModeCombo.onSelection((insertionMode) -> {
            // The insertion mode is stored on the target spec, not in the SQL options.
            importUnit.getTargetSpec().setInsertionMode(insertionMode);
            markDirty();
        });
        // A hidden help icon fills the third cell of this row, so the null-handling row below,
        // which has a visible icon, lines up with it.
        UiUtils.addHelp(mode,
                "").setVisible(false);

        Label nullHandlingLabel = new Label(mode, SWT.NONE);
        nullHandlingLabel.setText("SQL null values:");
        ObjectCombo<NullHandling> nullHandling = ObjectCombo
                .create(mode, NullHandling.class,
                        importUnit.getSqlOptions().getNullHandling(),
                        NullHandling::getUserFriendlyDescription);
        nullHandling.setLayoutData(LayoutDataBuilder.fillDefaults()
                .grab(false, false).create());
        nullHandling.onSelection((nh) -> {
            importUnit.getSqlOptions().setNullHandling(nh);
            refreshMappings();
            markDirty();
        });
        UiUtils.addHelp(mode, "How to handle SQL NULL values");

        // Fills the middle column of the outer three-column grid between the two option groups.
        UiUtils.addSpacer(sqlOptionsComposite);

        Composite errorHandlingComposite = new Composite(sqlOptionsComposite, SWT.NONE);
        errorHandlingComposite.setLayout(GridLayoutBuilder.swtDefaults()
                .numColumns(3)
                .margins(0, 0)
                .create());
        Label errorHandlingLabel = new Label(errorHandlingComposite, SWT.NONE);
        errorHandlingLabel.setText("On error:");

        ObjectCombo<ErrorHandling> errorHandling = ObjectCombo
                .create(errorHandlingComposite, ErrorHandling.class,
                        importUnit.getSqlOptions().getErrorHandling(),
                        ErrorHandling::getUserFriendlyDescription);
        errorHandling.setLayoutData(LayoutDataBuilder.fillDefaults()
                .grab(false, false).create());
        errorHandling.onSelection((eh) -> {
            importUnit.getSqlOptions().setErrorHandling(eh);
            refreshMappings();
            markDirty();
        });
        UiUtils.addHelp(errorHandlingComposite, "How to handle errors on data import");

        Label arrayCreationLabel = new Label(errorHandlingComposite, SWT.NONE);
        arrayCreationLabel.setText("Array creation:");

        ObjectCombo<ArrayCreationMode> arrayCreation = ObjectCombo
                .create(errorHandlingComposite, ArrayCreationMode.class,
                        importUnit.getSqlOptions().getArrayCreation(),
                        ArrayCreationMode::getUserFriendlyDescription);
        arrayCreation.setLayoutData(LayoutDataBuilder.fillDefaults()
                .grab(false, false).create());
        arrayCreation.onSelection((ac) -> {
            importUnit.getSqlOptions().setArrayCreation(ac);
            refreshMappings();
            markDirty();
        });
        UiUtils.addHelp(errorHandlingComposite, ArrayCreationMode.getHelpText());

        // Check box and its help icon, laid out as a three-column sub-grid.
        Composite allowSubDocsComposite = new Composite(sqlOptionsComposite, SWT.NONE);
        allowSubDocsComposite.setLayout(GridLayoutBuilder.swtDefaults()
                .margins(0, 0)
                .numColumns(3)
                .equalWidth(false)
                .create());
        allowSubDocsComposite.setLayoutData(LayoutDataBuilder.fillDefaults()
                .grab(false, false).create());
        Button allowSubDocsBtn = new Button(allowSubDocsComposite, SWT.CHECK);
        allowSubDocsBtn.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.BEGINNING, SWT.TOP).create());
        allowSubDocsBtn.setLayoutData(LayoutDataBuilder.swtDefaults()
                .grab(false, false).span(2, 1).create());
        allowSubDocsBtn.setText("Enable embedded document creation");
        // The check box starts from the stored option; EmbeddedDocumentsListener handles later
        // toggles.
        allowSubDocsBtn.setSelection(importUnit.getSqlOptions().isEmbeddedDocumentsEnabled());
        allowSubDocsBtn.addSelectionListener(new EmbeddedDocumentsListener(this, allowSubDocsBtn));
        registerWidget(allowSubDocsBtn, "allowSubDocsBtn");
        UiUtils.addHelp(allowSubDocsComposite,
                "Merge fields with names in the dot notation into embedded documents:"
                        + "\n\n"
                        + "e.g. name.first, name.last --> name: {first: \"..\", last:\"..\"}");
    }

    /**
     * Moves the listener from the old target connection to the new one, so a later disconnect of
     * the old one no longer clears this target. A null connection keeps the spec's previous
     * connection id but clears targetConnection. Database and collection are always overwritten,
     * even with null.
     */
    private void applyTarget(Connection connection, String dbName, String collName) {
        unsubscribeTargetListener();
        if (connection != null) {
            importUnit.getTargetSpec().setConnectionId(connection.getId());
            targetConnectionId = connection.getId();
        }
        importUnit.getTargetSpec().setDatabase(dbName);
        importUnit.getTargetSpec().setCollection(collName);
        targetConnection = connection;
        setConnection(connection);
        subscribeTargetListener();
        UiUtils.asyncExecIfAlive(targetSelector, () -> {
            targetSelector.refresh(targetModel);
        });
        markDirty();
    }

    private void subscribeTargetListener() {
        // No target connection means there is nothing to subscribe to.
        if (targetConnection == null || targetListener == null) {
            return;
        }
        targetConnection.addListener(targetListener);
    }

    private void unsubscribeTargetListener() {
        // No target connection means there is nothing to unsubscribe from.
        if (targetConnection == null || targetListener == null) {
            return;
        }
        targetConnection.removeListener(targetListener);
    }

    /**
     * Drops only the live connection; the unit keeps the database and collection, so the label
     * changes to the placeholder text. The tab is not marked dirty.
     */
    private void onTargetDisconnected() {
        unsubscribeTargetListener();
        targetConnection = null;
        UiUtils.asyncExecIfAlive(targetSelector, () -> {
            targetSelector.refresh(targetModel);
        });
    }

    /**
     * Builds the four-column mapping table. The check column chooses which columns are imported,
     * and the field name and type columns can be edited in place.
     */
    private void buildColumnTable(Composite parent) {
        Composite columnComposite = new Composite(parent, SWT.NONE);
        columnComposite.setLayoutData(LayoutDataBuilder.fillDefaults()
                .grab(true, true)
                .create());

        columnComposite.setLayout(GridLayoutBuilder.swtDefaults().create());
        Composite grabBag = new Composite(columnComposite, SWT.NONE);
        grabBag.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, false).create());
        grabBag.setLayout(GridLayoutBuilder.swtDefaults()
                .numColumns(2)
                .equalWidth(false)
                .margins(0, 5)
                .create());

        Label l = new Label(grabBag, SWT.NONE);
        l.setText("Import options");
        l.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        l.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, false).create());

        Composite table = new Composite(columnComposite, SWT.NONE);
        table.setLayoutData(LayoutDataBuilder.fillDefaults()
                .grab(true, true)
                .create());

        columnTable = WidgetFactory.TABLE.create(table);
        TableColumn columnColumn = new TableColumn(columnTable, SWT.NONE);
        columnColumn.setText("Column name");

        TableColumn sqlTypeColumn = new TableColumn(columnTable, SWT.NONE);
        sqlTypeColumn.setText("SQL type");

        TableColumn fieldNameColumn = new TableColumn(columnTable, SWT.NONE);
        fieldNameColumn.setText("Field name");

        TableColumn mongoTypeColumn = new TableColumn(columnTable, SWT.NONE);
        mongoTypeColumn.setText("Mongo type");

        // Relative widths of 30, 15, 30 and 15 out of 90, so the name columns each take about a
        // third and the type columns about a sixth.
        TableColumnLayout layout = new TableColumnLayout();
        layout.setColumnData(columnColumn, new ColumnWeightData(30));
        layout.setColumnData(sqlTypeColumn, new ColumnWeightData(15));
        layout.setColumnData(fieldNameColumn, new ColumnWeightData(30));
        layout.setColumnData(mongoTypeColumn, new ColumnWeightData(15));

        columnViewer = new CheckboxTableViewer(columnTable);
        columnViewer.setContentProvider(new ColumnContentProvider());
        columnViewer.setCheckStateProvider(new CheckStateProvider(this));
        // Low-level guard: a check click on a row that is not checkable is vetoed by setting doit
        // to false before the viewer sees it.
        columnViewer.getTable().addListener(SWT.Selection,
                (Event event) -> {
                    if (event.detail == SWT.CHECK) {
                        if (!((ColumnEntry) event.item.getData()).isCheckable()) {
                            event.doit = false;
                        }
                    }
                });
        // Second guard: if a non-checkable row still changes, its check is flipped back. Only
        // editable entries record the new state, refresh the mappings and mark the tab dirty.
        columnViewer.addCheckStateListener(event -> {

            if (!((ColumnEntry) event.getElement()).isCheckable()) {
                event.getCheckable().setChecked(event.getElement(), !event.getChecked());
            }

            if (event.getElement() instanceof EditableColumnEntry) {
                EditableColumnEntry entry
                        = (EditableColumnEntry) event.getElement();

                entry.setIncluded(event.getChecked());

                refreshMappings();

                markDirty();
            }
        });

        ColumnViewerToolTipSupport.enableFor(columnViewer, 2);

        new TableViewerColumn(columnViewer, columnColumn).setLabelProvider(new SqlNameLabelProvider());
        new TableViewerColumn(columnViewer, sqlTypeColumn).setLabelProvider(new SqlTypeLabelProvider());

        TableViewerColumn targetFieldColumn = new TableViewerColumn(columnViewer, fieldNameColumn);
        targetFieldColumn.setLabelProvider(new FieldNameLabelProvider(this));
        targetFieldColumn.setEditingSupport(new FieldNameEditingSupport(this, columnViewer));

        TableViewerColumn mongoType = new TableViewerColumn(columnViewer, mongoTypeColumn);
        mongoType.setLabelProvider(new MongoTypeLabelProvider());
        mongoType.setEditingSupport(new MongoTypeEditingSupport(this, columnViewer));

        table.setLayout(layout);

        TableViewerEditor.create(columnViewer, new TableEditorHelper(columnViewer), 40);

        // Any check click also refreshes the mappings and notifies listeners, even if the check
        // listener above already did so for that click.
        columnTable.addListener(SWT.Selection, (event) -> {
            if (event.detail == SWT.CHECK) {
                refreshMappings();
                notifyChanged();
            }
        });

        // Tied to the table's lifetime: after disposal no new schema reads can be submitted to the
        // pool.
        columnTable.addDisposeListener( (e) -> {
            converterExecutor.shutdown();
        });
    }

    /**
     * The preview sits in a collapsible pane in the lower part of the split.
     */
    private void buildJsonPreview(Composite parent) {
        Composite right = new Composite(parent, SWT.NONE);
        right.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).create());
        right.setLayoutData(LayoutDataBuilder.fillDefaults()
                .grab(true, true)
                .create());
        CollapsiblePane collapsiblePanel = new CollapsiblePane(right, true);
        collapsiblePanel.setLayoutData(LayoutDataBuilder.fillDefaults()
                .grab(true, true)
                .create());

        Composite jsonControlsPanel = new Composite(collapsiblePanel, SWT.NONE);
        jsonControlsPanel.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .create());
        jsonControlsPanel.setLayout(GridLayoutBuilder.swtDefaults()
                .equalWidth(false)
                .margins(0, 0)
                .extendedMargins(0, 0, 0, 0)
                .spacing(0, 0)
                .create());
        jsonPreview = new JsonPreviewPane(jsonControlsPanel, SWT.NONE);
        jsonPreview.setLayoutData(LayoutDataBuilder.fillDefaults()
                .grab(true, true)
                .create());
        collapsiblePanel.setContent("JSON Preview", jsonControlsPanel);
    }

    /**
     * Called by the masking unit after a masking edit. Marking dirty and updating the count are
     * queued on the UI thread, while the new sample run starts right away on the calling thread.
     */
    @Override
    public void onChanged(Object e) {
        UiUtils.asyncExec(
                () -> {
                    markDirty();
                    updateMaskingCount(importUnit.getTargetSpec().getMaskingConfig().getMaskedFieldsView());
                });
        runMaskingPreview();
    }

    /**
     * Removes the listener when the tab is disposed, so the masking unit stops notifying a closed
     * tab.
     */
    private void registerMaskingListener(MaskingUnit maskingUnit) {
        maskingUnit.addListener(this);

        addDisposeListener((e) -> {
            maskingUnit.removeListener(this);
        });
    }

    private Table getColumnTable() {
        return columnTable;
    }
    //endregion

    @Override
    public void dispose() {
        // The connection is closed on its own thread, so a slow close does not hold up the UI
        // while the tab is disposed.
        new Thread(this::closeSqlConnection).start();
        super.dispose();
    }

    @Override
    public boolean canClose() {
        if (dirty) {
            UiUtils.bringToFront(this);
            if (new CloseConfirmDialog(getShell(), taskPanel).open() == 0) {
                return true;
            }
            return !dirty;
        }
        return true;
    }

    @Override
    public boolean confirmClose(boolean wasCurrent) {
        return canClose();
    }

    /**
     * Writes the base state, source, whole unit, dirty flag, target selection, task name, SQL
     * options and job id. The target connection id is written only while a target connection is
     * live.
     */
    public StateMemento toState() {
        final StateMemento memento = new StateMemento();
        // the tab's connection ("connectionId"): restoreConnection applies the target with it
        saveBaseState(memento);
        writeSqlSource(memento);
        writeImportUnit(memento);
        writeUnsavedFlag(memento);
        writeTargetSelection(memento);
        writeTaskName(memento);
        writeSqlOptions(memento);
        memento.put("importJobId", importJob.getId());
        if (targetConnection != null) {
            memento.put("targetConnectionId", targetConnection.getId());
        }

        return memento;
    }

    /**
     * The database and collection are written only as a pair, so half a target is never saved.
     */
    private void writeTargetSelection(StateMemento memento) {
        if (importUnit.getTargetDatabase() != null && importUnit.getTargetCollection() != null) {
            memento.put("targetDatabase", importUnit.getTargetDatabase());
            memento.put("targetCollection", importUnit.getTargetCollection());
        }
    }

    private void writeImportUnit(StateMemento memento) {
        // The memento constructor rebuilds the unit from this map through ImportUnit.fromMap.
        memento.put("importUnit", importUnit.toMap());
    }

    private void writeUnsavedFlag(StateMemento memento) {
        memento.put("unsavedChanges", dirty);
    }

    private void writeTaskName(StateMemento memento) {
        // A task that was never named leaves out the key, and the restored tab then gets a null
        // task name.
        if (taskPanel.getTaskName() == null) {
            return;
        }
        memento.put("taskName", taskPanel.getTaskName());
    }

    private void writeSqlSource(StateMemento memento) {
        memento.put("sourceConnectionId", importUnit.getSourceConnectionId());
        memento.put("sourceTable", importUnit.getSourceTable());
    }

    private void writeSqlOptions(StateMemento memento) {
        // Stored by enum constant name.
        memento.put("nullHandling", importUnit.getSqlOptions().getNullHandling().name());
        memento.put("errorHandling", importUnit.getSqlOptions().getErrorHandling().name());
    }

    private void reloadMaskingState() {
        // Shows the masked-field count of the restored unit.
        updateMaskingCount(importUnit.getTargetSpec().getMaskingConfig().getMaskedFieldsView());
    }

    private void readUnsavedFlag(StateMemento memento) {
        // The memento constructor reads this flag after reapplying the target, so restoring does
        // not itself make the tab dirty.
        dirty = (Boolean) memento.get("unsavedChanges");
    }

    @Override
    public StateHolder getState() {
        // Every request builds a new snapshot of the current state.
        return toState();
    }

}
