/*
 * Edits, saves, restores and runs a job that imports JSON from files or the clipboard into a
 * chosen target connection. The tab keeps a list of ImportEntry rows that it shares with its
 * JsonImportTable, and every edit goes through markUnsaved, which stars the tab label and notifies
 * observers. buildSourceEntries turns the rows into JsonImportUnit specs; these feed validation,
 * the preview runner, the saved ExportJob and execution through the JobDialog. State round-trips
 * through JsonImportTab2 maps. The initializing flag keeps construction and restore from counting
 * as user edits.
 */
package t3.utils.export.collectionimport;

import com.google.common.base.Strings;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppContext;
import app.eldanex.gui.ApplicableAction;
import app.eldanex.gui.CollectionSelector;
import app.eldanex.gui.TabManager;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskedFieldsView;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingContext;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit;
import t3.eldanex.gui.datamasking.datamaskinggui.events.MaskingEditorDialog;
import t3.eldanex.gui.observer.ChangeListener;
import t3.tasks.PreviewDocument;
import t3.jobs.JobSupport;
import t3.f.schedule.CloseConfirmDialog;
import t3.f.schedule.JobDialog;
import t3.f.schedule.JobDialogBuilder;
import t3.f.schedule.JobDialogHook;
import t3.f.schedule.JobExecutionConfirm;
import t3.f.schedule.JobExecutionKind;
import t3.f.schedule.JobHost;
import t3.utils.CloseGuard;
import t3.utils.TextUtils2;
import t3.utils.PromptUtils;
import t3.utils.state.StateHolder;
import t3.utils.state.StateReader;
import t3.utils.state.Stateful;
import t3.utils.swt.CollapsiblePane;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.SplitPane;
import t3.utils.swt.UiUtils;
import t3.utils.swt.WidgetFactory;
import t3.utils.ui.tabs.TabContainer;
import t3.utils.ui.tabs.TabItemBase;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.ConnectionListener;
import t3.utils.connman.store.ConnectionStore;
import t3.utils.export.ClipboardSource;
import t3.utils.export.ExportHelper;
import t3.utils.export.ExportJob;
import t3.utils.export.FileLocation;
import t3.utils.export.InsertionMode;
import t3.utils.export.imports.ExportSource;
import t3.utils.export.imports.ExportSpec;
import t3.utils.export.imports.JsonImportUnit;
import t3.utils.export.controls.JsonPreviewPane;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.SelectionListener;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.TreeNode;
import t3.utils.masking.sample.sink.SampleSink;
import t3.utils.masking.sample.runner.ConverterCallback;
import t3.utils.transfer.importexport.runners.SampleRunner;
import t3.utils.transfer.importexport.sources.SampleSource;
import t3.utils.transfer.importexport.sources.JsonDocumentSource;

/**
 * Tab that allows the user to import one or several sources of JSON into MongoDB as documents.
 */
public final class JsonImportTab extends TabItemBase implements ChangeListener, JobHost, Stateful, CloseGuard, SelectionListener {

    private final static String TAB_NAME = "JSONImportTab";

    /**
     * Hosting tab item whose label carries the unsaved '*' marker; replaceTabItem swaps it in
     * place when the host replaces the item.
     */
    private TabContainer tabItem;

    /** Flag to indicate whether there are changes that have not been saved */
    private boolean unsavedChanges;


    /**
     * Save/run dialog built in initialize; the restore constructor, replaceTabItem, canClose and
     * collectState all assume it already exists.
     */
    private JobDialog jobDialog;
    /**
     * Raw list of ImportEntry rows in display order; the same list object goes to the table, so
     * table row indices and list indices match.
     */
    List importSources;
    private JsonImportTable sourceTable;
    /**
     * Read each time specs are built; ValidateJsonSelectionListener keeps it in step with the
     * checkbox.
     */
    boolean validateJson = false;

    /**
     * Live target, kept equal to the base class connection and watched through connectionListener
     * while set.
     */
    Connection targetConnection;
    /**
     * Target id read from saved state, used by buildSourceEntries only while no live connection is
     * set.
     */
    private UUID targetConnectionId;
    /**
     * When non-empty, replaces the database name derived from a file's parent folder; also seeds
     * pasted rows.
     */
    private String defaultDatabaseName;
    /**
     * When non-empty, replaces the collection name derived from a file name; also seeds pasted
     * rows.
     */
    String defaultCollectionName;

    /**
     * True while constructors or restore run, so markUnsaved leaves the flag and the tab label
     * alone.
     */
    private boolean initializing = false;
    JsonPreviewPane previewPane;

