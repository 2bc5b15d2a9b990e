/*
 * Builds an SWT tab that imports delimited text from a file or the clipboard into a target
 * database collection, and keeps an export job that describes that import. Choosing a source opens
 * a CsvReader. refreshPreview then reloads the raw preview table, derives column names, flags and
 * guessed types into the shared CsvOptions, rebuilds the field mapping table and starts a masked
 * JSON sample run in the background. User edits go through markUnsaved, which adds an asterisk to
 * the tab title once and notifies listeners. The loading flag suppresses refreshes and dirty
 * marking while constructors and state restoring run, so it must be false before the final
 * refresh. The tab's settings are saved to and rebuilt from an ImportState map.
 */
package t3.utils.export.collectionimport;

import java.io.File;
import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppContext;
import app.eldanex.gui.ApplicableAction;
import app.eldanex.gui.CollectionSelector;
import app.eldanex.gui.TabManager;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskedFieldsView;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingContext;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnitFactory;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingTarget;
import t3.utils.gui.dialogs.CollectionPickerDialog;
import t3.eldanex.gui.datamasking.datamaskinggui.events.DataSide;
import t3.eldanex.gui.datamasking.datamaskinggui.events.MaskingEditorDialog;
import t3.eldanex.gui.datamasking.datamaskinggui.events.PickerResult;
import t3.eldanex.gui.observer.ChangeListener;
import t3.jobs.JobSupport;
import t3.tasks.TaskFileResource;
import t3.f.schedule.CloseConfirmDialog;
import t3.f.schedule.JobDialog;
import t3.f.schedule.JobDialogBuilder;
import t3.f.schedule.JobDialogHook;
import t3.f.schedule.JobExecutionConfirm;
import t3.f.schedule.JobExecutionKind;
import t3.f.schedule.JobHost;
import t3.utils.CloseGuard;
import t3.utils.Platform;
import t3.utils.SampleSchemas;
import t3.utils.TextUtils2;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionListener;
import t3.utils.connman.ConnectionManager;
import t3.utils.export.ClipboardSource;
import t3.utils.export.ColumnType;
import t3.utils.export.ExportHelper;
import t3.utils.export.ExportJob;
import t3.utils.export.DataLocation;
import t3.utils.export.FileLocation;
import t3.utils.export.InsertionMode;
import t3.utils.export.csv.CsvReader;
import t3.utils.export.csv.CsvTypeDetector;
import t3.utils.export.formatoptions.CsvDelimiter;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.controls.JsonPreviewPane;
import t3.utils.export.imports.CsvImportUnit;
import t3.utils.export.imports.ExportSource;
import t3.utils.export.imports.ExportSpec;
import t3.utils.gui.PathField;
import t3.utils.gui.Layouts;
import t3.utils.gui.SelectionListener;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.masking.sample.runner.ConverterCallback;
import t3.utils.transfer.importexport.runners.SampleRunner;
import t3.utils.masking.sample.sink.SampleSink;
import t3.utils.transfer.importexport.sources.SampleSource;
import t3.utils.sqlexport.model.SourceCollection;
import t3.utils.state.StateHolder;
import t3.utils.state.StateReader;
import t3.utils.state.StateManager;
import t3.utils.state.Stateful;
import t3.utils.swt.CollapsiblePane;
import t3.utils.swt.ExtendedTabFolder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.SplitPane;
import t3.utils.swt.UiUtils;
import t3.utils.swt.WidgetFactory;
import t3.utils.ui.tabs.TabContainer;
import t3.utils.ui.tabs.TabItemBase;
import t3.utils.tableview.ColumnSpec;
import t3.utils.tableview.ColumnTableView;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.TreeNode;

/**
 * The CSV import tab.
 */