    // Selector for the target connection
    private CollectionSelector targetSelector;

    /**
     * TargetNameProvider reading this tab; it is passed to every targetSelector refresh.
     */
    private ExportHelper targetInfo;

    /**
     * Final field, so the exact instance added to a connection is the one removed later; the
     * target connection fires it to drop itself as target.
     */
    private final ConnectionListener connectionListener = (c) -> onTargetCleared();

    /**
     * Package-visible so ValidateJsonSelectionListener can read its selection.
     */
    Button validateJsonButton;

    /**
     * Job whose specs are rewritten from the rows on each createJob and restore; its id is saved
     * as importJobId.
     */
    private ExportJob exportJob;


    /**
     * Initializes the parts of the tab shared by all other constructors.
     */
    private JsonImportTab(Composite parent, TabContainer tabItem, Connection activeConnection) {
        // Shared base setup: registers a listener so the tab follows host swaps through
        // replaceTabItem, and starts with an empty job that the job constructor later replaces.
        super(parent, 0, activeConnection);
        this.tabItem = tabItem;

        // Follow the tab item when it gets replaced
        this.tabItem.addTabListener((oldTab, newTab) -> replaceTabItem(newTab));
        this.exportJob = new ExportJob(Collections.emptyList());
    }

    /**
     * Create a new tab with supplied (or no) connection and supplied database and collection names.
     */
    public static JsonImportTab create(Composite parent, TabContainer tabItem, Connection connection, String defaultDatabaseName, String defaultCollectionName) {
        // No job name is given; registerState runs on the finished instance before it is returned.
        JsonImportTab importer = new JsonImportTab(parent, tabItem, null, connection, defaultDatabaseName, defaultCollectionName);
        importer.registerState();
        return importer;
    }

    /**
     * Initializes the JSONImportTab user interface and connects the tab to an existing connection,
     * or no connection if null is supplied.
     *
     * @param parent the parent Composite of this tab
     * @param tabItem the tab item hosting this tab
     * @param jobName name of the job (may be null)
     * @param existingConnection (may be) null
     * @param defaultDatabaseName optional default database name for new sources
     * @param defaultCollectionName optional default collection name for new sources
     */
    private JsonImportTab(Composite parent, TabContainer tabItem, String jobName, Connection existingConnection, String defaultDatabaseName, String defaultCollectionName) {
        // Runs the shared base setup first, which also sets up the empty job.
        this(parent, tabItem, existingConnection);

        // Suppresses markUnsaved for the setTargetConnection call below.
        initializing = true;
        // The table built in initialize wraps this list, so the list must exist first.
        this.importSources = new ArrayList();
        initialize(jobName);
        // Defaults are stored after initialize, so they only affect sources added later.
        this.defaultDatabaseName = defaultDatabaseName;
        this.defaultCollectionName = defaultCollectionName;
        setTargetConnection(existingConnection);
        // A new tab starts clean whatever happened during setup.
        this.unsavedChanges = false;

        initializing = false;
    }

    public static JsonImportTab createWithJob(Composite parent, TabContainer tabItem, String jobName, ExportJob job) {
        // State registration happens here rather than in the constructor, as in create.
        JsonImportTab export = new JsonImportTab(parent, tabItem, jobName, job);
        export.registerState();
        return export;
    }

    /**
     * Initializes the tab interface given an existing ExportJob.
     *
     * @param parent - Composite - the parent of this tab
     * @param tabItem - the tab item hosting this tab.
     * @param jobName - String name of job when saved.  (may be null)
     * @param job - ExportJob to use as prototype.
     */
    private JsonImportTab(Composite parent, TabContainer tabItem, String jobName, ExportJob job) {
        // No initial connection; the target is resolved from the job's first spec once the UI
        // exists.
        this(parent, tabItem, null);
        this.exportJob = job;
        this.importSources = new ArrayList();
        // Only JsonImportUnit entries become table rows; other spec types in the job are dropped
        // from the tab.
        for (ExportSpec eSpec : (List<ExportSpec>) job.getSpecs()) {
            if (eSpec instanceof JsonImportUnit) {
                // Rebuilds a row from the unit's source and target spec, carrying over its masking
                // configuration.
                ImportEntry entry = new ImportEntry(((JsonImportUnit) eSpec).getSource(),
                                                    eSpec.getTargetSpec().getDatabaseName(),
                                                    eSpec.getTargetSpec().getCollectionName(),
                                                    eSpec.getTargetSpec().getInsertionMode()
                ).setDataMasking(eSpec.getTargetSpec().getMaskingConfig());
                importSources.add(entry);
                // The tab listens to each row's masking unit, so masking edits refresh the table
                // and preview through onChanged.
                attachDataMasking(entry.getDataMasking());
            }
        }
        // Runs after the rows exist, so the table built here shows them at once.
        initialize(jobName);
        // Only the first spec's connection id sets the target for the whole tab; if the store no
        // longer has that entry, the tab opens with no target.
        if (!job.getSpecs().isEmpty()) {
            UUID connectionId = ((ExportSpec) job.getSpecs().get(0)).getTargetSpec().getConnectionId();
            if (ConnectionStore.getInstance().getEntry(connectionId) != null) {
                setTargetConnection(AppContext.getInstance().getConnectionManager().open(ConnectionStore.getInstance().getEntry(connectionId), false, t3.utils.connman.ConnectionOrigin.CONNECTION_MANAGER));
            }
        }
        // initializing is false in this constructor, so setTargetConnection above may have set the
        // flag; it is cleared so a freshly loaded job counts as saved.
        this.unsavedChanges = false;
    }

    /**
     * Initializes blank JSONImportTab with state.
     *
     * @param fromState the state object where we are reading
     * @param sReader the StateReader to use when reading objects from state
     */
    JsonImportTab(JsonImportTab2 fromState, StateReader sReader) {
        // Delegates with the saved task name and no connection or defaults; that constructor
        // builds the UI and ends with initializing false.
        this((Composite) sReader.get("parent"), (TabContainer) sReader.get("tabItem"), (String) fromState.get("taskName"), null, null, null);
        // Raised again for the rest of the restore.
        initializing = true;
        registerState();
        // Keeps the saved job id so that saving again updates the same job; a missing id gets a
        // fresh random one.
        if (fromState.get("importJobId") != null) {
            exportJob.setId((UUID) fromState.get("importJobId"));
        } else {
            exportJob.setId(UUID.randomUUID());
        }
        // Rows are restored before registerTab because createJob below builds its specs from them.
        restoreEntries(fromState);
        // Stored before registering, so buildSourceEntries can fall back to this id until the
        // connection is restored.
        targetConnectionId = (UUID) fromState.get("targetConnectionId");
        TabManager.getInstance().registerTab(this, createJob(jobDialog.getTaskName(), false));

        // The callback wraps setTargetConnection in initializing, so a restored connection does
        // not star the tab.
        restoreConnection(fromState, (Consumer<Connection>) (c) -> {
            initializing = true;
            setTargetConnection(c);
            initializing = false;
        });

        // Applied after the connection step, so the saved flag overrides anything set while
        // restoring.
        restoreUnsavedFlag(fromState);
        // Copies the checkbox state into the field that spec building reads.
        if (validateJsonButton != null) {
            validateJson = validateJsonButton.getSelection();
        }
        initializing = false;
    }

    private void replaceTabItem(TabContainer newTabItem) {
        // The dialog moves to the new item's shell before the switch, so later dialogs open over
        // the current window.
        jobDialog.setShell(newTabItem.getControl().getShell());
        tabItem = newTabItem;
    }

    @Override
    public void resetJob() {
        // Resetting the job counts as an edit.
        markUnsaved();
    }

    /**
     * A disposed tab item returns before observers are notified. Otherwise, outside
     * initialization, the first edit sets the flag and appends '*' once, so 'Import' becomes
     * 'Import*'; later edits only notify.
     */
    final void markUnsaved() {
        if (tabItem.isDisposed()) {
            return;
        }
        if (!unsavedChanges && !initializing) {
            unsavedChanges = true;
            String tabText = tabItem.getText();
            if (!tabText.endsWith("*")) {
                tabItem.setText(tabText + "*");
            }
        }
        notifyChanged();
    }