public final class ArchiveImportTab extends TabItemBase implements ChangeListener, JobHost, Stateful, CloseGuard, 
    SelectionListener {

    /** dark gray system color */
    final Color backgroundColor = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
    
    /** the maximum number of preview rows */
    private static final int PREVIEW_ROWS = 100;
    
    /** the number of sample rows from which to build the JSON preview */
    private static final int SAMPLE_ROWS = 64;
    
    /**
     * Caps how many columns the preview table creates. Header names beyond the cap are still kept
     * in the header list, and the preview title then mentions the limit.
     */
    private static final int MAX_PREVIEW_COLUMNS = 50;
    
    /** 
     * 'true' if the tab's state has not been saved to the tool's configuration file,
     * and therefore save-related buttons should be enabled 
     */
    private boolean unsavedChanges;
    
    /** the tab item that contains this tab */
    private TabContainer tabItem;
    
    /** job dialog that encapsulates the tab controls */
    private JobDialog taskDialog;
    
    /** insertion mode passed to the exporter when performing an import */
    InsertionMode insertionMode;
    
    /** csv options which keep state for this tab */
    CsvOptions csvOptions;
    
    /** reader of the current import source */
    private CsvReader csvReader;
    
    // source
    
    /** the import source */
    DataLocation importSource;
    
    /** radio button to choose to import from a file */
    private Button fileRadio;
    
    /** radio button to choose to import from clipboard */
    private Button clipboardRadio;
    
    /** the picker component that allows users to select import file */
    private PathField filePicker;

    /** CSV delimiter combobox */
    Combo delimiterCombo;
    
    /** other (custom) CSV delimiter text field */
    Text otherDelimiterText;

    /** text qualifier text field */
    private Text textQualifierText;
    
    /** the spin button for Skip first {N} lines */
    private Spinner skipLinesSpinner;

    /** with header checkbox */
    private Button headerCheckbox;
    
    /** composite on which to display the CSV preview.  */
    private Composite previewComposite;
    
    /** label of the preview section */
    private Label previewLabel;
    
    /** viewer component for the preview data */
    private TableViewer previewViewer;
    
    // options (mapping)
    
    /** insertion mode combobox */
    Combo insertionModeCombo;

    /** empty fields combobox */
    Combo emptyFieldsCombo;
    
    /** trim spaces combobox */
    Combo trimCombo;

    /** escape control characters checkbox */
    Button escapeCheckbox;
        
    /** do not infer dot-separated fields */
    Button inferStructureCheckbox;
    
    /** do not detect arrays */
    Button detectArraysCheckbox;
    
    // target
    
    /** the target collection selector component at the top area */
    private CollectionSelector targetSelector;
    
    /** label for the import options */
    private Label importOptionsLabel;
    
    /** list of column names reassigned for import */
    List columnNames;
    
    /** field and column index pairs */
    private ArrayList<Pair<String, Integer>> fieldPairs;
    
    /** composite to hold the mapping table. It is recreated on mapping changes */
    private Composite mappingComposite;

    /** the mapping table that is regenerated */
    private ColumnTableView mappingTable;
    
    /** JSON preview pane */
    JsonPreviewPane jsonPreview;
    
    /** true while the tab's state is being loaded */
    private boolean loading = true;
    
    /** target connection */
    Connection connection;

    /** target database */
    String targetDatabase;
    
    /** target collection */
    String targetCollection;
    
    /** on database/collection changed */
    private ExportHelper targetListener;

    /** objects that responds to connection change or removal */
    private final ConnectionListener connectionListener = (conn) -> {
        // Any change or removal that the connection reports drops it as the target. setTarget adds
        // and removes this same final instance, so removeListener finds the listener that
        // addListener registered.
        onConnectionLost();
    };
    
    /** data masking unit of this tab */
    MaskingUnit dataMasking;
    
    /** label to show the number of masked fields */
    Label maskedFieldsLabel;
    
    /** the import job, which is updated as the tab's state changes */
    private ExportJob importJob;
    
    /** keeps ids of target connections when not instantiated from connections */
    private UUID targetConnectionId;

    /** state key of this tab */
    private static final String TAB_KEY = "CSVImportTab";
    
    /**
     * default constructor for the state restore method
     */
    private ArchiveImportTab(Composite composite, TabContainer tabItem) {
        // The base tab is created with style NONE and a null third argument; every public path
        // into the class goes through this constructor first.
        super(composite, SWT.NONE, null);
        // The container reference is replaced later by replaceTab whenever the tab is moved to a
        // new container.
        this.tabItem = tabItem;
        // When the tab container is replaced, the handler moves the job dialog onto the new
        // container's shell and stores the new container.
        this.tabItem.setReplaceHandler((composite1, newParent) -> replaceTab(newParent));
        
        // Every constructor path starts with an empty job, so later code can always set its id and
        // specs; buildTask fills in the single spec.
        importJob = new ExportJob(Collections.emptyList());
    }
    
    /**
     * constructor with arguments
     * @param parent
     * @param tabContainer
     * @param taskName task name 
     * @param targetConn the target connection
     * @param targDb the target database
     * @param targCol the target collection
     */
    public static ArchiveImportTab create(Composite parent, TabContainer tabContainer, String taskName,
        Connection targetConn, String targDb, String targCol) {
        
        // Construction builds the layout, applies the target and refreshes the preview before the
        // title and state registration happen here.
        final ArchiveImportTab tab = new ArchiveImportTab(parent, tabContainer, taskName, targetConn, targDb, targCol);
        // This is the base title that markUnsaved later extends with an asterisk.
        tabContainer.setText("CSV Import");
        // Registering state lets the tab be saved and later rebuilt through ImportState; the
        // restoring constructor registers itself in the same way.
        tab.registerState();
        return tab;
    }
    
    /**
     * Creates a fresh tab with default options and an optional target; the target names are used
     * for masking even when no connection is given.
     */
    private ArchiveImportTab(Composite parent, TabContainer tabContainer, String taskName,
        Connection targetConn, String targDb, String targCol) {
        
        this(parent, tabContainer);
        
        // New tabs start in overwrite mode; the insertion mode must be set before buildLayout
        // because the insertion mode combo selects its initial item from it.
        this.insertionMode = InsertionMode.OVERWRITE_EXISTING;
        this.csvOptions = new CsvOptions();
        // The masking unit starts with empty names; its target is set from the given database and
        // collection once the layout exists.
        this.dataMasking = MaskingUnit.create(new MaskingUnitFactory(), "", "");
        
        // The layout must be built after csvOptions exists, because the target section reads its
        // empty-field, trim and flag settings to preset the controls.
        this.buildLayout(taskName);
        // Without a connection the target fields stay null, so collectErrors reports that no
        // target collection is selected until the user picks one.
        if (targetConn != null) {
            this.setTarget(targetConn, targDb, targCol);
        }
        // The masking target uses the given names even when targetConn is null, so masking rules
        // can refer to the intended collection.
        this.dataMasking.setTarget(new MaskingTarget(targDb, targCol));
        // Binding registers this tab as a listener, so masking changes reach onChanged and refresh
        // the preview and counter.
        this.bindMasking(dataMasking);

        // setTarget already ran markUnsaved, but loading was still true, so neither the flag nor
        // the title changed; the flag is cleared here before loading ends.
        this.unsavedChanges = false;
        // loading must be false before refreshPreview, which returns at once while loading is
        // true.
        this.loading = false;

        // With no source chosen csvReader is null, so this refresh clears the preview, the mapping
        // table and the JSON pane.
        this.refreshPreview();
    }

    /**
     * creates a new CSV import tab from a saved task
     * @param parent
     * @param tabContainer
     * @param taskName task name
     * @param importJob the import job
     */
    public static ArchiveImportTab createFromJob(Composite parent, TabContainer tabContainer, String taskName,
        ExportJob importJob) {

        final ArchiveImportTab tab = new ArchiveImportTab(parent, tabContainer, taskName, importJob);
        tab.registerState();
        return tab;
    }

    /**
     * constructor using saved task data
     * @param parent
     * @param tabContainer
     * @param taskName task name
     * @param importJob import job
     */
    private ArchiveImportTab(Composite parent, TabContainer tabContainer, String taskName, ExportJob importJob) {
        // The delegated constructor creates an empty job, which is replaced right below by the
        // saved one.
        this(parent, tabContainer);
        
        // parse job spec
        this.importJob = importJob;
        
        // The job must hold a CsvImportUnit as its first spec. Any other layout fails on this cast
        // or index.
        CsvImportUnit jobSpec = (CsvImportUnit) importJob.getSpecs().get(0);
        
        // The source must be set before buildLayout so refreshSourceControls can select the
        // matching radio button and reopen the file.
        this.importSource = jobSpec.getSource();
        
        ExportSource target = jobSpec.getTargetSpec();
        
        this.insertionMode = target.getInsertionMode();
        // The saved CSV options replace any defaults before the controls are built, so every
        // control starts from the saved values.
        this.csvOptions = jobSpec.getCsvOptions();
        
        // The masking unit comes from the saved target spec instead of a new one, so the chosen
        // masked fields are kept.
        this.dataMasking = jobSpec.getTargetSpec().getMaskingConfig();  
        
        // build the gui
        this.buildLayout(taskName);
        
        // The connection is looked up by its saved id; whatever the manager returns is passed to
        // setTarget, which adds the connection listener only when the connection is not null.
        final UUID connId = target.getConnectionId();
        final Connection targetConn = AppContext.getInstance().getConnectionManager().getConnection(connId);
        
        // The saved names are applied even when the connection lookup finds nothing; collectErrors
        // then reports the missing target.
        this.setTarget(targetConn, target.getDatabaseName(), target.getCollectionName());
        
        // The saved masking unit is bound only after the layout exists, so the tab hears its later
        // changes.
        this.bindMasking(dataMasking);      
        // The counter label is built inside buildLayout, so the masked-field count can only be
        // shown after it.
        this.updateMaskedCount(dataMasking);
        
        this.unsavedChanges = false;
        this.loading = false;
        
        this.refreshPreview();
    }
    
    /**
     * default constructor used to restore a saved tab
     * @param state  creation state 
     * @param stateReader state reader
     */
    private ArchiveImportTab(ImportState state, StateReader stateReader) {
        // Delegating with a null connection builds the layout without a target; the connection is
        // attached later through restoreConnection.
        this((Composite) stateReader.get("parent"), (TabContainer) stateReader.get("tabItem"),
            (String) state.get("taskName"),
            null,
            (String) state.get("targetDatabase"),
            (String) state.get("targetCollection")
        );
        
        // loading is switched back on, so the restore steps below neither mark the tab unsaved nor
        // refresh the preview each time a control changes.
        this.loading = true;
        
        // This new instance registers its own state entry, just as create and createFromJob do.
        this.registerState();
        
        // choose import job Id.
        if (state.get("importJobId") != null) {
            // A saved job id is reused, so the restored tab keeps pointing at the same job.
            this.importJob.setId((UUID) state.get("importJobId"));
        } 
        else {
            // States saved without a job id get a fresh random id.
            this.importJob.setId(UUID.randomUUID());
        }
        
        // restoreSource must run first: it replaces importSource, insertionMode and csvOptions,
        // which the following steps and buildImportSource read.
        this.restoreSource(state);
        
        // buildImportSource falls back to this id while no live connection is attached.
        this.targetConnectionId = (UUID) state.get("targetConnectionId");
        
        // Control texts are restored before masking, so the source selection inside runs while
        // loading is true and does not reset the masking unit.
        this.restoreFileOptions(state);
        // The masking unit from the state replaces the empty one that the delegated constructor
        // created.
        this.restoreDataMasking(state);
        // The saved unsaved flag is applied after all control restores, so it is the value that
        // holds once restoring ends.
        this.restoreUnsaved(state);
        
        // A task is built from the restored settings without regenerating the job id and is
        // registered with the tab manager under the dialog's task name.
        final TaskFileResource task = this.buildTask(this.taskDialog.getTaskName(), false);
        TabManager.getInstance().registerTab(this, task);
        
        // loading ends before the asynchronous connect, so later user edits count as changes
        // again.
        this.loading = false;
        
        // asynchronously connect to the target collection
        this.restoreConnection(state,
            (connection) -> {
                // The callback sets loading around setTarget, so attaching the restored target
                // neither marks the tab unsaved nor refreshes the preview.
                this.loading = true;
                // The database and collection come from the direct state keys or, for older
                // states, from the stored selection entry.
                this.setTarget(connection, this.readTargetDatabase(state), this.readTargetCollection(state));
                this.loading = false;
            }
        );
        
        // defer refreshing the preview and JSON preview
        this.whenReady(() -> this.refreshPreview());
    }

    @Override
    public void resetJob() {
        // A job reset is treated like any other edit and only marks the tab unsaved.
        this.markUnsaved();
    }
    
    /**
     * mark all tab controls 
     * as changed.
     */
    final void markUnsaved() {
        
        // The asterisk is added only on the first change and never while loading, so repeated
        // edits do not pile up asterisks; listeners are notified on every call.
        if (!unsavedChanges && !loading) {
            
            unsavedChanges = true;
            String text = tabItem.getText();
            tabItem.setText(text + "*");
        }
        
        this.notifyChanged();
    }
    
    /**
     * replace the container if it changed.
     */
    private void replaceTab(TabContainer newTab) {
        // The dialog's shell is switched first, so dialogs from this tab open over the window of
        // the new tab folder.
        this.taskDialog.setShell(newTab.getTabFolder().getShell());
        this.tabItem = newTab;
    }
    
    /**
     * build the gui.
     * @param taskName task name
     */
    private void buildLayout(String taskName) {
        
        // The tab fills its parent with a five pixel horizontal margin; the job dialog hook and
        // the tab folder below are laid out in this grid.
        this.setLayout(GridLayoutBuilder.fillDefaults().margins(5, -1).create());
        this.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
        
        final JobDialogBuilder<TaskFileResource> dialogBuilder = new JobDialogBuilder<TaskFileResource>();
        // The job dialog is wired to this tab: collectErrors supplies validation issues, buildTask
        // makes the saved task, and the dirty check reads unsavedChanges.
        this.taskDialog = dialogBuilder.taskName(taskName).title("CSV Import Tab").errors(this::collectErrors)
            .shell(this.getShell()).taskFactory(this::buildTask).onSave(
                (task) -> {
                    // On save the title becomes the task name, which also drops the asterisk; the
                    // title is skipped if the tab container is already disposed.
                    if (!this.tabItem.isDisposed()) {
                        this.tabItem.setText(task.getName());
                    }
                    
                    // Clearing the flag lets markUnsaved add the asterisk again on the next edit.
                    this.unsavedChanges = false;
                    TabManager.getInstance().registerTab(this, task);
                    this.notifyChanged();
                }
            ).onRun(
                () -> {
                    // The run asks for confirmation for a single job execution; a refusal ends it
                    // before any task is built.
                    if (!JobExecutionConfirm.confirm(getShell(), 1, JobExecutionKind.JOB_EXECUTION)) {
                        return;
                    }
                    
                    // The run uses the task name given when the layout was built and does not
                    // regenerate the job id.
                    final TaskFileResource task = this.buildTask(taskName, false);
                    final ExportJob importExec = task.getJob();
                    // The job's specs are checked against the shell before the job is handed to
                    // the application context to run.
                    JobSupport.checkJobs(this.getShell(), importExec.getSpecs());
                    
                    AppContext.getInstance().runJob(importExec, false);
                }
            ).dirtyCheck(
                () -> this.unsavedChanges
            ).build();
        
        // The hook places the job dialog's controls into this tab.
        new JobDialogHook(this, SWT.NONE, taskDialog);
        
        // create tab view
        final ExtendedTabFolder tabs = new ExtendedTabFolder(this, true);
        tabs.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());

        // The source page comes first and the target page second; both are built before the source
        // controls are synced below.
        final Composite sourcesComposite = buildSourcePanel(tabs);
        tabs.addTab("Source options", sourcesComposite);

        final Composite optionsComposite = buildTargetOptions(tabs);
        tabs.addTab("Target options", optionsComposite);

        // The source controls are synced from importSource and csvOptions first; this may open a
        // file and show an error if it is missing.
        this.refreshSourceControls();
        // No refresh is requested because every constructor still has loading set here and
        // refreshPreview would return at once.
        this.setSourceAndRefresh(importSource, false);
    }
    
    /**
     * return a new TaskResource instance which holds a copy of a new
     * ExportJob with updated parameters.
     * @param name task name 
     * @param saveToList true to save the task
     * @return new import task resource
     */
    private TaskFileResource buildTask(String name, boolean saveToList) {
        
        // The job's spec list is always replaced with one freshly built spec, so the job matches
        // the controls at the time of the call.
        importJob.setSpecs(Collections.singletonList(buildImportSource()));
        
        // Only saving to the task list gives the job a new id; running and restoring reuse the
        // current id.
        if (saveToList) {
            importJob.regenerateId();
        }
        
        // The task receives the result of importJob.copy(), while the tab keeps importJob for
        // later builds.
        return new TaskFileResource(name, importJob.copy());
    }
    
    /**
     * @return a {@link ExportSpec} object for use by the {@link ExportJob}
     */
    final ExportSpec buildImportSource() {

        // With no live connection the saved connection id is used, so a restored tab keeps its
        // target id before the asynchronous connect finishes.
        final UUID connId = connection == null? targetConnectionId : connection.getId();
        
        // The target spec combines the connection id, both names, the insertion mode and the
        // current masking unit.
        final ExportSource target = new ExportSource(connId, targetDatabase, targetCollection, insertionMode).withMasking(dataMasking);
        return new CsvImportUnit(target, importSource, csvOptions);
    }
    
    private Composite buildSourcePanel(Composite parent) {
        
        final Composite composite = new Composite(parent, SWT.NONE);
        
        // The same spacing is used for both margins of the source page.
        final int hSpace = UiUtils.dialogSpacing(3);
        
        composite.setLayout(GridLayoutBuilder.fillDefaults().margins(hSpace, hSpace).create());
        composite.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
        
        final Label label = new Label(composite, SWT.NONE);
        
        label.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        label.setText("Import source");
        label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        
        buildCsvOptions(composite);
        buildPreviewPane(composite);
        
        return composite;
    }
    
    /**
     * Click on clipboard
     */
    final void selectClipboard() {
        
        // Both radio buttons are set by hand, so this method also works when called from restore
        // code, not only from a click.
        fileRadio.setSelection(false);
        clipboardRadio.setSelection(true);
        
        UiUtils.setEnabledDeep(filePicker, false);
        
        // Clearing fieldNames drops renamed field names from the previous source; loadColumns
        // rebuilds them from the new header.
        csvOptions.fieldNames = null;
        // The clipboard is read at the moment of selection; setSource then opens it and resets
        // masking unless loading.
        setSource(ClipboardSource.fromClipboard(this.getDisplay()));
    }

    /**
     * Click on file 
     */
    final void selectFile(boolean resetColumns) {
        
        fileRadio.setSelection(true);
        clipboardRadio.setSelection(false);
        
        UiUtils.setEnabledDeep(filePicker, true);
        
        // Restore code passes false, so field names read from the saved options are kept for the
        // same file.
        if (resetColumns) {
            csvOptions.fieldNames = null;
        }
        
        // The path currently in the picker becomes the source; setSourceAndRefresh decides whether
        // it can be opened.
        final String path = filePicker.getPath();
        
        setSource(FileLocation.of(Paths.get(path)));
    }
    
    /**
     * Set a new import source. Updates the import options panel with new options
     * @param source the new import source to set
     */
    private void setSource(final DataLocation source) {
        
        // The preview is always refreshed here, which does nothing while loading.
        this.setSourceAndRefresh(source, true);
        
        // reset masking only when the source is set from a user action.
        if (!this.loading) {            
            // Masking is reset after the source changes, since masked fields refer to the old
            // source's fields; during restore the saved masking is kept.
            this.dataMasking.reset();
        }
    }
    
    /**
     * Try to read source, if file or clipboard is valid, refresh the preview panel and set the import source
     * @param source the new import source (can be null) to try to open
     * @param refresh when true refresh the CSV options and JSON preview
     */
    private void setSourceAndRefresh(DataLocation source, boolean refresh) {
        // A source is kept only when a reader can be created for it; a null source counts as a
        // failure.
        if (source != null && this.openSource(source)) {
            
            // refresh the preview and field mapping
            if (refresh) {
                // Refreshing before enabling means the mapping table is rebuilt before it is
                // enabled.
                this.refreshPreview();
            }
            
            UiUtils.setEnabledDeep(previewComposite, true);
            this.enableOptions();
            UiUtils.setEnabledDeep(mappingComposite, true);

            // importSource is assigned last, so the refresh above does not depend on it.
            this.importSource = source;
        } 
        else { // clipboard is empty or not in csv format, or file is not found.

            // A failed source still refreshes when asked, so content from the previous source is
            // cleared from the preview.
            if (refresh) {
                this.refreshPreview();
            }

            UiUtils.setEnabledDeep(previewComposite, false);
            this.disableOptions();
            UiUtils.setEnabledDeep(mappingComposite, false);

            // A null source makes collectErrors report that no import source is selected and makes
            // the masking editor refuse to open.
            this.importSource = null;
        }
    }

    /**
     * The CSV options section
     */
    private void buildCsvOptions(Composite parent) {
        
        final Composite outerControlsPanel = new Composite(parent, SWT.NONE);
        outerControlsPanel.setLayout(GridLayoutBuilder.swtDefaults().margins(0, 0).spacing(20, 5).numColumns(2).equalWidth(false).create());
        outerControlsPanel.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).align(SWT.FILL, SWT.FILL).create());

        final Composite radioPanel = new Composite(outerControlsPanel, SWT.NONE);
        radioPanel.setLayout(GridLayoutBuilder.swtDefaults().margins(0, 0).extendedMargins(0, 5, 0, 0).spacing(10, 0).numColumns(2).equalWidth(false).create());
        radioPanel.setLayoutData(LayoutDataBuilder.fillDefaults().align(4, SWT.CENTER).create());

        // Radio buttons sharing a parent are exclusive in SWT, yet selectClipboard and selectFile
        // set both buttons explicitly.
        clipboardRadio = new Button(radioPanel, SWT.RADIO);
        clipboardRadio.setText("Clipboard");
        clipboardRadio.setLayoutData(LayoutDataBuilder.fillDefaults().align(4, SWT.CENTER).create());

        fileRadio = new Button(radioPanel, SWT.RADIO);
        fileRadio.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).align(4, SWT.CENTER).create());

        // On Linux the label gets trailing spaces; several check box labels below are padded the
        // same way.
        if (Platform.isLinux()) {
            fileRadio.setText("File   "); 
        } else {
            fileRadio.setText("File"); 
        }
        
        // file on same row
        final Composite filePickerComposite = new Composite(outerControlsPanel, SWT.NONE);
        filePickerComposite.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).create());
        filePickerComposite.setLayoutData(LayoutDataBuilder.fillDefaults().create());

        // The picker's callback receives the typed or chosen path; the second argument opens the
        // file chooser.
        filePicker = PathField.create(filePickerComposite, 
            (solidString) -> {
                // A user edit of the path discards renamed fields because the columns may differ;
                // while restoring, the saved names stay.
                if (!loading) {
                    csvOptions.fieldNames = null;
                }
                
                // Surrounding spaces are trimmed before the text becomes a path.
                String filePath = solidString.trim();
                // A blank path gives a null source, which setSourceAndRefresh treats as unreadable
                // and which clears importSource.
                setSource(StringUtils.isNotBlank(filePath) ? FileLocation.of(Paths.get(filePath)) : null);
                
                notifyChanged();
            },
            this::chooseCsvFile
        )
        .build()
        ;
        
        final GridData filePickerLData = LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create();
        filePickerLData.widthHint = 450;
        filePicker.setLayoutData(filePickerLData);
        filePicker.setButtonText("Select file");
        // The picker starts disabled; selecting the file radio button enables it.
        UiUtils.setEnabledDeep(filePicker, false);
        
        clipboardRadio.addSelectionListener(new ClipboardRadioListener(this));

        fileRadio.addSelectionListener(new FileRadioListener(this));

        UiUtils.addSeparator(parent);
        
        final Label label = new Label(parent, SWT.NONE);
        label.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        label.setText("CSV options");
        label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        
        final Composite optionsComposite = new Composite(parent, SWT.NONE);
        optionsComposite.setLayout(
            GridLayoutBuilder.swtDefaults().numColumns(3).equalWidth(false).create()
        );
        
        optionsComposite.setLayoutData(
            LayoutDataBuilder.swtDefaults().align(4, SWT.CENTER).grab(true, false).create()
        );

        // with more options at the left
        final Composite optionsCompositeLeft = new Composite(optionsComposite, SWT.NONE);
        optionsCompositeLeft.setLayout(GridLayoutBuilder.swtDefaults().numColumns(4).equalWidth(false).margins(0, 0).extendedMargins(0, 15, 0, 0).create());
        optionsCompositeLeft.setLayoutData(LayoutDataBuilder.swtDefaults().grab(false, false).create());
        
        Label delimiterLabel = new Label(optionsCompositeLeft, SWT.NONE);
        delimiterLabel.setText("Delimiter:");

        delimiterCombo = WidgetFactory.COMBO.create(optionsCompositeLeft);
        
        // The combo lists these six delimiters in this order with Other appended last;
        // refreshSourceControls finds items by their description text, not by index.
        final CsvDelimiter[] delimitersDefinitions = {
            CsvDelimiter.COMMA, 
            CsvDelimiter.SEMICOLON, 
            CsvDelimiter.TAB, 
            CsvDelimiter.SPACE, 
            CsvDelimiter.DOT, 
            CsvDelimiter.AMPERSAND
        };
        
        for (CsvDelimiter def : delimitersDefinitions) {
            delimiterCombo.add(def.getDescription());
        }
        // Other is found by its text in refreshSourceControls and collectErrors, so the literal
        // must stay the same in all three places.
        delimiterCombo.add("Other");
        delimiterCombo.addSelectionListener(new DelimiterComboListener(this));

        registerControl(delimiterCombo, "delimitersCombo");
        
        final Label otherComboLabel = new Label(optionsCompositeLeft, SWT.NONE);
        otherComboLabel.setText("Other:");
        
        otherDelimiterText = WidgetFactory.TEXT.create(optionsCompositeLeft);
        otherDelimiterText.setLayoutData(LayoutDataBuilder.fillDefaults().hint(30, SWT.DEFAULT).create());
        // Only one character is accepted, matching the single char that csvOptions.delimiter
        // holds.
        otherDelimiterText.setTextLimit(1);
        otherDelimiterText.addModifyListener(e -> {
            Text textWithOther = (Text) e.widget;
            // An empty field keeps the previous delimiter but still marks the tab unsaved;
            // collectErrors reports the empty field while Other is selected.
            if (!textWithOther.getText().isEmpty()) {
                csvOptions.delimiter = textWithOther.getText().charAt(0);
                refreshPreview(); // columns may change
            }
            markUnsaved();
        });

        Label separator = new Label(optionsComposite, SWT.VERTICAL | SWT.SEPARATOR);
        separator.setLayoutData(LayoutDataBuilder.swtDefaults().span(1, 2).align(SWT.CENTER, SWT.CENTER).grab(false, false).create());

        // with more options at the right
        final Composite optionsCompositeRight = new Composite(optionsComposite, SWT.NONE);
        optionsCompositeRight.setLayout(GridLayoutBuilder.swtDefaults().numColumns(4).equalWidth(false).margins(0, 0).extendedMargins(15, 0, 0, 0).create());
        optionsCompositeRight.setLayoutData(LayoutDataBuilder.swtDefaults().grab(false, false).create());

        final Label skipLineLabel = new Label(optionsCompositeRight, SWT.NONE);
        skipLineLabel.setText("Skip first <n> lines :");
        
        // The spinner allows 0 to 1000 skipped lines, stepping by 1 and by 10 per page.
        skipLinesSpinner = new Spinner(optionsCompositeRight, SWT.BORDER);
        skipLinesSpinner.setMinimum(0);
        skipLinesSpinner.setMaximum(1000);
        skipLinesSpinner.setIncrement(1);
        skipLinesSpinner.setPageIncrement(10);
        skipLinesSpinner.addModifyListener(e -> {
            int spinnerfValue;
            // The typed text is parsed and clamped into the spinner's range, e.g. 1500 becomes
            // 1000 and non-numeric text becomes 0, and the control is set to the corrected value.
            try {
                spinnerfValue = Integer.parseInt(skipLinesSpinner.getText());
            } catch (NumberFormatException ex) {
                spinnerfValue = 0;
                skipLinesSpinner.setSelection(spinnerfValue);
            }
            
            if (spinnerfValue > skipLinesSpinner.getMaximum()) {
                spinnerfValue = skipLinesSpinner.getMaximum();
                skipLinesSpinner.setSelection(spinnerfValue);
            } 
            else if (spinnerfValue < skipLinesSpinner.getMinimum()) {
                spinnerfValue = skipLinesSpinner.getMinimum();
                skipLinesSpinner.setSelection(spinnerfValue);
            }
            
            // The clamped value is what the reader uses, so skipped lines can never be negative or
            // exceed the spinner maximum.
            csvOptions.skipLines = spinnerfValue;
            markUnsaved();
            // The preview is refreshed after marking, since skipping lines can change the header
            // and the columns.
            refreshPreview(); // columns may change
        });

        UiUtils.addHelp(optionsCompositeRight, 
            "Skips the first <n> lines from the beginning of the file.\n"
            + "Usually this is set if the file contains a preamble or leading comments.", 200
        )
        .setEnabled(true);
        
        final Composite textQualifierComposite = new Composite(optionsCompositeRight, SWT.NONE);
        textQualifierComposite.setLayout(Layouts.columns(3));
        textQualifierComposite.setLayoutData(LayoutDataBuilder.swtDefaults().grab(false, false).create());

        final Label lblNewLabel = new Label(textQualifierComposite, SWT.NONE);
        lblNewLabel.setText("Text qualifier:");

        textQualifierText = WidgetFactory.TEXT.create(textQualifierComposite);
        
        final GridData textQualifierTextLData = LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create();
        textQualifierTextLData.widthHint = 100;
        textQualifierText.setLayoutData(textQualifierTextLData);
        textQualifierText.addModifyListener(e -> {
            // on text qualifier change should refresh the preview
            if (textQualifierText.getText().length() == 0) {
                // An empty qualifier falls back to the double quote without refreshing the
                // preview; collectErrors still reports it as unspecified.
                csvOptions.textQualifier = '"';
            } else {
                char textQualifier = textQualifierText.getText().charAt(0);
                // Only the first character counts, and the preview is refreshed only when it
                // actually differs from the stored qualifier.
                if (textQualifier != csvOptions.textQualifier.charValue()) {
                    csvOptions.textQualifier = textQualifier;
                    refreshPreview(); // columns may change
                }
            }
            markUnsaved();
        });
        UiUtils.addHelp(textQualifierComposite, "All symbols between the text qualifiers will be parsed as one field.", 200).setEnabled(true);
        
        final Composite headerComposite = new Composite(optionsCompositeRight, SWT.NONE);
        headerComposite.setLayoutData(LayoutDataBuilder.swtDefaults().grab(false, false).create());
        headerComposite.setLayout(GridLayoutBuilder.swtDefaults().numColumns(3).equalWidth(false).margins(0, 0).extendedMargins(15, 0, 0, 0).create());

        headerCheckbox = new Button(headerComposite, SWT.CHECK);
        headerCheckbox.setText("File contains header with field names " + (Platform.isLinux()? "  " : ""));
        headerCheckbox.setLayoutData(LayoutDataBuilder.fillDefaults().align(4, SWT.CENTER).grab(true, false).create());
        headerCheckbox.addSelectionListener(new HeaderFlagToggleListener(this));

        registerControl(headerCheckbox, "withHeader");
        
        // add empty label to take the space for the additional lines
        new Label(optionsComposite, SWT.NONE);

        UiUtils.addHelp(headerComposite, 
            "If the file does not have a header, field names will be generated as field_0, field_1, field_2, etc.", 200
        )
        .setEnabled(true);
    }
    
    /**
     * called when the header checkbox state has changed.
     */
    final void onHeaderChanged() {
        // The check box shows the positive form while the options store noHeader, so the value is
        // inverted; with noHeader set, extra columns in wider rows get generated Field_ names.
        csvOptions.noHeader = !headerCheckbox.getSelection();
        this.markUnsaved();
        this.refreshPreview();
    }
    
    /**
     * restores import source controls state.
     */
    private void refreshSourceControls() {
        // Runs while building the layout, before any refresh, to match the radio buttons and
        // option controls to importSource and csvOptions.
        if (importSource != null) {
            // A clipboard source is read again from the current clipboard rather than from saved
            // data, and selecting it also clears field names.
            if (importSource instanceof ClipboardSource) {
                this.selectClipboard();
            } 
            else if (importSource instanceof FileLocation) {
                // try to open the file by path, show a user error if not found
                if (!this.openFile( ((FileLocation) importSource).getPath().toString() )) {
                    MessageDialogs.showError(this.getShell(),
                        "File Not Found", "The selected CSV file no longer exists.\nPlease select a different CSV file.");
                }
                
                // Even when the file is missing, the file radio button stays selected and its path
                // stays in the picker, so the user can correct it.
                clipboardRadio.setSelection(false);
                fileRadio.setSelection(true);
                
                filePicker.setPath( ((FileLocation) importSource).getPath().toString() );
                UiUtils.setEnabledDeep(filePicker, true);
            }
        }

        String delimiter = "";
        
        // The description is searched across all CsvDelimiter values; when none has the stored
        // character, Other is selected and the character itself goes into the Other field.
        for (CsvDelimiter dlm : CsvDelimiter.values()) {
            if (dlm.getDelimiter() == csvOptions.delimiter) {
                delimiter = dlm.getDescription();
                break;
            }
        }
        
        // An empty description means no enum value matched the stored delimiter.
        if (delimiter.isEmpty()) {
            delimiterCombo.select(delimiterCombo.indexOf("Other"));
            otherDelimiterText.setText("" + csvOptions.delimiter);
        } else {
            delimiterCombo.select(delimiterCombo.indexOf(delimiter));
        }
        
        // Setting these texts fires their modify listeners; refreshPreview does nothing while
        // loading, and markUnsaved only notifies listeners.
        textQualifierText.setText("" + csvOptions.textQualifier);
        skipLinesSpinner.setSelection(csvOptions.skipLines);
        
        // The check box shows the positive form of noHeader.
        this.headerCheckbox.setSelection(!csvOptions.noHeader);
    }
    
    /**
     * Build the preview panel.
     */
    private void buildPreviewPane(Composite parent) {
        
        final Composite closeablePanel = new Composite(parent, SWT.NONE);
        closeablePanel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
        closeablePanel.setLayout(Layouts.columns(1));
        
        previewLabel = new Label(closeablePanel, SWT.NONE);
        previewLabel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        previewLabel.setText("Import source preview (first <n> rows)");
        
        previewComposite = new Composite(closeablePanel, SWT.NONE);
        previewComposite.setLayout(GridLayoutBuilder.fillDefaults().create());
        
        previewComposite.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create());
        
        final Table table = WidgetFactory.TABLE.create(previewComposite);

        // The viewer only wraps the table; columns and items are created by hand in
        // loadPreviewTable.
        previewViewer = new TableViewer(table);
        
        final Control pviewViewerControl = previewViewer.getControl();
        pviewViewerControl.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
    }
    
    /**
     * Refresh the preview for the current CSV, and rebuild the target schema and JSON preview
     */
    public void refreshPreview() {
        // Nothing is refreshed while loading; the constructors clear loading and then request one
        // refresh themselves.
        if (loading) {
            return;
        }

        // show the user that a reload has been initiated
        this.updatePreviewTitle(PREVIEW_ROWS, 0);

        // no valid import table or source has been set by user
        if (csvReader == null) {
            // With no reader the preview, mapping table and JSON pane are emptied together, so
            // none shows data from an earlier source.
            this.clearPreview();
            this.resetMappingTable();
            this.clearJsonPreview();
        } 
        // valid table and source
        else try {
            // Order matters: loadPreviewTable fills csvOptions.headerColumns, loadColumns turns it
            // into field names, flags and field pairs, detectColumnTypes needs the column names,
            // and the mapping table and JSON preview read all of these.
            this.loadPreviewTable();
            this.loadColumns();
            this.detectColumnTypes();

            this.rebuildMappingTable();
            this.updateJsonPreview();
        } catch (IOException e1) {
            // Only IOExceptions thrown by these steps are logged and shown to the user in an error
            // dialog.
            Logger.error(e1);
            MessageDialogs.showException(getShell(), "Error", e1);
        }
    }

    private void updatePreviewTitle(int rows, int columns) {
        // With a 120-column header and 100 rows the title reads "first 100 rows, limited to 50
        // columns"; at 50 columns or fewer the limit is not mentioned.
        if (columns > MAX_PREVIEW_COLUMNS) {
            previewLabel.setText("Import source preview (first " + rows + " rows, limited to " + MAX_PREVIEW_COLUMNS + " columns)");
        }
        else {
            previewLabel.setText("Import source preview (first " + rows + " rows)");
        }
    }
    
    /**
     * Clear the preview panel. Called when there is no readable import source.
     */
    private void clearPreview() {
        // Redraw is paused while columns are disposed one by one from the front, and it is turned
        // back on in finally even if disposing fails.
        final Table table = previewViewer.getTable();
        table.setRedraw(false);
        try {
            while (table.getColumnCount() > 0) {
                table.getColumns()[0].dispose();
            }
            table.removeAll();
            this.updatePreviewTitle(0, 0);
        } 
        finally {
            table.setRedraw(true);
        }
    }
    
    /**
     * Load PREVIEW_ROWS from the source CSV file.
     */
    private void loadPreviewTable() {
        if (csvReader == null)
            return;

        final Table table = previewViewer.getTable();
        
        try { 
            // headerColumns is cleared first, so a failed read leaves it null and loadColumns then
            // skips the column setup.
            csvOptions.headerColumns = null;

            // open again to reset parser
            csvReader.reopen();

            List<List<String>> rows;
            // A runtime parse failure is recorded on the reader, the reader is reset, and the rows
            // are read a second time; an exception from that second read is not caught here.
            try {
                // build preview rows
                rows = csvReader.readRows(PREVIEW_ROWS);
            } 
            catch (RuntimeException ex) {

                // reset the reader after the parse error and read again
                csvReader.resetAfterError();
                csvReader.setParseError(ex);

                rows = csvReader.readRows(PREVIEW_ROWS);
            }
            
            // Whenever the reader reports a parse error, it is logged and a dialog says that every
            // row will be parsed as one column.
            if (csvReader.hasParseError()) {
                Logger.debug(csvReader.getParseError());

                MessageDialogs.showDetails(getShell(), "Parse Error", "Every row will be parsed as one column.", csvReader.getParseError());
            }

            // The header list comes from the reader after reading, so it reflects skipped lines
            // and the header setting.
            final List<String> headerRow = csvReader.getHeader();

            // The title shows the number of rows actually read, at most PREVIEW_ROWS.
            this.updatePreviewTitle(rows.size(), headerRow.size());
            
            // recreate columns !
            table.setRedraw(false);
            
            while (table.getColumnCount() > 0) {
                table.getColumns()[0].dispose();
            }
            
            // The column layout gives every column the same weight and becomes the preview
            // composite's layout once the table is filled.
            TableColumnLayout columnLayout = new TableColumnLayout();
            table.removeAll();
            
            for (String header : headerRow) {
                TableColumn column = new TableColumn(table, SWT.NONE);
                column.setText(header);
                columnLayout.setColumnData(column, new ColumnWeightData(1));
                
                // The limit is checked after a column is created, so at most MAX_PREVIEW_COLUMNS
                // columns are made; for a 60-column header, columns 0 to 49 are shown.
                if (table.getColumnCount() >= MAX_PREVIEW_COLUMNS) {
                    break;
                }
            }
            
            // add rows
            for (List<String> row : rows) {
                TableItem tableRow = new TableItem(table, SWT.NONE);
                
                // A row longer than the header extends headerRow itself, so the extra names end up
                // in csvOptions.headerColumns as well.
                for (int c = 0; c < row.size(); c++) {
                    // in case there is some row with more columns than the header one
                    if (c >= headerRow.size()) {
                            
                        // With a three-name header and a five-cell row, indexes 3 and 4 get
                        // Field_3 and Field_4 when noHeader is set, and empty names otherwise.
                        final String generatedHeader = csvOptions.noHeader? ("Field_"+ c) : "";
                        headerRow.add(generatedHeader);

                        if (table.getColumnCount() < MAX_PREVIEW_COLUMNS) {
                            TableColumn column = new TableColumn(table, SWT.NONE);
                            column.setText(generatedHeader);
                            columnLayout.setColumnData(column, new ColumnWeightData(1));
                        }
                    }

                    // Carriage returns and line feeds are stripped only from the displayed text;
                    // the row list keeps its values.
                    tableRow.setText(c, row.get(c).replaceAll("\r", "").replaceAll("\n", ""));
                }
            }
            
            // pack
            for (int i = 0; i < table.getColumnCount(); i++) {
                // Packing sizes each column to its content after all rows are in.
                table.getColumn(i).pack();
            }
            
            table.setHeaderVisible(true);
            
            // show grid lines on Windows unless a dark theme is active
            if (Platform.isWindows() && !ThemeSettings.INSTANCE.isDarkTheme()) { 
                table.setLinesVisible(true);
            }
            
            // The layout is set after filling, and headerColumns is set only after a successful
            // read, including any names generated for wider rows.
            previewComposite.setLayout(columnLayout);
            
            // set parsed columns
            csvOptions.headerColumns = headerRow;

        } catch (final IOException ioe) {
            Logger.error(ioe);

        } finally {
            table.setRedraw(true);
            // The reader is closed in every case; later steps call rewind or reopen on it before
            // reading again.
            csvReader.close();
        }
    }
    
    /**
     * Build the target selector composite, and the import options panel
     */
    private Composite buildTargetOptions(Composite parent) {
     
        // The target page holds the target selector and options on top and a vertical split of
        // mapping plus masking over the JSON preview below.
        final Composite composite = new Composite(parent, SWT.NONE);
        final int hSpace = UiUtils.dialogSpacing(3);
        composite.setLayout(GridLayoutBuilder.fillDefaults().equalWidth(true).margins(hSpace, hSpace).create());
        composite.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());

        final Composite optionsComposite = new Composite(composite, SWT.NONE);
        optionsComposite.setLayout(
            GridLayoutBuilder.swtDefaults().margins(0, 0).spacing(0, 5).numColumns(2).equalWidth(true).create());
        
        optionsComposite.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        
        this.buildTargetSection(optionsComposite);
        
        UiUtils.addSeparator(composite);
        
        // The split pane lets the user resize the mapping area against the JSON preview.
        final SplitPane sashForm = new SplitPane(composite, SWT.VERTICAL);
        sashForm.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
        
        final Composite mappingComposite = new Composite(sashForm, SWT.NONE);
        mappingComposite.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).create());
        mappingComposite.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
        
        this.buildImportOptionsPanel(mappingComposite);
        UiUtils.addSeparator(mappingComposite);
        
        this.buildMaskingPanel(mappingComposite);
        
        this.buildJsonPreview(sashForm);
        
        // The mapping and masking area takes 60 parts of the height and the JSON preview 40.
        sashForm.setWeights(new int[] { 60, 40 });
        
        return composite;
    }
    
    /**
     * the panel that allows users to define fields for data masking.
     */
    private void buildMaskingPanel(Composite parent) {
        
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        composite.setLayout(GridLayoutBuilder.swtDefaults().create());
        
        final Composite leftComposite = new Composite(composite, SWT.NONE);
        leftComposite.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
        leftComposite.setLayout(Layouts.columns(1));
        
        final Label label = new Label(leftComposite, SWT.NONE);
        label.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        label.setText("Data masking");
        label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        
        // The counter label stays at this text until updateMaskedCount runs with masking
        // available.
        maskedFieldsLabel = new Label(composite, SWT.NONE);
        maskedFieldsLabel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        maskedFieldsLabel.setText("There are currently no masked fields");
        
        final ToolBar bar = WidgetFactory.TOOLBAR.create(composite);
        bar.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).spacing(10, 5).create());
        bar.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());

        // The tool item is built from this tab, the tool bar and the masking composite.
        final MaskingToolItem item = new MaskingToolItem(this, bar, SWT.PUSH, composite);
        item.setImage(IconRegistry.getImage(IconKey.DataMasking));
        item.setText("Open field masking editor");

        item.addSelectionListener(new MaskingEditorButtonListener(this));

        item.setEnabled(true);
    }
    
    /**
     * called to open the masking editor..
     */
    final void openMaskingEditor() {
        
        // Masking needs a readable source because its field list comes from sample documents.
        if (importSource == null) {
            MessageDialogs.showError(getShell(), "CSV Import - Data Masking", "Please select a CSV source first");
            return;
        }
        
        // Without a masked-fields view yet, the JSON preview is rebuilt first, which creates the
        // view from a sample schema when any documents are read.
        if (this.dataMasking.getMaskedFieldsView() == null) {
            this.updateJsonPreview();
        }
        
        // The editor is given the tab's masking unit directly.
        final MaskingEditorDialog editor = new MaskingEditorDialog(this.getShell(), this.dataMasking);
        // Cancelling leaves the masked-field counter as it was.
        if (editor.open() != Window.OK) {
            return;
        }
        
        // The counter is refreshed right away instead of waiting for a masking listener call.
        this.updateMaskedCount(dataMasking);
    }
    
    /**
     * Build the target selector composite
     */
    private void buildTargetSection(Composite parent) {

        // TARGET
        final Label targetCollectionLabel = new Label(parent, SWT.NONE);
        targetCollectionLabel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).span(2, 1).create());
        targetCollectionLabel.setText("Target collection");
        targetCollectionLabel.setFont(JFaceResources.getFontRegistry().getBold(
            JFaceResources.DEFAULT_FONT));

        final Composite targetSelectorComposite = new Composite(parent, SWT.NONE);
        targetSelectorComposite.setLayout(
            GridLayoutBuilder.swtDefaults().margins(0, 0).create());
        targetSelectorComposite.setLayoutData(
            LayoutDataBuilder.fillDefaults().grab(true, false).span(2, 1).create());

        // The handler is passed to every targetSelector.refresh call made by this tab.
        targetListener = new TargetSelectionHandler(this);

        // data change listener is taken into account at this.setTarget(targetConn, targDb, targCol);
        targetSelector = new CollectionSelector(targetSelectorComposite, ApplicableAction.CHANGE_TARGET, 
            () -> {
                // The selector shows the connection name, database and collection joined by " > ",
                // or a placeholder while any of the three is null.
                return (connection == null || targetDatabase == null || targetCollection == null) ? 
                    "No target collection selected"
                    : connection.getConnectionEntry().getName() + " > " + targetDatabase + " > " + targetCollection
                ;
            },
            () -> {
                // A null connection from the manager ends the action without changing the target.
                final Connection connection = AppContext.getInstance().getConnectionManager().connect(false);
                if (connection == null) {
                    return;
                }

                // The picker opens on the chosen connection with empty database and collection
                // names and does not allow creating a collection.
                final CollectionPickerDialog dialog = new CollectionPickerDialog(this.getShell(), 
                    DataSide.TARGET, PickerResult.of(connection.getId(), "", "")).allowCreate(false);

                // Only OK from the picker changes the target; a cancel keeps the current one.
                if (dialog.open() != Window.OK) {
                    return;
                }

                final PickerResult pickerResult = dialog.getResult();
                this.setTarget(connection, pickerResult.getDatabase(), pickerResult.getCollection());
            },
            (sourceNodes) -> {
                // exactly one node must be selected
                if (sourceNodes.size() != 1) {
                    // A selection of several nodes, or of none, is ignored without a message.
                    return;
                }

                final TreeNode firstNode = (TreeNode) sourceNodes.get(0);
                // Only a collection node can become the target; its own connection, database name
                // and node name are used.
                if (firstNode instanceof CollectionNode) {
                    final CollectionNode collectionNode = (CollectionNode) firstNode;
                    this.setTarget(collectionNode.getConnection(), collectionNode.getDatabaseName(), firstNode.getName());
                } else {
                    // Any other single node type, such as a database, is refused with an error
                    // dialog.
                    MessageDialogs.showError(this.getShell(), "Invalid Import Target", "Selected target must be a collection node");
                }
            }
        );
        
        // The selector is refreshed once so it shows the current target text.
        UiUtils.runIfAlive(targetSelector, () -> targetSelector.refresh(targetListener));
        
        final Label separatorLabel = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        separatorLabel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());

        final Label csvOptionsLabel = new Label(parent, SWT.NONE);
        csvOptionsLabel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).span(2, 1).create());
        csvOptionsLabel.setText("CSV options");
        csvOptionsLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        final Composite optionsComposite = new Composite(parent, SWT.NONE);
        optionsComposite.setLayout(
            GridLayoutBuilder.swtDefaults().numColumns(3).create());
        optionsComposite.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        
        // first row: Insertion and some csv options.
        // INSERTION-MODE
        final Label insertionModeLabel = new Label(optionsComposite, SWT.NONE);
        insertionModeLabel.setText("Insertion mode:");

        insertionModeCombo = WidgetFactory.COMBO.create(optionsComposite);

        // Items are added in enum declaration order using each mode's long description.
        Stream.of(InsertionMode.values())
            .map((mode) -> mode.toLongDescription())
            .forEach(insertionModeCombo::add);

        insertionModeCombo.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        // The initial item is looked up by the mode's toString text among those descriptions.
        insertionModeCombo.select(insertionModeCombo.indexOf(insertionMode.toString()));
        insertionModeCombo.addSelectionListener(new InsertionModeListener(this));
        registerControl(insertionModeCombo, "comboMode");
        
        // CSV OPTIONS separator    
        Label optionsSeparator = new Label(optionsComposite, SWT.VERTICAL | SWT.SEPARATOR);
        optionsSeparator.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.RIGHT, SWT.FILL).span(1, 4).create());

        // EMPTY FIELDS
        final Label emptyFieldsLabel = new Label(optionsComposite, SWT.NONE);
        emptyFieldsLabel.setText("Empty fields:");
        emptyFieldsCombo = WidgetFactory.COMBO.create(optionsComposite);
        // The item texts are matched by indexOf in the switch below, so they must stay identical
        // to these literals.
        emptyFieldsCombo.setItems(new String[] { 
            "Import as Null", 
            "Import as empty string", 
            "Exclude"
        });
        emptyFieldsCombo.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());

        // set initial selection
        switch (csvOptions.emptyFields) {
        case MAKE_NULL:
            emptyFieldsCombo.select(emptyFieldsCombo.indexOf("Import as Null"));
            break;
        case MAKE_EMPTY_STRING:
            emptyFieldsCombo.select(emptyFieldsCombo.indexOf("Import as empty string"));
            break;
        case EXCLUDE:
            emptyFieldsCombo.select(emptyFieldsCombo.indexOf("Exclude"));
            break;
        default:
            break;
        }

        emptyFieldsCombo.addSelectionListener(new EmptyFieldsListener(this));

        registerControl(emptyFieldsCombo, "emptyFieldsCombo");
        
        // TRIM SPACES
        final Label trimSpacesLabel = new Label(optionsComposite, SWT.NONE);
        trimSpacesLabel.setText("Trim spaces:");

        trimCombo = WidgetFactory.COMBO.create(optionsComposite);
        trimCombo.setItems(new String[] { "None", "Leading", "Trailing", "All" });
        trimCombo.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());

        // The two trim flags map to four items: neither set gives None, only trailing gives
        // Trailing, only leading gives Leading, and both give All.
        if (!csvOptions.trimLeading && !csvOptions.trimTrailing) {
            trimCombo.select(trimCombo.indexOf("None"));
        } else if (!csvOptions.trimLeading) {
            trimCombo.select(trimCombo.indexOf("Trailing"));
        } else if (!csvOptions.trimTrailing) {
            trimCombo.select(trimCombo.indexOf("Leading"));
        } else {
            trimCombo.select(trimCombo.indexOf("All"));
        }
        trimCombo.addSelectionListener(new EmptyFieldStrategyListener(this));
        registerControl(trimCombo, "trimCombo");
        
        // LAST ROW. OPTIONS

        final Composite checkBoxesComposite = new Composite(parent, SWT.NONE);
        checkBoxesComposite.setLayout(
            GridLayoutBuilder.swtDefaults().numColumns(2).create());

        checkBoxesComposite.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());

        // SHOULD ESCAPE CHARACTERS CHECKBOX
        this.escapeCheckbox = new Button(checkBoxesComposite, SWT.CHECK);
        this.escapeCheckbox.setLayoutData(
            LayoutDataBuilder.swtDefaults().grab(true, true).create());

        this.escapeCheckbox.setText("Unescape control characters in strings (with \\)" 
            + ( Platform.isLinux() ? "  " : "" ));

        // Each check box is preset from csvOptions, so the layout must be built after the options
        // are loaded.
        this.escapeCheckbox.setSelection(csvOptions.unescapeControlChars);
        this.escapeCheckbox.addSelectionListener(new FlagToggleListener(this));
        registerControl(escapeCheckbox, "optionEscapeControlCharacters");
        
        // The help text captures the delimiter at build time, so it does not follow later
        // delimiter changes.
        UiUtils.addHelp(checkBoxesComposite, 
            "Control characters \\r, \\n, delimiter (" + csvOptions.delimiter 
            + ") escape (\\) will be prepended with \\", 200
        )
        .setLayoutData(LayoutDataBuilder.swtDefaults().grab(false, true).create());

        // DO NOT INFER DOTTED FIELD NAMES OPTION
        this.inferStructureCheckbox = new Button(checkBoxesComposite, SWT.CHECK);
        this.inferStructureCheckbox.setLayoutData(
            LayoutDataBuilder.swtDefaults().grab(true, true).create());

        this.inferStructureCheckbox.setText("Don't infer document structure" 
            + ( Platform.isLinux() ? "  " : "" ));
        
        // Checked means structure inference is off; updateJsonPreview can also switch this on for
        // the reader when header names are not valid field names.
        this.inferStructureCheckbox.setSelection(csvOptions.doNotInferStructure);
        this.inferStructureCheckbox.addSelectionListener(new InferStructureListener(this));

        UiUtils.addHelp(checkBoxesComposite, 
            "By default dots (.) in header names are interpreted as embedded documents. "
            + "Choose this option to replace all dots with underscore (_) and make all documents flat.", 200
        )
        .setLayoutData(LayoutDataBuilder.swtDefaults().grab(false, true).create());
        registerControl(inferStructureCheckbox, "optionDoNotInferStructure");

        // DETECT ARRAYS OPTION
        this.detectArraysCheckbox = new Button(checkBoxesComposite, SWT.CHECK);
        this.detectArraysCheckbox.setLayoutData(
            LayoutDataBuilder.swtDefaults().grab(true, true).create());

        this.detectArraysCheckbox.setText("Don't detect arrays" 
            + ( Platform.isLinux() ? "  " : "" ));
        
        // Checked means array detection is off.
        this.detectArraysCheckbox.setSelection(csvOptions.doNotDetectArrays);
        this.detectArraysCheckbox.addSelectionListener(new IndexFlagToggleListener(this));

        UiUtils.addHelp(checkBoxesComposite, 
            "Header names such as arr.0 , arr.1, arr.2 etc. are detected as part of an array arr: [ ... ]. "
            + "Choose this option to disable array detection.", 400
        )
        .setLayoutData(LayoutDataBuilder.swtDefaults().grab(false, true).create());
        
        registerControl(detectArraysCheckbox, "optionDoNotDetectArrays");
        
        // The import options start disabled; setSourceAndRefresh enables them once a source can be
        // read.
        this.disableOptions();
        
    }
    
    /**
     * @param conn the database source
     * @param database the target database
     * @param collection the target collection
     */
    private void setTarget(final Connection conn, final String database, final String collection) {
        
        // The listener is removed from the old connection before the field changes and added to
        // the new one afterwards, so the old connection stops notifying this tab.
        this.unregisterConnectionListener();
        this.setConnection(conn);
        this.connection = conn;
        this.targetDatabase =  database;
        this.targetCollection = collection;
        // A null connection registers nothing.
        this.registerConnectionListener();

        // trigger redraw
        UiUtils.runIfAlive(targetSelector, () -> targetSelector.refresh(targetListener));
        
        // Changing the target marks the tab unsaved except while loading.
        this.markUnsaved();
    }
    
    /**
     * registers the db connection listener.
     */
    private void registerConnectionListener() {
        // A null connection is skipped, so the tab can have no target connection.
        if (connection != null && connectionListener != null) {
            connection.addListener(connectionListener);
        }
    }
    
    /**
     * unregisters the db connection listener.
     */
    private void unregisterConnectionListener() {
        if (connection != null && connectionListener != null) {
            connection.removeListener(connectionListener);
        }
    }

    /**
     * Enable all import options
     */
    private void enableOptions() {
        insertionModeCombo.setEnabled(true);
        emptyFieldsCombo.setEnabled(true);
        trimCombo.setEnabled(true);
        escapeCheckbox.setEnabled(true);
        inferStructureCheckbox.setEnabled(true);
        detectArraysCheckbox.setEnabled(true);
    }

    /**
     * Disable all import options
     */
    private void disableOptions() {
        insertionModeCombo.setEnabled(false);
        emptyFieldsCombo.setEnabled(false);
        trimCombo.setEnabled(false);
        escapeCheckbox.setEnabled(false);
        inferStructureCheckbox.setEnabled(false);
        detectArraysCheckbox.setEnabled(false);
    }
    
    /**
     * Opens a file chooser and, as a side effect, fills in empty target names from the chosen
     * file; it returns null when the user cancels.
     */
    private String chooseCsvFile() {
        
        // The first filter shows .csv files and the second shows every file.
        final String[] extensions = new String[] { "*.csv", "*"};
        final String[] filterNames = new String[] { "CSV File (*.csv)", "All Files (*.*)" };
        
        File chosenFile = UiUtils.chooseFile(this.getShell(), "Select CSV file to import",
            Optional.of(extensions), Optional.of(filterNames), Optional.empty()
        );
          
        // A cancelled chooser returns null before any target name is changed.
        if (chosenFile == null) {
            return null;
        }
        
        final String choosenFileName = chosenFile.getAbsolutePath();
        
        // derive default target names from the file name
        final Path path = Paths.get(choosenFileName);
        // The last path element is the file name; a trailing .csv in any letter case is cut off
        // before the names are derived.
        String fileName = path.getName(path.getNameCount() - 1).toString();
        
        if (fileName.toLowerCase().endsWith(".csv")) {
            fileName = fileName.substring(0, fileName.length() - 4);
        }
        
        // For sales.orders.csv the name becomes sales.orders, the database becomes sales and the
        // collection orders; names that are already set are kept.
        final int dotIndex = fileName.indexOf('.');
        
        if (TextUtils2.isNullOrEmpty(targetDatabase)) {
            // dotIndex above 0 requires at least one character before the dot, so a name starting
            // with a dot does not take this branch.
            if (dotIndex > 0) {
                targetDatabase = fileName.substring(0, dotIndex);
            }
            else if (path.getNameCount() > 1) { // also select parent path element as db name
                // Without a dot, data.csv in folder imports gives database imports and collection
                // data.
                targetDatabase = path.getName(path.getNameCount() - 2).toString();
            }
        }
        
        if (TextUtils2.isNullOrEmpty(targetCollection)) {

            // A name ending in its first dot, such as abc., keeps the whole name as the
            // collection.
            if (dotIndex > 0 && dotIndex + 1 < fileName.length()) {
                targetCollection = fileName.substring(dotIndex + 1);
            } else {
                targetCollection = fileName;
            }
        }
        
        // Choosing a file marks the tab unsaved even when no name was derived.
        markUnsaved();
        return choosenFileName;
    }

    /**
     * return true if the import source does not throw an exception on creating a readable csv reader.
     * @param importSource the new import source to set
     * @return true if it can set source
     */
    private boolean openSource(DataLocation importSource) {
        // Success only means the reader could be constructed; parse errors show up later in
        // loadPreviewTable.
        try {
            this.csvReader = new CsvReader(importSource, this.csvOptions);
            return true;
        }
        catch (IOException ex) {
            Logger.debug("failed to read csv source", ex);
            // A failure clears csvReader, so the next refreshPreview clears the preview instead of
            // showing the previous source.
            this.csvReader = null;
            return false;
        }
    }

    /**
     * create a new import source from the path string and attempt to open it as readable csv source.
     */
    private boolean openFile(String path) {
        // A path string that cannot form a Path returns false and leaves csvReader as it was.
        try {
            return this.openSource(FileLocation.of(Paths.get(path)));
        }
        catch(InvalidPathException ipce) {
            Logger.debug("failed to read csv source with invalid path", ipce);
            return false;
        }
    }
    
    /**
     * Rewind the reader, and load the header row into columnNames list
     */
    private void loadColumns() throws IOException {
        // Called from refreshPreview right after loadPreviewTable, which has already filled
        // headerColumns when the read succeeded.
        if (csvReader == null) {
            return;
        }
        
        // The reader is rewound so the following steps start at the first data row.
        csvReader.rewind();

        // skip empty tables
        if (csvOptions.headerColumns == null) {
            // headerColumns is null when the preview read failed, so no columns are set up.
            return;
        }

        // fieldNames becomes the same list as columnNames, so renames from setColumnName are seen
        // through both fields.
        this.columnNames = new ArrayList<>(csvOptions.headerColumns);
        csvOptions.fieldNames = this.columnNames;
        
        // reset column flags array
        if ( csvOptions.columnFlags == null || csvOptions.columnFlags.length != this.columnNames.size()) {
            // Flags are kept only while their length matches the column count; any change in the
            // column count resets them all to false.
            csvOptions.columnFlags = new Boolean[this.columnNames.size()];
            Arrays.fill(csvOptions.columnFlags, false);
        }
        
        // the column types are left to detectColumnTypes, which guesses them when none fit
        
        if (csvOptions.emptyColumns == null || csvOptions.emptyColumns.length != csvOptions.headerColumns.size()) {
            // emptyColumns is sized against headerColumns, which has the same length as
            // columnNames here.
            csvOptions.emptyColumns = new Boolean[this.columnNames.size()];
            Arrays.fill(csvOptions.emptyColumns, false);
        }

        // tell the user that columns without a name will be ignored
        final Pair buildFieldPairs = buildFieldPairs(csvReader.getHeader());
        
        // The flags computed from the header replace the emptyColumns array set above whenever a
        // header is available.
        if (buildFieldPairs != null) {
            fieldPairs = (ArrayList) buildFieldPairs.getFirst();
            csvOptions.emptyColumns = (Boolean[]) buildFieldPairs.getSecond();
        }
        
        // Unnamed columns are left out of fieldPairs, so a size difference means at least one
        // column was skipped; no code in this class sets the label back.
        if (fieldPairs.size() != csvOptions.headerColumns.size()) {
            importOptionsLabel.setText("Import fields. Columns without name ignored.");
        }
    }
    
    /**
     * Returns a pair of the field pairs list and the empty-column flags, or null for a null
     * header.
     */
    private Pair buildFieldPairs(List header) {
        if (header == null)
            return null;
        
        final ArrayList fieldPairs = new ArrayList<>();
        final Boolean[] emptyColumnFlags = new Boolean[header.size()];
        
        Arrays.fill(emptyColumnFlags, false);
        
        int columnIndex = 0;
        
        // For header [id, "", name] the pairs are (id,0) and (name,2) and the flags are false,
        // true, false; columnIndex always equals c.
        for (int c = 0; c < header.size(); c++) {
            
            // if the string is empty, mark the column as empty for exclusion on import
            if (((String) header.get(c)).isEmpty()) {
                // Empty names are flagged so the column can be excluded on import and does not
                // appear in the mapping table.
                emptyColumnFlags[c] = true;
                columnIndex++;
                continue;
            }
            
            // the column has a name
            fieldPairs.add(new Pair<>((String) header.get(c), columnIndex));
            
            columnIndex++;
        }

        // The raw Pair is split by loadColumns into fieldPairs and csvOptions.emptyColumns.
        return new Pair(fieldPairs, emptyColumnFlags);
    }
    
    /**
     * Build panel import options, which allows users to set the name and type of each field,
     * and allows for field-exclusion from import.
     * @param parent parent composite
     */
    private void buildImportOptionsPanel(Composite parent) {
        
        // The container holds the label row on top and the mapping composite below it.
        final Composite container = new Composite(parent, SWT.NONE);
        container.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
        container.setLayout(GridLayoutBuilder.swtDefaults().create());

        final Composite importOptionsComposite = new Composite(container, SWT.NONE);
        importOptionsComposite.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
        importOptionsComposite.setLayout(Layouts.columns(1));

        this.importOptionsLabel = new Label(importOptionsComposite, SWT.LEFT);
        importOptionsLabel.setText("Import options");
        importOptionsLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        importOptionsLabel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());

        // The mapping composite is kept in a field because reset and rebuild place new tables into
        // it and enable or disable it.
        mappingComposite = new Composite(container, SWT.NONE);
        mappingComposite.setLayout(GridLayoutBuilder.swtDefaults().create());
        mappingComposite.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());

        // default empty
        mappingTable = this.buildMappingTable(
                mappingComposite,
                new ArrayList(),
                new ArrayList(),
                new ColumnType[0],
                new Boolean[0]);
    }
    
    /**
     * dispose the existing mapping table and creates an empty mapping table on the same position.
     */
    private void resetMappingTable() {

        // The old table is disposed before a new empty one is created in the same composite.
        if (mappingTable != null) {
            mappingTable.dispose();
        }
        
        // An empty table passes the length check in buildMappingTable, so the composite keeps
        // showing the column headers.
        mappingTable = this.buildMappingTable(
            mappingComposite, 
            Collections.emptyList(), 
            Collections.emptyList(), 
            new ColumnType[0],
            new Boolean[0]
        );
    }
    
    /**
     * rebuilds the existing mapping table.
     */
    private void rebuildMappingTable() {
        
        // Without field pairs, for example before any header is read, the current table is left in
        // place.
        if (fieldPairs == null) {
            return;
        }
        
        if (mappingTable != null) {
            mappingTable.dispose();
        }
        
        // Arrays are sized by mapping rows, not CSV columns, since unnamed columns have no row.
        final Boolean[] emptyColumnFlags = new Boolean[fieldPairs.size()];
        final ColumnType[] types = new ColumnType[fieldPairs.size()];
        final ArrayList importedFields = new ArrayList();
        final ArrayList previewFields = new ArrayList();
        
        // Each mapping row reads its flag, type and current field name from the csvOptions arrays
        // at its pair's CSV column; row 1 for pair (name,2) shows column 2's settings.
        for (int index = 0; index < fieldPairs.size(); index++) {
            
            final Pair field = (Pair) fieldPairs.get(index);
            // The second element of the pair is the original CSV column index.
            final int csvFieldIndex = (Integer) field.getSecond();
            
            // columnFlags and columnTypes are indexed by CSV column, so both must already be sized
            // to the full header.
            emptyColumnFlags[index] = csvOptions.columnFlags[csvFieldIndex];
            
            types[index] = csvOptions.columnTypes[csvFieldIndex];
            
            importedFields.add((String) field.getFirst());
            
            // previewFields holds the possibly renamed name while importedFields keeps the header
            // name.
            previewFields.add((String) csvOptions.fieldNames.get(csvFieldIndex));
        }
        
        // The new table takes the place of the disposed one in mappingComposite.
        mappingTable = this.buildMappingTable(mappingComposite, importedFields, previewFields, types, emptyColumnFlags);
    }
    
    /**
     * In one scan, counts the number of rows which match
     * and the number of rows which do not match the given column's type.
     * @return the matching and non matching counts, or null if the column types are not set
     */
    final Pair countTypeMatches(int columnIndex) throws IOException {
        
        // The count scans at most PREVIEW_ROWS rows from the start of the source.
        csvReader.rewind();

        List<List<String>> rows;
        // The rows are read before the checks below, so the reader advances even when the method
        // returns null.
        rows = csvReader.readRows(PREVIEW_ROWS);
        
        // only if the stored CSV options have matching column types
        if (csvOptions.columnTypes != null 
                && columnNames != null
                && csvOptions.columnTypes.length == columnNames.size()) {

            // Types only line up when columnTypes has one entry per column name; otherwise the
            // result is null.
            int matchedCounter = 0;
            int notMatchedCounter = 0;

            // apply to each row
            for (List<String> row : rows) {

                // Rows too short to hold the column are skipped and counted as neither matching
                // nor failing.
                if (columnIndex < columnNames.size()
                    && columnIndex < row.size()
                ) {

                    String columnString = row.get(columnIndex);
                    assert columnIndex < csvOptions.columnTypes.length;
                    // The column's current type is handed to the detector, which returns the
                    // parsed type as the pair's first element.
                    ColumnType oldType = csvOptions.columnTypes[columnIndex];
                    
                    Pair guessResult = CsvTypeDetector.parse(oldType, columnString);
                    
                    // if the column-type does not match the expected type,
                    // and if column string is not empty
                    if (!oldType.type.equals(guessResult.getFirst()) 
                        && !columnString.isEmpty()
                    ) {
                        // A non-empty cell whose parsed type differs from the column type counts
                        // as a mismatch.
                        notMatchedCounter++;
                        continue;
                    }
                    
                    // Empty cells count as matches, so with cells "1", "", "x" in an integer
                    // column the result is two matches and one mismatch, provided "x" does not
                    // parse as the column type.
                    matchedCounter++;
                }
            }

            return new Pair(matchedCounter, notMatchedCounter);
        }

        return null;
    }
    
    /**
     * sets default column types
     */
    private void detectColumnTypes() throws IOException {
        // Needs column names from loadColumns; without a reader or names nothing is guessed.
        if (csvReader == null || columnNames == null)
            return;
        
        // Types are guessed only from the first PREVIEW_ROWS rows after a rewind.
        csvReader.rewind();
        List<List<String>> rows = csvReader.readRows(PREVIEW_ROWS);

        // no stored type for each column
        boolean noTypesData = csvOptions.columnTypes == null || csvOptions.columnTypes.length != columnNames.size();
        
        // Stored types are kept while their count matches the columns; only then is guessing
        // skipped, so a new source with the same column count keeps the old types.
        if (noTypesData) {
            csvOptions.columnTypes = new ColumnType[columnNames.size()];
            // Every column starts as STRING before the guesses below replace each entry.
            Arrays.fill(csvOptions.columnTypes, ColumnType.STRING);
        }
        
        // collect the values of each column
        ArrayList<ArrayList> columns = new ArrayList<>(columnNames.size());
        
        for (int i = 0; i < columnNames.size(); i++) {
            columns.add(new ArrayList<>(rows.size()));
        }
        
        for (List<String> row : rows) {
            // note: row.size() may be < columnNames.size()
            for (int i = 0; i < columnNames.size() && i < row.size(); i++) {
                // Short rows contribute fewer values, so a column's value list can be shorter than
                // the number of rows read.
                columns.get(i).add(row.get(i));
            }
        }

        // detect types
        if (noTypesData) {
            for (int i = 0; i < columnNames.size(); i++) {
                // Each column's type is guessed from all its collected values at once.
                csvOptions.columnTypes[i] = CsvTypeDetector.guessType(
                    (String[]) columns.get(i).toArray(new String[columns.get(i).size()]));
            }
        }
    }

    private void buildJsonPreview(Composite parent) {
        
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(
            GridLayoutBuilder.fillDefaults().margins(0, 0).create());
        composite.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
        
        // The JSON preview sits in a collapsible pane so the user can fold it away.
        final CollapsiblePane compositePanel = new CollapsiblePane(composite, true);
        compositePanel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());

        final Composite paned = new Composite(compositePanel, SWT.BORDER);
        paned.setLayoutData(
            LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create()
        );

        paned.setLayout(GridLayoutBuilder.swtDefaults().equalWidth(false).margins(0, 0).extendedMargins(0, 0, 0, 0).spacing(0, 0).create());
        
        // The pane receives the sample documents from the preview result listener.
        jsonPreview = new JsonPreviewPane(paned, SWT.NONE);
        jsonPreview.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());

        // place it as a collapsable panel
        compositePanel.addPane("JSON Preview", paned);
    }
    
    /**
     * clears the JSON preview.
     */
    private void clearJsonPreview() {
        // An empty list clears the documents shown.
        jsonPreview.showDocuments(Collections.emptyList());
    }
    
    /**
     * rebuilds the json sample preview.
     */
    final void updateJsonPreview() {
        
        // Field pairs come from loadColumns; without them no JSON preview is built.
        if (fieldPairs == null) {
            return;
        }
        
        // Header names are taken from the field pairs, so unnamed columns are not checked.
        final List<String> headers = fieldPairs.stream()
            .map(Pair::getFirst)
            .collect(Collectors.toList());
        
        try {
            // if there is a header name that is not JSON compatible, automatically set the flag to import everything flat
            if (!csvReader.getOptions().doNotInferStructure
                    && !CsvTypeDetector.isValidFieldNames(headers)) {
                
                // When the names fail the validity check, structure inference is switched off on
                // the reader's options and the reader is reopened so documents come out flat; once
                // switched off, the warning does not return.
                MessageDialogs.showWarning(getShell(), "Warning", 
                    "Field names do not correspond to a valid JSON, therefore we make all documents flat and replace dots with underscore"
                );
                
                csvReader.getOptions().doNotInferStructure = true;
                
                // reset reader
                csvReader.reopen();
            }
            
            // The reader is rewound so documents are built from the first rows; an IOException
            // here is only logged.
            csvReader.rewind();
        }
        catch(IOException ioe) {
            Logger.error(ioe);
        }

        final List documents = csvReader.readDocuments(PREVIEW_ROWS, SAMPLE_ROWS);

        // With no documents the pane is cleared and no masking view or sample run is created.
        if (documents.isEmpty()) {
            this.jsonPreview.clear();
            return;
        }
        
        // build the masked fields view from a sample schema of the documents
        if (dataMasking.getMaskedFieldsView() == null) {
            // The masked-fields view is created only when none exists, from a sample schema of
            // these documents named after the target collection.
            final SourceCollection samplecollection = SampleSchemas.fromDocuments(
                targetCollection, 
                documents, 
                true,
                true,
                true
            );
            
            // Later refreshes reuse this view until the masking unit no longer holds one.
            dataMasking.setMaskedFieldsView(new MaskedFieldsView(samplecollection));
        }
        
        // The runner reads from the in-memory documents and writes into a sample sink, not into
        // the target collection.
        final SampleSource source = new SampleSource(documents);
        final SampleSink sink = new SampleSink();

        final MaskedFieldsView fields = dataMasking.getMaskedFieldsView();
        
        List maskingFields = new ArrayList<>();
        
        // masking fields are only applied when masking is available
        if (JobSupport.isMaskingAvailable() && fields != null) {
            // Without masking available the empty list is kept, so the preview masks no fields.
            maskingFields = fields.getMaskedFields();
        }
        
        final MaskingContext maskingContext = new MaskingContext(sink, maskingFields, null);
        
        final SampleRunner sampleRunner = new SampleRunner(source, maskingContext);
        
        // Results go through PreviewResultListener, which is given this tab and the sink.
        sampleRunner.setListener(new ConverterCallback(new PreviewResultListener(this, sink)));

        // The pane is marked busy before the runner starts, and the runner is started with
        // runAsync, so it runs off the UI thread.
        jsonPreview.setBusy(true);
        CompletableFuture.runAsync(sampleRunner);
    }

    /**
     * The CSV column index of the given mapping table row.
     */
    int getCsvColumnIndex(int mappingRow) {
        // Mapping rows skip unnamed columns, so row and CSV column indexes differ; with pairs
        // (id,0) and (name,2), row 1 maps to column 2.
        return fieldPairs.get(mappingRow).getSecond();
    }

    void setColumnName(int columnIndex, String name) {
        // columnIndex is a CSV column index, such as one returned by getCsvColumnIndex; the name
        // is written into fieldNames, which is the same list as columnNames.
        if (columnIndex <= csvOptions.headerColumns.size()) { 
            csvOptions.fieldNames.set(columnIndex, name);
        }
    }
    
    private void setColumnFlags(Boolean[] columnFlags) {
        
        // flags are given only for the columns in fieldPairs, in that order.
        if (columnFlags.length != fieldPairs.size()
                || csvOptions == null
                || csvOptions.columnFlags == null
                || csvOptions.columnFlags.length < columnFlags.length) {
            // Flags come in mapping-row order; a length that differs from fieldPairs or an options
            // array that is too short drops the whole update.
            return;
        }
        
        for (int fieldMapIndex = 0; fieldMapIndex < columnFlags.length; fieldMapIndex++) {
            final Boolean flag = columnFlags[fieldMapIndex];
            // Each flag is written back at its pair's CSV column, so unnamed columns keep their
            // own flags.
            final int fieldIndex = (Integer) ((Pair) fieldPairs.get(fieldMapIndex)).getSecond();

            // Entries whose column index lies beyond the options array are skipped one by one.
            if (fieldIndex < csvOptions.columnFlags.length) {
                csvOptions.columnFlags[fieldIndex] = flag;
            }
        }
    }

    /**
     * Set default types map
     * @param types
     */
    void setColumnTypes(ColumnType[] types) {
        
        // <+> just double-check
        if (types.length != fieldPairs.size()
                || csvOptions == null
                || csvOptions.columnTypes == null
                || csvOptions.columnTypes.length < types.length) {
            // Types come in mapping-row order; any size mismatch, or options without types,
            // ignores the whole array.
            return;
        }
        
        for (int h = 0; h < types.length; h++) {
            final ColumnType typeValue = types[h];
            // Each type is written at the CSV column of its mapping row, for example row 1 of
            // pairs (id,0) and (name,2) sets columnTypes[2].
            final int fieldIndex = (Integer) ((Pair) fieldPairs.get(h)).getSecond();

            if (fieldIndex < csvOptions.columnTypes.length) {
                csvOptions.columnTypes[fieldIndex] = typeValue;
            }
        }
    }
    
    /**
     * Mapping panel builder.
     * @param composite
     * @param fields
     * @param columns
     * @param types
     * @param flags
     */
    private ColumnTableView buildMappingTable(Composite composite, List fields, List columns, ColumnType[] types, Boolean[] flags) {

        // sanity check
        if (fields.size() != types.length || types.length != flags.length) {
            // Fields, types and flags must have equal lengths, otherwise null is returned instead
            // of a table; the columns list is not checked.
            return null;
        }
        
        // The composite's layout is reset to a plain fill grid on each build, replacing any layout
        // set before.
        composite.setLayout(
            GridLayoutBuilder.fillDefaults().create());
        
        // The model pairs each field with its preview name, type and flag by row index.
        final MappingModel model = new MappingModel(fields, columns, types, flags);

        // build rows
        final List rows = new ArrayList(fields.size());
        // Rows are taken from the model by index, one per field.
        for (int i = 0; i < fields.size(); i++) {
            rows.add(model.getRow(i));
        }

        // The table view uses weighted columns.
        final ColumnTableView tableView = ColumnTableView.createWeighted(composite, SWT.NONE, false, true);

        tableView.setLayoutData(
            LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

        // Grid lines are shown only on Windows when no dark theme is active, just as in the
        // preview table.
        if (Platform.isWindows() && !ThemeSettings.INSTANCE.isDarkTheme()) {
            tableView.setLinesVisible(true);
        }

        tableView.setHeaderVisible(true);
        
        // The selection listener gets both this tab and the new table view.
        tableView.addListener(new MappingSelectionListener(this, tableView));
        
        // FIELD-NAME
        final ColumnSpec fieldColumn = new ColumnSpec(null, null, null);
        
        // The widths 200, 250 and 200 apply to the three columns in the order they are passed to
        // setItems.
        fieldColumn.setText("Field name");
        fieldColumn.setWidth(200);
        // Field name gets only a label provider; Type and Overwrite name also get editor
        // providers.
        fieldColumn.setLabel(new NameColumnListener(this));
        
        // TYPE
        final ColumnSpec typeColumn = new ColumnSpec(null, null, null);
        
        typeColumn.setText("Type");
        typeColumn.setWidth(250);
        typeColumn.setLabel(new TypeColumnListener(this));
        // Type edits go through TypeChangeListener, which is given the table view.
        typeColumn.setEditorProvider(new TypeChangeListener(this, tableView));
        
        // OVERWRITE-NAME
        final ColumnSpec overwriteColumn = new ColumnSpec(null, null, null);
        
        overwriteColumn.setText("Overwrite name");
        overwriteColumn.setWidth(200);
        overwriteColumn.setLabel(new OverwriteColumnListener(this));
        // Name overrides go through OverwriteNameListener, which is given the table view.
        overwriteColumn.setEditorProvider(new OverwriteNameListener(this, tableView));
        
        // set columns and rows
        tableView.setItems(rows, Arrays.asList(new ColumnSpec[] { fieldColumn, typeColumn, overwriteColumn }));

        // The composite is redrawn, then laid out with its children so the new table takes the
        // disposed one's space.
        composite.redraw();

        // trigger redraw
        UiUtils.runIfAlive(composite, () -> composite.layout(true, true));

        // Callers store the result in mappingTable, which is null when the length check fails.
        return tableView;
    }
    
    /**
     * indicates that the db connection has been lost
     * 
     */
    private void onConnectionLost() {

        // Only the connection is dropped; database and collection names stay, so collectErrors
        // reports the missing target until a new connection is chosen.
        this.unregisterConnectionListener();
        // With the connection null, buildImportSource falls back to targetConnectionId.
        this.connection = null;

        // The selector is refreshed only if it still exists, so a dropped connection after
        // disposal does nothing here.
        UiUtils.runIfAlive(targetSelector, () -> targetSelector.refresh(targetListener)
        );
    }
    
    /**
     *  collect all errors and warnings that may exist on gui controls that have 
     *  not yet validated by the user.
     */
    private List collectErrors() {
        // Returns messages only; an empty list means the dialog found nothing to report.
        final List issues = new ArrayList();
        
        if (importSource == null) {
            // importSource is null whenever the last source could not be opened.
            issues.add("No import source selected");
        }
        
        // collect target
        if (connection == null || targetDatabase == null || targetCollection == null) {
            // Any of the three parts missing counts as no target.
            issues.add("No target collection selected");
        } 
        
        // check connection
        if (connection != null && ConnectionManager.getInstance().findConnection(connection.getId()) == null) {
            // A connection that the manager no longer finds by its id is reported even though the
            // tab still holds it.
            issues.add("The source connection set for this Import operation is no longer saved in the Connection Manager. "
                + "Please select a valid MongoDB source connection.");
        }

        // collect empty fields
        if (delimiterCombo.getSelectionIndex() ==  delimiterCombo.indexOf("Other")
                && otherDelimiterText.getText().isEmpty()) {
            // An empty Other field counts only while Other is the selected delimiter.
            issues.add("Unspecified CSV delimiter");
        }
        
        if (textQualifierText.getText().isEmpty()) {
            // The qualifier field is checked as text, even though csvOptions falls back to a
            // double quote when it is empty.
            issues.add("Unspecified text qualifier");
        }
        
        // The list is untyped and holds only strings.
        return issues;
    }
    
    /**
     * bind a masking unit to the tab.
     */
    private void bindMasking(final MaskingUnit maskingUnit) {
        
        // The tab becomes a listener of the unit, so masking changes trigger onChanged.
        maskingUnit.addListener(this);
        // The listener is removed on dispose, so the unit stops calling into the disposed tab.
        this.addDisposeListener((DisposeEvent event) -> maskingUnit.removeListener(this));
    }

    @Override
    public void onChanged(Object object) {
        // Any masking change refreshes the preview, the masked-field count and the dirty state, in
        // that order.
        this.refreshPreview();
        this.updateMaskedCount(this.dataMasking);
        this.markUnsaved();
    }
    
    @Override
    public boolean canClose() {
        // Without unsaved changes the tab closes at once.
        if (unsavedChanges) {
            // activate the tab
            UiUtils.activateTab(this);
            
            // close
            final CloseConfirmDialog saveDialog = new CloseConfirmDialog(getShell(), taskDialog);
            // OK allows closing; any other answer returns !unsavedChanges, which allows closing
            // only if the flag was cleared while the dialog was open.
            if (saveDialog.open() == Window.OK) {
                // yes
            } else {
                // no or cancel
                return !unsavedChanges;
            }
        }
        // Reached when there were no changes or the dialog returned OK.
        return true;
    }
    
    @Override
    public boolean confirmClose(boolean isNotifyChanges) {
        // The notify flag is not used; the result is the same as canClose.
        return this.canClose();
    }
    
    /**
     * Keys written here must match those read back by the restoring constructor and its helpers;
     * the task name and connection id are written only when present.
     */
    public ImportState toState() {
        
        // A new holder is built on each call, so each result is a separate snapshot.
        final ImportState state = new ImportState();
        
        // The helpers add disjoint keys, so their order does not matter for the result.
        this.storeState(state);
        this.putUnsaved(state);
        this.putFileOptions(state);
        this.putTarget(state);
        this.putSourceAndOptions(state);
        this.putDataMasking(state);
        this.saveSubordinates(state);

        // A null task name is left out, so the restoring constructor gets null for it.
        if (taskDialog.getTaskName() != null) {
            state.put("taskName", taskDialog.getTaskName());
        }
        
        // The job id is always stored, so a restored tab reuses it.
        state.put("importJobId", this.importJob.getId());
        
        // Without a live connection no id is written, even if targetConnectionId holds one.
        if (this.connection != null) {
            state.put("targetConnectionId", this.connection.getId());
        }
        
        return state;
    }
    
    /**
     * puts the masking unit into the state.
     */
    private void putDataMasking(final ImportState state) {
        // The masking unit is stored as a map that restoreDataMasking rebuilds with
        // MaskingUnit.fromMap.
        state.put("dmUnit", this.dataMasking.toMap());
    }
    
    /**
     * puts the unsaved changes flag into the state.
     */
    private void putUnsaved(final ImportState state) {
        // The flag is stored as is and becomes the restored tab's final unsaved flag.
        state.put("unsavedChanges", unsavedChanges);
    }
    
    /**
     * Puts the delimiter, text qualifier, skipped lines and source selection into the state.
     */
    private void putFileOptions(final ImportState state) {
        
        // The control texts are stored rather than the csvOptions fields, so restoring reapplies
        // them through the controls' modify listeners.
        state.put("otherDelimiter", otherDelimiterText.getText());
        state.put("textQualifier", textQualifierText.getText());
        state.put("skipFirstNLines", skipLinesSpinner.getSelection());
        
        // The picker path is stored even when the clipboard is the source.
        state.put("csvFilePath", filePicker.getPath());
        // Both radio states are stored; restoring checks the clipboard state first.
        state.put("isUseClipboard", clipboardRadio.getSelection());
        state.put("isUseFile", fileRadio.getSelection());
    }
    
    /**
     * Puts database target into the state.
     */
    private void putTarget(final ImportState state) {
        
        // The names are stored only as a pair; if either is null neither is written, and the
        // readers then fall back to the stored selection entry.
        if (targetDatabase != null && targetCollection != null) {
            
            state.put("targetDatabase", targetDatabase);
            state.put("targetCollection", targetCollection);
        }
    }
    
    /**
     * Puts sources and options into the state.
     */
    private void putSourceAndOptions(final ImportState state) {
        
        // A null source, meaning nothing readable was chosen, is not stored.
        if (importSource != null) {
            state.put("source", DataLocation.toMap(importSource));
        }
        
        // The enum name is stored so valueOf can restore it.
        if (insertionMode != null) {
            state.put("insertionMode", insertionMode.name());
        }
        
        // The full options, including column flags and types, go through their own map form.
        if (csvOptions != null) {
            state.put("csvOptions", csvOptions.toMap());
        }
    }
    
    /**
     * read unsaved changes from the creation state.
     */
    private void restoreUnsaved(final ImportState state) {        
        // Restores the flag exactly as saved, after the control restores.
        this.unsavedChanges = (Boolean) state.get("unsavedChanges");
    }
    
    /**
     * restores file options from the creation sate.
     */
    private void restoreFileOptions(final ImportState state) {
        
        // Each setText fires the field's modify listener, which copies the value into csvOptions;
        // preview refreshes are skipped while loading.
        this.otherDelimiterText.setText((String) state.get("otherDelimiter"));
        this.textQualifierText.setText((String) state.get("textQualifier"));
        // The spinner's listener clamps the restored count into the 0 to 1000 range.
        this.skipLinesSpinner.setSelection((Integer) state.get("skipFirstNLines"));
            
        // onHeaderChanged copies the current check box state into csvOptions.noHeader and marks
        // the tab, which only notifies listeners while loading.
        this.onHeaderChanged();
        
        // A missing path leaves the picker empty.
        final String csvFilePath = (String) state.get("csvFilePath");
        if (csvFilePath != null) {
            this.filePicker.setPath(csvFilePath);
        }

        // A state without these flags selects no source here.
        final Boolean isUseClipboard = (Boolean) state.get("isUseClipboard");
        final Boolean isUseFile = (Boolean) state.get("isUseFile");
        
        // The clipboard wins when both flags are set; a file is selected without clearing field
        // names, so saved renames stay.
        if (isUseClipboard) {
            this.selectClipboard();
        }
        else if (isUseFile) {
            // The file option uses the path just restored into the picker.
            this.selectFile(false);
        }
    }
    
    /**
     * Restores the source and csv options from the creation state.
     */
    private void restoreSource(final ImportState state) {

        // Each part is restored only when its key exists, so older states keep the defaults for
        // missing parts.
        final Map sourceMap = (Map) state.get("source");
        
        if (sourceMap != null) {
            // The saved source replaces the one built in the delegated constructor;
            // restoreFileOptions later selects the matching control.
            importSource = DataLocation.fromMap(sourceMap);
        }
        
        final String insertionModeName = (String) state.get("insertionMode");
        if (insertionModeName != null) {
            // valueOf needs a saved name that matches an InsertionMode constant.
            insertionMode = InsertionMode.valueOf(insertionModeName);
        }
        
        final Map csvOptionsMap = (Map) state.get("csvOptions");
        if (csvOptionsMap != null) {
            // The restored options replace the default CsvOptions object that the controls were
            // built from.
            csvOptions = CsvOptions.fromMap(csvOptionsMap);
        }
        
        // update the import job's specs.
        this.importJob.setSpecs(Collections.singletonList(this.buildImportSource()));
    }
    
    /**
     * restore the dataMasking from a map object.
     */
    private void restoreDataMasking(final ImportState state) {
        // A missing or unreadable masking map is logged and replaced by an empty unit; either way
        // the unit is then bound to this tab.
        try {
            // The masked-field counter is updated as soon as the unit is rebuilt.
            this.dataMasking = MaskingUnit.fromMap(new MaskingUnitFactory(), (Map) state.get("dmUnit"));
            this.updateMaskedCount(this.dataMasking);
        }
        catch(Exception ex) {
            Logger.error(ex);
            // The fallback unit has empty target names, the same as a new tab's unit.
            this.dataMasking = MaskingUnit.create(new MaskingUnitFactory(), "", ""); 
        }
        
        // Binding after the try covers both the restored and the fallback unit.
        this.bindMasking(dataMasking);   
    }
    
    /**
     * display the number of masked fields.
     */
    final void updateMaskedCount(MaskingUnit dataMasking) {
        
        // The label is only updated when masking is available.
        if (JobSupport.isMaskingAvailable()) {
            final MaskedFieldsView mform = dataMasking.getMaskedFieldsView();
            // A unit without a masked-fields view counts as zero masked fields.
            int maskedFieldsCount = (mform == null) ? 0 : mform.getMaskedFieldCount();
            JobSupport.showMaskedCount(maskedFieldsLabel, maskedFieldsCount);
        }
    }
    
    /**
     * loads the target database from the compatibility map.
     */
    private String readTargetDatabase(ImportState state) {

        // The direct key written by putTarget is tried first.
        String valueDB = (String) state.get("targetDatabase");

        // When the direct key is absent, the name is read as "textDB" from the StateManager entry
        // whose id is stored under "connDBCollSelectionComposite". Any exception on that path is
        // logged and yields null.
        if (valueDB == null) { // load from compat map
            try {
                // The selection entry's id is used to look up another state holder in the
                // StateManager.
                final Map selection = (Map) state.get("connDBCollSelectionComposite");
                valueDB = (String) StateManager.getInstance().getHolder((String) selection.get("id")).get("textDB");
            } 
            catch (Exception e) {
                Logger.error(e);
                return null;
            }
        }
        
        return valueDB;
    }
    
    /**
     * loads target collection from compatibility map.
     */
    private String readTargetCollection(ImportState state) {
        
        // Mirrors readTargetDatabase, reading textCollection from the same stored selection entry
        // when the direct key is missing.
        String valueCol = (String) state.get("targetCollection");

        // As with the database, any failure on the fallback path is logged and gives null.
        if (valueCol == null) { // load from compat map
            try {
                final Map selection = (Map) state.get("connDBCollSelectionComposite");
                valueCol = (String) StateManager.getInstance().getHolder((String) selection.get("id")).get("textCollection");
            } 
            catch (Exception e) {
                Logger.error(e);
                return null;
            }
        }
        
        return valueCol;
    }

    @Override
    public StateHolder getState() {
        // Each call builds a new ImportState from the current controls and fields.
        return this.toState();
    }

    /**
     * The saved state of a CSV import tab; it rebuilds the tab.
     */
    static final class ImportState extends StateHolder {

        /**
         * Returns the tab key, which is the same for every saved import tab state.
         */
        @Override
        public String getType() {
            return TAB_KEY;
        }

        @Override
        public Stateful restore(StateReader reader) {
            // Restoring calls the private state constructor, which takes the parent and tab
            // container from the reader and everything else from this map.
            return new ArchiveImportTab(this, reader);
        }
    }
}