    /**
     * Collects every problem rather than stopping at the first: a missing or no-longer-registered
     * target, an empty source list, and for each row the database, collection and
     * existing-collection checks, each prefixed with the row source's toString.
     */
    private List validationErrors() {
        List errors = new ArrayList();

        if (targetConnection == null) {
            errors.add("No target connection selected");
        } else {
            // An open connection can still be gone from the registry; that case gets its own
            // message.
            ConnectionEntry entry = AppContext.getInstance().getConnectionManager().getRegistry().getEntry(targetConnection.getId());
            if (entry == null) {
                errors.add("The target connection set for this import operation is no longer saved in the connection manager. Please select a valid MongoDB target connection.");
            }
        }

        if (importSources.isEmpty()) {
            errors.add("No import sources selected");
        } else {
            for (ImportEntry entry : (List<ImportEntry>) importSources) {
                for (String err : PromptUtils.databaseErrors(entry.getDatabase(), "target")) {
                    errors.add(entry.getSource()
                                    .toString() + ": " + err);
                }
                for (String err : PromptUtils.collectionErrors(entry.getCollection(), "target")) {
                    errors.add(entry.getSource()
                                    .toString() + ": " + err);
                }
                // Checked against the base class connection, which setTargetConnection keeps equal
                // to the target.
                Optional existingErr = PromptUtils.existingCollectionError(getConnection(), entry.getDatabase(), entry.getCollection());
                if (existingErr.isPresent()) {
                    errors.add(entry.getSource()
                                    .toString() + ": " + existingErr.get());
                }
            }
        }
        return errors;
    }

    private void initialize(String taskName) {
        // Needs importSources set beforehand. Builds the job dialog, then the layout: target row,
        // options, toolbar and table in the first part of a split pane, and the preview in the
        // second.
        setLayout(GridLayoutBuilder.create()
                                   .numColumns(1)
                                   .margins(5, -1)
                                   .build());
        setLayoutData(LayoutDataBuilder.create()
                                       .grab(true, true)
                                       .build());

        // The dialog validates with validationErrors, builds jobs with createJob and asks its
        // dirty check for unsavedChanges.
        this.jobDialog = new JobDialogBuilder<PreviewDocument>().setTaskName(taskName)
                                               .setTitle("JSONImport Tab")
                                               .setValidator(this::validationErrors)
                                               .setParent(getShell())
                                               .setJobFactory(this::createJob)
                                               .setOnSuccess(job -> {
                                                        // Set the tab label
                                                        if (UiUtils.isAlive(tabItem)) {
                                                            // After a successful save the label takes the job
                                                            // name, which drops the '*', and the tab is
                                                            // registered again with the saved job.
                                                            tabItem.setText(job.getName());
                                                        }

                                                        // No more unsaved changes
                                                        this.unsavedChanges = false;
                                                        // Register the saved job with the tab manager
                                                        TabManager.getInstance()
                                                                  .registerTab(this, job);
                                                        notifyChanged();
                                               })
                                               .setOnExecute(() -> {
                                                        // Execution rebuilds specs from the current rows;
                                                        // the confirmation receives their count, for example
                                                        // 3 for three rows.
                                                        List jobSpecs = buildSourceEntries();
                                                        int jobCount = jobSpecs.size();
                                                        if (JobExecutionConfirm.confirmExecution(getShell(), jobCount, JobExecutionKind.JOB_EXECUTION)) {
                                                            // After confirmation the specs are started as jobs
                                                            // and the whole import job is also passed to the
                                                            // application runner.
                                                            JobSupport.startJobs(getShell(), jobSpecs);
                                                            PreviewDocument request = createJob(taskName, false);
                                                            AppContext.getInstance().runJob(request.getJobSpec(), false);
                                                        }
                                               })
                                               .setDirtyCheck(() -> this.unsavedChanges)
                                               .build();
        // The hook ties the dialog's buttons to this tab; they are made visible below.
        final JobDialogHook hook = new JobDialogHook(this, 0, jobDialog);

        UiUtils.preparePage(this);

        final SplitPane splitPane = new SplitPane(this, SWT.VERTICAL);
        splitPane.setLayout(GridLayoutBuilder.create()
                                             .build());
        splitPane.setLayoutData(LayoutDataBuilder.createFill()
                                                 .grab(true, true)
                                                 .build());

        final Composite leftSide = new Composite(splitPane, SWT.NONE);
        leftSide.setLayout(GridLayoutBuilder.create()
                                            .margins(0, 0)
                                            .build());

        hook.setButtonsVisible(true);
        buildTargetRow(leftSide);
        buildOptions(leftSide);
        buildSourceToolbar(leftSide);
        buildSourceTable(leftSide);
        buildPreviewPane(splitPane);
        // Gives the source side 70 and the preview 30 of the split's weights.
        splitPane.setWeights(new int[] { 70, 30 });
    }

    private void buildPreviewPane(Composite parent) {
        // The preview sits inside a collapsible section titled 'JSON Preview'; previewPane is what
        // refreshPreview clears, marks busy and fills.
        final Composite previewHolder = new Composite(parent, SWT.NONE);
        previewHolder.setLayout(GridLayoutBuilder.create().margins(0,0).build());
        previewHolder.setLayoutData(LayoutDataBuilder.createFill().grab(true, true).build());
        final CollapsiblePane pane = new CollapsiblePane(previewHolder, true);
        pane.setLayoutData(LayoutDataBuilder.createFill().grab(true, true).build());
        final Composite c = new Composite(pane, SWT.NONE);
        c.setLayoutData(LayoutDataBuilder.createFill().indent(4,4).grab(true, true).build());
        c.setLayout(GridLayoutBuilder.createEqualWidth().equalWidth(false).margins(0, 0).padding(0, 0, 0, 0).spacing(0, 0).build());
        this.previewPane = new JsonPreviewPane(c, SWT.NONE);
        this.previewPane.setLayoutData(LayoutDataBuilder.createFill().grab(true, true).build());
        pane.addSection("JSON Preview", c);

    }

    /**
     * Build the row containing the target connection selection controls.
     */
    private void buildTargetRow(Composite parent) {
        final Label targetLabel = new Label(parent, SWT.NONE);
        targetLabel.setText("Target connection");
        final Font boldFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
        targetLabel.setFont(boldFont);
        // Created before the selector, so every selector refresh has a provider.
        targetInfo = new TargetNameProvider(this);
        // The selector gets the label supplier, a connect action that keeps the old target when it
        // returns null, and a handler for selected tree items.
        targetSelector = new CollectionSelector(parent,
                                                ApplicableAction.CHANGE_TARGET,
                                                this::getTargetConnectionText,
                                                () -> {
                                                    Connection connection = AppContext.getInstance()
                                                                                      .getConnectionManager()
                                                                                      .connect(false);
                                                    if (connection != null) {
                                                        setTargetConnection(connection);
                                                    }
                                                },
                                                (Consumer<List>) items -> {
                                                    // Acts only on a single selected item; any other
                                                    // count is ignored without a message.
                                                    if (items.size() != 1) {
                                                        return;
                                                    }
                                                    TreeNode selNode = (TreeNode) items.get(0);
                                                    if (selNode instanceof ConnectionNode) {
                                                        setTargetConnection(selNode.getConnection());
                                                    } else {
                                                        MessageDialogs.showWarning(getShell(), "Invalid Import Target", "Selected target must be a connection node");
                                                    }
                                                });

        // runIfAlive skips the refresh if the selector is already disposed.
        UiUtils.runIfAlive(targetSelector, () -> targetSelector.refresh(targetInfo));
    }

    private void setTargetConnection(Connection connection) {
        // Unsubscribes before the field changes, because unsubscribe works on the current target;
        // passing null clears the target.
        unsubscribeTargetConnection();
        this.setConnection(connection);
        targetConnection = connection;
        subscribeTargetConnection();
        UiUtils.runIfAlive(targetSelector, () -> targetSelector.refresh(targetInfo));
        // Counts as an edit unless initializing.
        markUnsaved();
    }

    private void subscribeTargetConnection() {
        if (this.targetConnection != null && this.connectionListener != null) {
            targetConnection.addListener(this.connectionListener);
        }
    }

    private void unsubscribeTargetConnection() {
        if (this.targetConnection != null && this.connectionListener != null) {
            targetConnection.removeListener(this.connectionListener);
        }
    }

    /**
     * Label shown in the target selector.
     */
    private String getTargetConnectionText() {
        if (targetConnection != null) {
            return targetConnection.getConnectionEntry()
                                   .getName();
        }
        return "Select target connection";
    }

    /**
     * Builds the validate checkbox, set from validateJson; the help text is attached to its
     * holder.
     */
    private void buildOptions(Composite parent) {
        final Composite holder = new Composite(parent, SWT.NONE);
        holder.setLayoutData(LayoutDataBuilder.create()
                                              .build());
        holder.setLayout(GridLayoutBuilder.create()
                                          .numColumns(2)
                                          .build());
        this.validateJsonButton = new Button(holder, SWT.CHECK);
        validateJsonButton.setText("&Validate JSON before import");
        validateJsonButton.addSelectionListener(new ValidateJsonSelectionListener(this));
        validateJsonButton.setSelection(validateJson);
        setWidgetId(validateJsonButton, "checkJson");
        UiUtils.setHelpText(holder, "Check if a file contains valid JSON data before importing. "
                                    + "This will slow down the import as the file is scanned twice."
                                    + "\n\nClipboard data will NOT be validated before import.");
    }

    protected void buildSourceToolbar(Composite parent) {
        // Horizontal separator
        new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        final Label listLabel = new Label(parent, SWT.NONE);
        listLabel.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        listLabel.setText("Select JSON sources to import:");
        listLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        // Each tool item passes clicks to a tab method through its own listener class.
        final ToolBar toolBar = WidgetFactory.toolBarFactory.createToolBar(parent);
        final ToolItem addItem = new ToolItem(toolBar, SWT.PUSH);
        addItem.setImage(IconRegistry.getImage(IconKey.Add));
        addItem.setText("Add source");
        addItem.setToolTipText("Add Source Files...");
        addItem.addSelectionListener(new AddSourceListener(this));

        final ToolItem removeItem = new ToolItem(toolBar, SWT.PUSH);
        removeItem.setImage(IconRegistry.getImage(IconKey.Remove));
        removeItem.setText("Remove source");
        removeItem.setToolTipText("Remove Selected JSON Sources");
        removeItem.addSelectionListener(new RemoveSourceListener(this));

        // Add separator
        new ToolItem(toolBar, SWT.SEPARATOR | SWT.VERTICAL);

        final ToolItem pasteItem = new ToolItem(toolBar, SWT.PUSH);
        pasteItem.setImage(IconRegistry.getImage(IconKey.Paste));
        pasteItem.setText("Paste from clipboard");
        pasteItem.setToolTipText("Get JSON from Clipboard");
        pasteItem.addSelectionListener(new PasteSourceListener(this));

        // MaskingToolItem's setEnabled decides whether the enable request below is honored.
        final ToolItem maskingItem = new MaskingToolItem(this, toolBar, SWT.PUSH, toolBar);
        maskingItem.setImage(IconRegistry.getImage(IconKey.DataMasking));
        maskingItem.setText("Open field masking editor");
        maskingItem.addSelectionListener(new DataMaskingListener(this));
        maskingItem.setEnabled(true);
    }

    /**
     * Works on exactly one selected row: none selected shows a warning, several selected return
     * silently. The row index maps straight into importSources.
     */
    final void openMaskingEditor() {
        final List selRows = sourceTable.getSelectedIndices();
        if (selRows.size() == 0) {
            MessageDialogs.showWarning(getShell(), "JSON Import - Data Masking", "Please select a JSON source first");
            return;
        } else if (selRows.size() != 1) {
            return;
        }
        final int idx = (Integer) selRows.get(0);
        final ImportEntry importEntry = (ImportEntry) importSources.get(idx);
        final MaskingUnit dataMasking = importEntry.getDataMasking();
        // refreshPreview runs asynchronously, so the editor opens without waiting for it.
        if (dataMasking.getMaskedFieldsView() == null) {
            // No masking settings yet: refresh the preview first
            refreshPreview();
        }
        final MaskingEditorDialog dialog = new MaskingEditorDialog(this.getShell(), dataMasking);
        dialog.open();
    }

    protected void buildSourceTable(Composite parent) {
        // The table edits importSources directly and calls back markUnsaved and
        // removeSelectedSources; each selection change redraws the preview.
        this.sourceTable = new JsonImportTable(parent, importSources, this::markUnsaved, this::removeSelectedSources);
        sourceTable.addFocusListener(new ConnectionManagerFocusListener(this));
        sourceTable.setLayoutData(LayoutDataBuilder.createFill()
                                                   .grab(true, true)
                                                   .build());
        sourceTable.addSelectionChangedListener(evt -> {
            refreshPreview();
        });
    }

    /**
     * Spec index equals row index because buildSourceEntries keeps row order. With no rows the
     * preview is cleared; with any selection other than one row the current preview stays.
     */
    private void refreshPreview() {
        final List selectedSources = sourceTable.getSelectedIndices();
        final List<JsonImportUnit> sources = buildSourceEntries();
        if (sources.isEmpty()) {
            this.previewPane.clear();
            return;
        }
        if (selectedSources.size() != 1) {
            return;
        }
        int idx = (Integer) selectedSources.get(0);
        final JsonImportUnit s = sources.get(idx);
        // Samples the selected source; the sink collects what the runner produces, for
        // ImportTaskListener to show.
        final SampleSource sample = new SampleSource(new JsonDocumentSource(s.getSource()), 10);
        final SampleSink sink = new SampleSink();
        // Masking applies only when masking is available and the row already has a masked-fields
        // view; otherwise the rule list stays empty.
        List maskingRules = new ArrayList();
        final MaskedFieldsView fieldsView = s.getTargetSpec().getMaskingConfig().getMaskedFieldsView();
        if (JobSupport.isMaskingAvailable() && fieldsView != null) {
            maskingRules = fieldsView.getMaskedFields();
        }
        final MaskingContext maskingContext = new MaskingContext(sink, maskingRules, null);
        final SampleRunner runner = new SampleRunner(sample, maskingContext);
        ConverterCallback callback = new ConverterCallback(new ImportTaskListener(this, sink, selectedSources));
        runner.setListener(callback);
        // Busy is shown before the runner starts on the common fork-join pool, off the UI thread.
        this.previewPane.setBusy(true);
        CompletableFuture.runAsync(runner);
    }

    /**
     * Adds one row per chosen file, deriving names from the normalized path; a cancelled or empty
     * choice changes nothing.
     */
    final void addSourceFiles() {
        AppContext.getInstance().onShellActivated(getShell());
        final List<File> files = UiUtils.openFileDialog(getShell(),
                                                        "Select Source File",
                new String[] { "*.json", "*.js", "*" },
                new String[] { "JSON Text File (*.json)",
                               "JS File (*.js)",
                               "All Files (*.*)"
                },
                Optional.empty());
        if (files.isEmpty()) {
            return;
        }

        final List<ImportEntry> newEntries = new ArrayList(files.size());
        for (File file : files) {
            Path path = file.toPath().normalize();

            // For /data/shop/orders.json the path has three name elements, so the database is
            // 'shop'; /orders.json has one, giving an empty name. A non-empty default overrides
            // either.
            String dbName = path.getNameCount() > 2 ? path.getName(path.getNameCount() - 2).toString() : "";
            if (!Strings.isNullOrEmpty(defaultDatabaseName)) {
                dbName = defaultDatabaseName;
            }

            String cName = path.getName(path.getNameCount() - 1).toString();
            // Only '.json' is stripped: 'orders.json' becomes 'orders', while 'orders.js' keeps
            // its suffix.
            if (cName.endsWith(".json")) {
                cName = cName.substring(0, cName.length() - 5);
            }
            if (!Strings.isNullOrEmpty(defaultCollectionName)) {
                cName = defaultCollectionName;
            }
            // New rows default to overwriting existing data.
            ImportEntry entry = new ImportEntry(FileLocation.of(path), dbName, cName, InsertionMode.OVERWRITE_EXISTING);
            newEntries.add(entry);
            attachDataMasking(entry.getDataMasking());
        }
        // Rows are appended together after the loop, then the table is refreshed once.
        importSources.addAll(newEntries);
        sourceTable.refresh();
        markUnsaved();
    }

    final void pasteSource() {
        AppContext.getInstance().onShellActivated(getShell());
        // Adds one row from the current clipboard contents; empty defaults become null names.
        ImportEntry entry = new ImportEntry(ClipboardSource.fromClipboard(this.getShell().getDisplay()), TextUtils2.nullIfEmpty(defaultDatabaseName),
                        TextUtils2.nullIfEmpty(defaultCollectionName), InsertionMode.OVERWRITE_EXISTING);
        attachDataMasking(entry.getDataMasking());
        importSources.add(entry);
        sourceTable.refresh();
        markUnsaved();
    }

    final void removeSelectedSources() {
        AppContext.getInstance().onShellActivated(getShell());
        // Nothing selected, or a declined confirmation, leaves the rows untouched.
        final List selections = sourceTable.getSelectedIndices();
        if (selections.isEmpty()) {
            return;
        }

        if (!MessageDialogs.confirm(this.getShell(), "Remove JSON source",
                "This action will permanently delete the selected JSON sources.\n\nAre you sure you want to proceed?")) {
            return;
        }
        // Removing from the highest index down keeps lower indices valid: with rows 1 and 3
        // selected, row 3 goes first, then row 1. In ascending order the second removal would hit
        // a shifted row.
        selections.sort(Collections.reverseOrder());
        selections.forEach((Consumer) i -> importSources.remove(((Integer) i).intValue()));
        sourceTable.refresh();
        markUnsaved();
    }

    final List buildSourceEntries() {
        // Builds one JsonImportUnit per row, in row order, all sharing the validate flag and
        // target id. The id falls back to the restored targetConnectionId while no live connection
        // exists, and can be null.
        List<JsonImportUnit> sources = new ArrayList();
        UUID id = targetConnection == null ? targetConnectionId : targetConnection.getId();
        for (ImportEntry jEntry : (List<ImportEntry>) importSources) {
            sources.add(new JsonImportUnit(validateJson,
                                           new ExportSource(id, jEntry.getDatabase(), jEntry.getCollection(), jEntry.getInsertionMode())
                                                           .withMasking(jEntry.getDataMasking()),
                                           jEntry.getSource()
            ));
        }
        return sources;
    }

    private PreviewDocument createJob(String taskName, boolean clearLineage) {
        // Copies the specs into the job so the saved job matches the rows; clearLineage gives the
        // job a new id.
        exportJob.setSpecs(new ArrayList(buildSourceEntries()));
        if (clearLineage) {
            exportJob.regenerateId();
        }
        return new PreviewDocument(taskName, exportJob.createJobSpec());
    }

    private void onTargetCleared() {
        // Runs from the target connection's listener and drops the target without marking the tab
        // unsaved.
        unsubscribeTargetConnection();
        targetConnection = null;
        UiUtils.runIfAlive(targetSelector, () -> this.targetSelector.refresh(this.targetInfo));
    }

    @Override
    public boolean canClose() {
        // Closing is allowed when nothing is unsaved. Otherwise a confirm dialog opens: choice 0
        // closes, and any other choice closes only if unsavedChanges became false while the dialog
        // was open.
        if (unsavedChanges) {
            UiUtils.bringToFront(this);
            final CloseConfirmDialog dialog = new CloseConfirmDialog(getShell(), jobDialog);
            boolean shouldClose = dialog.open() == 0;
            return shouldClose ? true : !unsavedChanges;
        } else {
            return true;
        }
    }

    @Override
    public boolean confirmClose(boolean isMoving) {
        // Moving and closing use the same check.
        return canClose();
    }

    @Override
    public void onChanged(Object source) {
        // Called by the masking units registered in attachDataMasking; refreshes the rows and
        // preview and counts as an edit.
        sourceTable.refresh();
        refreshPreview();
        markUnsaved();
    }

    /**
     * Collects information about this instance and writes it to a new JsonImportTab2.
     *
     * @return a new JsonImportTab2 with all relevant variables saved
     */
    public JsonImportTab2 collectState() {
        // Initialize object and save base class state
        final JsonImportTab2 state = new JsonImportTab2();

        // Writes the keys the state constructor reads back: tableEntries, unsavedChanges,
        // taskName, importJobId and targetConnectionId.
        saveBaseState(state);
        saveEntries(state);
        saveUnsavedFlag(state);

        // taskName is left out when null; restoring then passes a null name.
        if (jobDialog.getTaskName() != null) {
            state.put("taskName", jobDialog.getTaskName());
        }

        state.put("importJobId", exportJob.getJobId());

        // Only a live connection's id is stored; a restored id that was never connected is not
        // written.
        if (this.targetConnection != null) {
            state.put("targetConnectionId", targetConnection.getId());
        }
        saveSubordinates(state);
        return state;
    }

    private void saveEntries(JsonImportTab2 state) {
        // Always writes a list, possibly empty, which restoreEntries requires.
        ArrayList entries = new ArrayList();
        if (importSources != null) {
            importSources.forEach((Consumer<ImportEntry>) entry -> entries.add(entry.toMap()));
        }
        state.put("tableEntries", entries);
    }

    private void saveUnsavedFlag(JsonImportTab2 state) {
        state.put("unsavedChanges", Boolean.valueOf(unsavedChanges));
    }

    private void restoreEntries(JsonImportTab2 state) {
        // Expects tableEntries to be a list of maps as written by saveEntries; the specs are
        // rebuilt so the job matches the restored rows.
        List<Map> savedEntries = (List) state.get("tableEntries");
        for (Map m : savedEntries) {
            importSources.add(ImportEntry.fromMap(m));
        }
        for (ImportEntry entry : (List<ImportEntry>) importSources) {
            attachDataMasking(entry.getDataMasking());
        }
        sourceTable.refresh();
        exportJob.setSpecs(new ArrayList(buildSourceEntries()));
    }

    private void attachDataMasking(MaskingUnit dataMasking) {
        // The dispose listener unregisters the tab, so masking units stop calling it once it is
        // disposed.
        dataMasking.addListener(this);
        this.addDisposeListener(disposeEvt -> {
            dataMasking.removeListener(this);
        });
    }

    private void restoreUnsavedFlag(JsonImportTab2 state) {
        // Unboxing requires the key to be present; saveUnsavedFlag always writes it.
        unsavedChanges = (Boolean) state.get("unsavedChanges");
    }

    @Override
    public StateHolder getState() {
        // Each call builds a new snapshot.
        return collectState();
    }
}
