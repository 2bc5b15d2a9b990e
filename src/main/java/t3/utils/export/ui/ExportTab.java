/*
 * Hosts an export task as an editor tab. It has a toolbar driven by a JobDialog, an overview tab
 * holding a tree of export units, and one closable sub-tab per opened unit. The units list is
 * shared by the tree (it is the viewer input), the sub-tabs and the ExportJob, and its models are
 * copied into the job before each task snapshot and before each run. Edits go through markDirty,
 * which stays silent while the loading flag is set, so restores and bulk adds do not count as user
 * changes. buildState writes the tab's state and the package-private constructor reads it back,
 * rebuilding units, reopening their tabs and reselecting the active one.
 */
package t3.utils.export.ui;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;

import t3.common.lic.account.License;
import app.eldanex.gui.AppContext;
import app.eldanex.gui.TabManager;
import t3.tasks.ExportTask;
import t3.jobs.JobSupport;
import t3.f.schedule.CloseConfirmDialog;
import t3.f.schedule.GeneralExportAction;
import t3.f.schedule.JobDialog;
import t3.f.schedule.JobDialogBuilder;
import t3.f.schedule.JobExecutionConfirm;
import t3.f.schedule.JobExecutionKind;
import t3.f.schedule.JobHost;
import t3.f.schedule.JobDialogHook;
import t3.utils.CloseGuard;
import t3.utils.Edition;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.LicenseLinks;
import t3.utils.TextUtils2;
import t3.utils.ListDropListener;
import t3.utils.connman.ConnectionManager;
import t3.utils.export.ClipboardTarget;
import t3.utils.export.ExportJob;
import t3.utils.export.ExportSettings;
import t3.utils.export.FileTarget;
import t3.utils.export.source.AggregateQuerySource;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.ExportSources;
import t3.utils.export.source.FindQuerySource;
import t3.utils.export.source.ReferenceSource;
import t3.utils.export.target.ExportTarget;
import t3.utils.export.ui.tab.columns.FormatLabelProvider;
import t3.utils.export.ui.tab.columns.SourceLabelProvider;
import t3.utils.export.ui.tab.columns.SourceTypeLabelProvider;
import t3.utils.export.ui.tab.columns.TargetLabelProvider;
import t3.utils.export.ui.tab.columns.UnitNumberLabelProvider;
import t3.utils.export.ui.tab.unit.ExportUnitTab;
import t3.utils.export.ui.wizard.ExportWizard;
import t3.utils.export.ui.wizard.ExportWizardState;
import t3.utils.export.config.format.model.ExportFormat;
import t3.utils.export.unit.ExportUnitFactory;
import t3.utils.export.unit.ExportUnit;
import t3.utils.gui.FeatureDialogs;
import t3.utils.gui.SelectionListener;
import org.eclipse.jface.dialogs.MessageDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.keys.ActionIds;
import t3.utils.keys.MenuBuilder;
import t3.utils.keys.ShortcutRegistry;
import t3.utils.state.StateHolder;
import t3.utils.state.StateReader;
import t3.utils.swt.ExtendedTabFolder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.UiUtils;
import t3.utils.swt.WidgetFactory;
import t3.utils.ui.tabs.TabContainer;
import t3.utils.ui.tabs.TabItemBase;
import t3.utils.ui.tabs.TabHolder;
import t3.utils.ui.tabs.TabArea;
import t3.utils.transfer.run.ExportRunOptions;
import t3.utils.importexport.ImportExportService;
import t3.utils.tree.TreeNode;

/**
 * Serves as the JobHost for the task toolbar, as a CloseGuard asked before the tab closes, and as
 * a SelectionListener; all of its UI is built in initContent during construction.
 */
public class ExportTab extends TabItemBase implements JobHost, CloseGuard, SelectionListener {

    private ExtendedTabFolder tabFolder;
    private JobDialogHook toolBar;
    private static final int EDIT_ITEM_INDEX = 2;
    private static final int REMOVE_ITEM_INDEX = 3;


    /**
     * Save and run controller built in initContent; it owns the task name and calls back into this
     * class for errors, confirmations, task building and the run itself.
     */
    private JobDialog task;
    /**
     * Unit rows in display order. Each item's number must equal its index plus one, which addUnit,
     * loadTask and removeUnits keep true.
     */
    private final List<ExportUnitItem> units = new ArrayList<>();
    /**
     * The viewer's input is the units list itself, so changes to that list show only after a
     * refresh.
     */
    TreeViewer treeViewer;
    private final TabHolder tabItemHolder;
    /**
     * True once a user edit has happened since the last save or load; buildState persists it and
     * canClose checks it.
     */
    private boolean unsavedChanges = false;
    /**
     * Starts true and is cleared at the end of each constructor; while it is true, markDirty
     * neither sets unsavedChanges nor adds the asterisk to the tab title.
     */
    private boolean loading = true;
    /**
     * Replaced wholesale by the state constructor and by loadTask, so code must read this field
     * anew rather than keep the job; openUnitTab hands the current job to each unit tab.
     */
    private ExportJob exportJob;

    private final static String TAB_ID = "ExportTab";

    /**
     * Builds a tab for a new, unnamed task; notifyChanged runs only after construction, so
     * listeners see a fully built tab.
     */
    public static ExportTab create(Composite parent, TabContainer tabItem) {
        ExportTab tab = new ExportTab(parent, tabItem, "");
        tab.notifyChanged();
        return tab;
    }

    /**
     * Same as above, but the given identifier becomes the task name handed to the JobDialogBuilder
     * in initContent.
     */
    public static ExportTab create(Composite parent, TabContainer tabItem, String taskOid) {
        ExportTab tab = new ExportTab(parent, tabItem, taskOid);
        tab.notifyChanged();
        return tab;
    }

    /**
     * Restores a tab from a saved ExportState; the parent and tab container come from the reader,
     * and the task name comes from the state.
     */
    ExportTab(ExportState state, StateReader stateReader) {
        this((Composite)stateReader.get("parent"), (TabContainer)stateReader.get("tabItem"), (String)state.get("taskName"));
        // The delegated constructor clears loading at its end, so it is set again here to keep the
        // restore below from marking the tab dirty.
        this.loading = true;

        ExportSettings exportOptions;
        UUID jobId;

        // Any other version carries the full option map and the job id, as written by buildState.
        if (state.getVersion() == 1) {
            // Version 1 states only stored the default path and file placeholder
            exportOptions = new ExportSettings();
            exportOptions.setDefaultPath((String)state.get("defaultPath"));
            exportOptions.setDefaultFilePlaceholder((String)state.get("defaultFilePlaceholder"));
            // No id was stored in this version, so a fresh random one is made.
            jobId = UUID.randomUUID();
        } else {
            exportOptions = ExportSettings.fromMap((Map)state.get("globalExportOptions"));
            jobId = (UUID)state.get("exportJobId");
        }

        // Rebuilt from the restored id and options; restoreState adds the units afterwards.
        this.exportJob = new ExportJob(jobId, exportOptions);

        // buildTask copies the still-empty units list into the job, so the snapshot registered
        // here holds no units.
        TabManager.getInstance().registerTab(this, this.buildTask(this.task.getTaskName(), false));

        this.notifyChanged();

        this.restoreState(state);
        // Set after restoreState so the saved flag wins over anything done while restoring; a
        // missing key would fail when unboxed, so the state must always hold it.
        this.unsavedChanges = (Boolean)state.get("unsavedChanges");
        this.loading = false;
    }

    /**
     * Shared setup. The close listener's body runs only when the tab closes, after initContent
     * below has assigned task.
     */
    private ExportTab(Composite parent, TabContainer tabItem, String taskOid) {
        super(parent, SWT.NONE);
        this.tabItemHolder = new TabHolder(tabItem);
        tabItem.addCloseListener(((owner, item) -> this.task.onTabClose(item.getParentFolder().getShell())));
        // Placeholder job with default settings and no units until a task is loaded or restored.
        this.exportJob = new ExportJob(new ExportSettings(), Collections.emptyList());
        this.initContent(taskOid);
        this.loading = false;
    }

    private void initContent(String taskOid) {
        this.setLayout(GridLayoutBuilder.create().margins(0, 0).extendedMargins(3, 3, 0, 3).spacing(0, 5).build());
        this.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());

        // The builder wires save errors, run errors, the confirmations and the callbacks below
        // into one controller; buildTask serves as the task factory when a name is given.
        this.task = (new JobDialogBuilder<ExportTask>()).withTaskName(taskOid).withTitle("Export Tab").withSaveErrors((Supplier)this::collectSaveErrors).withRunErrors(this::collectRunErrors).withShell(this.getShell()).withTaskFactory(this::buildTask).onSaved((new_) -> {
            TabContainer item = this.tabItemHolder.getTabItem();
            if (item != null && !item.isDisposed()) {
                // Replacing the whole text drops the trailing asterisk that markDirty appended.
                item.setText(new_.getName());
            }

            this.unsavedChanges = false;
            this.notifyChanged();
            TabManager.getInstance().registerTab(this, new_);
        }).onRun(() -> {
            // Stale units are left out of the run but stay in the tab; the job's units are
            // overwritten here, and buildTask puts all units back before the next snapshot.
            List<ExportUnitItem> units = this.units.stream().filter((u) -> !u.getModel().getSource().isStale()).collect(Collectors.toList());
            List models = (List) units.stream().map(ExportUnitItem::getModel).collect(Collectors.toList());
            this.exportJob.setUnits(models);
            JobSupport.prepareForRun(this.getShell(), models);
            AppContext appContext = AppContext.getInstance();
            ImportExportService importExportService = new ImportExportService(appContext.getTaskExecutor(), ConnectionManager.getInstance(), this.tabFolder::getShell);
            // The run goes through the application's task executor and the connection manager,
            // with dialogs parented to the folder's shell.
            importExportService.execute(this.exportJob, new ExportRunOptions(), true);
           appContext.restoreOperationsSize();
            // Only units that took part in this run are updated: find queries are flagged as
            // executed, and any open unit tab is told about the run.
            units.forEach((model) -> {
                if (model.getModel().getSource() instanceof FindQuerySource) {
                    ((FindQuerySource)model.getModel().getSource()).setExecuted(true);
                }

                CTabItem item = model.getTabItem();
                if (item != null) {
                    ((ExportUnitTab)item.getControl()).onExecuted();
                }

            });
            // Refresh so the tree shows the units' new state; markDirty is not called, so a run
            // alone does not make the tab dirty.
            this.treeViewer.refresh();
        }).withSaveConfirmation(() -> {
            // Because of the short-circuit, the invalid-target question appears only after the
            // unsaveable-source question was accepted.
            return this.confirmSaveUnsaveable() && this.confirmSaveInvalidTargets();
        }).withRunConfirmation(() -> {
            // Stale units are confirmed first; the execution count dialog shows only if the user
            // continues.
            if (!this.confirmStaleSources()) {
                return false;
            } else {
                return this.confirmExecution();
            }
        }).withUnsavedChanges(() -> {
            return this.unsavedChanges;
        }).build();
        // getEditButton and getRemoveButton fetch items by position from the JobDialogHook built
        // from this list, so the order of additions matters.
        List toolbarButtons = new ArrayList();
        toolbarButtons.add(new GeneralExportAction("General export settings", IconRegistry.getImage(IconKey.CogWheel), (event) -> {
            ExportSettings options = this.exportJob.getOptions();
            String oldDefaultPath = options.getDefaultPath();
            String oldDefaultFilePlaceholder = options.getDefaultFilePlaceholder();
            // The dialog is told whether any unit is active, judged from each unit's isActive
            // flag.
            ExportOptionsDialog dialog = new ExportOptionsDialog(this.getShell(), options, this.units.stream().anyMatch((unit) -> {
                return unit.getModel().isActive();
            }));
            if (dialog.open() == 0) {
                ExportSettings newOptions = dialog.buildSettings();
                boolean updateUnits = false;
                // Both old values are dereferenced with equals, so the current settings must hold
                // a non-null path and placeholder.
                boolean changedDefaultPath = !oldDefaultPath.equals(newOptions.getDefaultPath());
                boolean changedDefaultFilePlaceholder = !oldDefaultFilePlaceholder.equals(newOptions.getDefaultFilePlaceholder());
                if (changedDefaultPath || changedDefaultFilePlaceholder) {
                    // Example: if only the path changed, the message reads "The target folder for
                    // new export units has been changed."; if both changed, it reads "target
                    // folder and the file name ... have been changed".
                    String changedTarget = changedDefaultPath && changedDefaultFilePlaceholder ? "target folder and the file name" : (changedDefaultPath ? "target folder" : "file name");
                    String havingWord = changedDefaultPath && changedDefaultFilePlaceholder ? "have" : "has";
                    String message = String.format("The %s for new export units %s been changed.\nWould you like to overwrite the target of existing export units?", changedTarget, havingWord);
                    // Declining still applies the new settings below; it only leaves the targets
                    // of existing units as they are.
                    updateUnits = MessageDialogs.confirm(this.getShell(), "Export options", message);
                }

                this.exportJob.setOptions(newOptions);
                Iterator iterator = this.units.iterator();

                while(true) {
                    while(iterator.hasNext()) {
                        ExportUnitItem unit = (ExportUnitItem)iterator.next();
                        boolean updated = false;

                        // Only units without a connection target get the new default file target
                        if (updateUnits && !unit.getModel().getTarget().isCollection()) {
                            ExportUnit model = unit.getModel();
                            boolean isClipboard = model.getTarget() instanceof ClipboardTarget;
                            // The target is cleared before resolveTarget, so the new path comes
                            // from the new defaults with the model carrying no target.
                            model.setTarget((ExportTarget)null);
                            String exportPath = ExportPaths.resolveTarget(newOptions.getDefaultPath(), model, newOptions.invalidCharReplacement, newOptions.getDefaultFilePlaceholder());
                            // The resolved string is split into segments using the replacement
                            // character, then rejoined with the platform separator before it
                            // becomes a Path.
                            Path path = Paths.get(String.join(File.separator, ExportPaths.splitSegments(exportPath, newOptions.invalidCharReplacement)));
                            // A clipboard unit gets a fresh clipboard target, so only file targets
                            // move; the computed path is not used for it.
                            if (isClipboard) {
                                model.setTarget(ClipboardTarget.create(this.getDisplay()));
                            } else {
                                model.setTarget(FileTarget.of(path));
                            }

                            updated = true;
                        }

                        // Units without an open tab are skipped. Open tabs always get the new
                        // options, and they redraw their target only when it changed.
                        CTabItem tabItem = unit.getTabItem();
                        if (tabItem != null) {
                            ExportUnitTab tab = (ExportUnitTab)tabItem.getControl();
                            if (updated) {
                                tab.refreshTarget();
                            }

                            tab.applyOptions(newOptions);
                        }
                    }

                    // refreshUnits already marks the tab dirty, so this markDirty only repeats
                    // notifyChanged.
                    this.refreshUnits();
                    this.markDirty();
                    break;
                }
            }

        }));
        toolbarButtons.add(new GeneralExportAction());
        toolbarButtons.add(new GeneralExportAction("Add unit", IconRegistry.getImage(IconKey.Add), (event) -> {
            ExportWizardState model = new ExportWizardState();
            ExportWizard dialog = new ExportWizard(this.getShell(), model);
            if (dialog.open() == 0) {
                // Each chosen source becomes one unit with the wizard's format; markDirty runs
                // once, after addUnits has cleared loading.
                this.addUnits(model.getSource(), model.getFormat());
                this.markDirty();
            }

        }));
        toolbarButtons.add(new GeneralExportAction("Edit unit", IconRegistry.getImage(IconKey.Edit), (event) -> {
            this.editSelectedUnits();
        }));
        toolbarButtons.add(new GeneralExportAction("Remove unit", IconRegistry.getImage(IconKey.Delete), (event) -> {
            // On the overview tab the tree selection is removed; on a unit tab the unit whose tab
            // is showing is removed.
            if (this.isGeneralTabSelected()) {
                this.removeSelectedUnits();
            } else {
                this.removeCurrentUnit();
            }

        }));
        Composite taskHeader = new Composite(this, SWT.NONE);
        taskHeader.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
        taskHeader.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        this.toolBar = new JobDialogHook(taskHeader, SWT.NONE, this.task, toolbarButtons);
        this.toolBar.setLayoutData(LayoutDataBuilder.createPlain().grab(true, false).align(SWT.FILL, SWT.FILL).indent(0, 5).build());
        // On each layout change the whole tab is laid out again and the button states are
        // recomputed; the disposal check covers callbacks that arrive after the tab is gone.
        this.toolBar.addLayoutChangeListener(() -> {
            if (!this.isDisposed()) {
                this.layout(true, true);
                this.updateToolItems();
            }

        });
        // Edit and remove start disabled because the tree has no selection yet.
        this.getEditButton().setEnabled(false);
        this.getRemoveButton().setEnabled(false);
        this.tabFolder = UiUtils.createTabFolder(this);
        this.tabFolder.setLayoutData(LayoutDataBuilder.create().grab(true, true).align(SWT.FILL, SWT.FILL).build());
        this.tabFolder.addSelectionListener(new TabSelectionListener(this));
        // Adds the overview tab holding the unit tree; isGeneralTabSelected treats folder index 0
        // as this tab.
        this.tabFolder.addOverviewTab("Export overview", this.createTabContent(this.tabFolder));
    }

    private Boolean confirmExecution() {
        // Counts units whose source is not read-only, stale ones included. Example: three units,
        // one of them with a read-only source, give a count of 2 for the shared confirmation.
        int countUnits = (int)this.units.stream().map(ExportUnitItem::getModel).filter((m) -> !m.isSourceReadOnly()).count();
        return JobExecutionConfirm.confirm(this.getShell(), countUnits, JobExecutionKind.JOB_EXECUTION);
    }

    private boolean confirmStaleSources() {
        // Each listed unit adds a line like "- Unit #2: " followed by its source summary and a
        // blank line.
        List staleUnits = (List)this.units.stream().filter((u) -> u.getModel().getSource().isStale()).collect(Collectors.toList());
        if (!staleUnits.isEmpty()) {
            StringBuilder messageBuilder = new StringBuilder();
            messageBuilder.append("The following export units have stale export sources:\n\n");
            Iterator iterator = staleUnits.iterator();

            while(iterator.hasNext()) {
                ExportUnitItem unit = (ExportUnitItem)iterator.next();
                messageBuilder.append("- Unit #").append(unit.getNumber()).append(": ").append(unit.getModel().getSource().getSummary()).append("\n\n");
            }

            messageBuilder.append("These export units cannot be run and will be ignored.\n\n");
            messageBuilder.append("Do you want to continue?");
            // The three confirmation dialogs in this class share the toggle key
            // "ExportTab::executeDialog"; only button index 0, OK, counts as consent.
            return MessageDialogs.openWithToggle(this.getShell(), "Run export task", messageBuilder.toString(), 4, "ExportTab::executeDialog", new String[]{IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL}, 0, 1) == 0;
        } else {
            return true;
        }
    }

    /**
     * Returns the list text for every unit whose source kind is not saveable, or an empty string
     * when there are none, which callers take as nothing to ask.
     */
    private String unsaveableUnitsMessage() {
        // Units whose source cannot be saved are still saved, but cannot be run until the source is changed.
        List unsaveableUnits = new ArrayList();
        Iterator iterator = this.units.iterator();

        while(iterator.hasNext()) {
            ExportUnitItem unit = (ExportUnitItem)iterator.next();
            if (unit.getModel().getSource().getKind().isNotSaveable()) {
                unsaveableUnits.add(unit);
            }
        }

        if (!unsaveableUnits.isEmpty()) {
            return (String)unsaveableUnits.stream().map((m) -> "- Unit #" + ((ExportUnitItem)m).getNumber() + ": " + ((ExportUnitItem)m).getModel().getSource().getSummary() + "\n\n").collect(Collectors.joining());
        }
        return "";
    }

    private Boolean confirmSaveUnsaveable() {
        String message = this.unsaveableUnitsMessage();
        if (!message.isEmpty()) {
            // The unit list is wrapped in a fixed lead-in and a closing question.
            String finalMessage = "The following export units have export sources that cannot be saved.\n\n" + message + "These export units will be saved, but it will not be possible to run them until you change the source.\n\nDo you want to continue?";
            return MessageDialogs.openWithToggle(this.getShell(), "Save export task", finalMessage, 4, "ExportTab::executeDialog", new String[]{IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL}, 0, 1) == 0;
        } else {
            return true;
        }
    }

    /**
     * Uses the model's own isTargetValid, without the clipboard exemption that
     * isTargetValid(ExportUnitItem) applies in collectRunErrors.
     */
    private Boolean confirmSaveInvalidTargets() {
        List messages = new ArrayList();
        Iterator iterator = this.units.iterator();

        while(iterator.hasNext()) {
            ExportUnitItem unit = (ExportUnitItem)iterator.next();
            if (!unit.getModel().isTargetValid()) {
                messages.add("The target path of export unit #" + unit.getNumber() + " is invalid.");
            }
        }

        if (!messages.isEmpty()) {
            String finalMessage = "The following export units have target that cannot be saved.\n\n" + (String)messages.stream().collect(Collectors.joining("\n")) + "\nThese export units will be saved, but it will not be possible to run them until you change the target.\n\nDo you want to continue?";
            return MessageDialogs.openWithToggle(this.getShell(), "Save export task", finalMessage, 4, "ExportTab::executeDialog", new String[]{IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL}, 0, 1) == 0;
        } else {
            return true;
        }
    }

    public ToolItem getRemoveButton() {
        return this.toolBar.getToolItem(3);
    }

    public ToolItem getEditButton() {
        return this.toolBar.getToolItem(2);
    }

    /**
     * On the overview tab both buttons follow the tree selection; on a unit tab edit is off and
     * remove is on, because removal then targets the open unit.
     */
    final void updateToolItems() {
        if (this.isGeneralTabSelected()) {
            IStructuredSelection selection = this.treeViewer.getStructuredSelection();
            this.getEditButton().setEnabled(!selection.isEmpty());
            this.getRemoveButton().setEnabled(!selection.isEmpty());
        } else {
            this.getEditButton().setEnabled(false);
            this.getRemoveButton().setEnabled(true);
        }

    }

    /**
     * The checks run in order: no units, a lost connection, all units stale, then per-unit
     * problems. The first three each return a single message; an empty result means nothing blocks
     * the run.
     */
    private List collectRunErrors() {
        List errors = new ArrayList();
        if (this.units.isEmpty()) {
            return Collections.singletonList("You need to configure at least one export unit.");
        } else if (this.units.stream().anyMatch((unit) -> {
            // true when the source or the target connection is no longer known
            ConnectionManager manager = ConnectionManager.getInstance();
            ExportSource exportSource = unit.getModel().getSource();
            // Query, reference and unsaveable sources skip the source-connection lookup; for other
            // sources a missing connection fails the unit at once. Example: a collection source
            // whose connection was deleted from the connection manager yields the connection
            // message.
            if (exportSource.getKind().isNotSaveable() || exportSource instanceof FindQuerySource || exportSource instanceof AggregateQuerySource || exportSource instanceof ReferenceSource || manager.findConnection(exportSource.getConnectionId()) != null) {
                ExportTarget targetRef = unit.getModel().getTarget();
                // When the source passes, only a collection target is checked, by its own
                // connection id; file and clipboard targets never fail here.
                return targetRef.isCollection() ? ConnectionManager.getInstance().findConnection(targetRef.getCollection().getConnectionId()) == null : false;
            } else {
                return true;
            }
        })) {
            return Collections.singletonList("One or more connections used by this Export operation is no longer saved in the Connection Manager.");
        } else if (this.units.stream().allMatch(ExportUnitItem::isStale)) {
            return Collections.singletonList("All your export units are stale. You need to configure at least one valid export unit.");
        } else {
            Iterator iterator = this.units.iterator();

            while(iterator.hasNext()) {
                ExportUnitItem unit = (ExportUnitItem)iterator.next();
                if (!unit.getModel().isSourceValid()) {
                    errors.add("The source of export unit #" + unit.getNumber() + " is invalid.");
                }

                // Clipboard targets count as valid here through isTargetValid(ExportUnitItem).
                if (!this.isTargetValid(unit)) {
                    errors.add("The target path of export unit #" + unit.getNumber() + " is invalid.");
                }
            }

            return errors;
        }
    }

    private boolean isTargetValid(ExportUnitItem unit) {
        if (unit.getModel().getTarget() instanceof ClipboardTarget) {
            return true;
        } else {
            return unit.getModel().isTargetValid();
        }
    }

    /**
     * Unlike collectRunErrors, this checks only source connections, and only for sources that are
     * not query, reference or unsaveable; target connections and per-unit validity do not block a
     * save here.
     */
    private List collectSaveErrors() {
        if (this.units.isEmpty()) {
            return Collections.singletonList("You need to configure at least one export unit.");
        } else if (this.units.stream().anyMatch((unit) -> {
            ConnectionManager manager = ConnectionManager.getInstance();
            ExportSource exportSource = unit.getModel().getSource();
            if (!exportSource.getKind().isNotSaveable() && !(exportSource instanceof FindQuerySource) && !(exportSource instanceof AggregateQuerySource) && !(exportSource instanceof ReferenceSource)) {
                return manager.findConnection(exportSource.getConnectionId()) == null;
            } else {
                return false;
            }
        })) {
            return Collections.singletonList("One or more source connections set for this Export operation is no longer saved in the Connection Manager.");
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * The asterisk is appended only when the flag goes from false to true, so repeated edits add a
     * single asterisk; listeners are notified on every call, even while loading.
     */
    private void markDirty() {
        if (!this.unsavedChanges && !this.loading) {
            this.unsavedChanges = true;
            TabContainer item = this.tabItemHolder.getTabItem();
            if (item != null && !item.isDisposed()) {
                item.setText(item.getText() + "*");
            }
        }

        this.notifyChanged();
    }

    /**
     * Syncs the job's units from the current list first, so the task holds every unit, stale ones
     * included, then wraps the result of copy(); regenerateId gives the job a new id before
     * copying.
     */
    private ExportTask buildTask(String newName, boolean regenerateId) {
        this.exportJob.setUnits(this.getUnitExports());
        if (regenerateId) {
            this.exportJob.regenerateId();
        }

        return ExportTask.of(newName, this.exportJob.copy());
    }

    private boolean isGeneralTabSelected() {
        return this.tabFolder.indexOf(this.tabFolder.getSelection()) == 0;
    }

    /**
     * Collects the models in list order for buildTask.
     */
    private List getUnitExports() {
        List exports = new ArrayList();
        Iterator iterator = this.units.iterator();

        while(iterator.hasNext()) {
            ExportUnitItem unit = (ExportUnitItem)iterator.next();
            exports.add(unit.getModel());
        }

        return exports;
    }

    /**
     * Sets loading so each addUnit refresh and each opened tab does not mark the tab dirty on its
     * own; callers call markDirty once afterwards. The loop's update clause adds each source and
     * opens its tab, so the last added unit's tab ends up selected. Example: dropping three
     * collections onto a task with two units creates units #3, #4 and #5.
     */
    public void addUnits(List exportSources, ExportSelection context) {
        this.loading = true;

        ExportSource exportSource;
        for(Iterator iterator = exportSources.iterator(); iterator.hasNext(); this.openUnitTab(this.addUnit(exportSource, context))) {
            exportSource = (ExportSource)iterator.next();
        }

        this.loading = false;
    }

    public ExportUnitItem addUnit(ExportSource exportSource, ExportSelection context) {
        ExportUnit model = ExportUnitFactory.createUnit(exportSource, context);
        // Numbers are 1-based and follow the list size, so they stay contiguous only because
        // removeUnits renumbers after each removal.
        ExportUnitItem unit = new ExportUnitItem(this.units.size() + 1, model);
        this.units.add(unit);
        this.refreshUnits();
        return unit;
    }

    /**
     * Checks the units held by exportJob, not the tab's item list, so it must run after the job's
     * units were set, as loadTask and restoreState do.
     */
    private void checkIncrementalFeature() {
        List incrementalUnits = new ArrayList();
        Iterator iterator = this.exportJob.getUnits().iterator();

        while(iterator.hasNext()) {
            ExportUnit unit = (ExportUnit)iterator.next();
            if (unit.isActive()) {
                incrementalUnits.add(unit);
            }
        }

        if (!LicenseChecker.hasFeature(LicenseFeature.PYLO) && !incrementalUnits.isEmpty()) {
            LicenseLinks links = LicenseLinks.ultimateFeatureBuy.withUtmSource("dialog").withUtmMedium("dialog").withUtmContent(LicenseFeature.PYLO.name().toLowerCase());
            // For this license type the dialog shows plain text instead of a purchase link.
            if (LicenseChecker.getLicense() instanceof License) {
                links = null;
            }

            Iterator unitIterator = incrementalUnits.iterator();

            while(unitIterator.hasNext()) {
                ExportUnit unit = (ExportUnit)unitIterator.next();
                // Active flags are cleared on the models before the dialog is shown.
                unit.setActive(false);
            }

            final String upgradeText = "upgrade to a Studio 3T " + TextUtils2.join(LicenseFeature.PYLO.getEnablingEditions(), Edition::displayString) + " license";
            FeatureDialogs.showFeatureUnavailable(this.getShell(), LicenseFeature.PYLO.getFeature(), "Incremental execution is an Ultimate-only feature and was automatically disabled.\n\nIf you wish to use this feature, please " + (links == null ? upgradeText : links.toHtmlLink(upgradeText)) + ".", LicenseFeature.PYLO);
            // Open unit tabs get the job again so they show the changed flags; markDirty then
            // records the change, since loading is already false by now.
            unitIterator = this.units.iterator();

            while(unitIterator.hasNext()) {
                ExportUnitItem unit = (ExportUnitItem)unitIterator.next();
                CTabItem exportUnitTab = unit.getTabItem();
                if (!UiUtils.isDisposed(exportUnitTab)) {
                    ((ExportUnitTab)exportUnitTab.getControl()).setJob(this.exportJob);
                }
            }

            this.markDirty();
        }

    }

    /**
     * Units from the task are appended after any units already in the list and numbered from the
     * current size; unsavedChanges is cleared after refreshUnits, so the load ends clean.
     */
    public void loadTask(ExportTask config) {
        this.loading = true;
        TabContainer item = this.tabItemHolder.getTabItem();
        if (item != null && !item.isDisposed()) {
            item.setText(config.getName());
        }

        // The tab keeps the result of copy() rather than the task's own job object.
        this.exportJob = config.getJob().copy();
        Iterator iterator = this.exportJob.getUnits().iterator();

        while(iterator.hasNext()) {
            ExportUnit joined = (ExportUnit)iterator.next();
            ExportUnitItem unit = new ExportUnitItem(this.units.size() + 1, joined);
            this.units.add(unit);
        }

        this.refreshUnits();
        this.task.setTaskName(config.getName());
        this.unsavedChanges = false;
        this.loading = false;
        // Deferred so that any license dialog runs after loadTask has returned.
        UiUtils.asyncExec(this::checkIncrementalFeature);
    }

    /**
     * Creates the unit's sub-tab only once; later calls just select it. The sub-tab gets callbacks
     * for refresh, dirty marking, clipboard checks, the live options, its current number and
     * closing, so renumbering in removeUnits reaches it through unit::getNumber.
     */
    private void openUnitTab(ExportUnitItem unit) {
        if (unit.getTabItem() == null) {
            ExportUnitTab exportUnitTab = ExportUnitTab.create(this.tabFolder, unit.getModel(), this::refreshUnits, this::markDirty, this::checkClipboardTarget, this.exportJob::getOptions, unit::getNumber, this::closeUnitTab);
            AtomicBoolean firstPaint = new AtomicBoolean(true);
            // A listener is added on the whole folder for each created tab; it lays out the tab on
            // every folder paint and calls onFirstPaint only on the first one.
            this.tabFolder.addPaintListener((e) -> {
                if (!UiUtils.isDisposed(exportUnitTab)) {
                    exportUnitTab.layout(true, true);
                    if (firstPaint.get()) {
                        exportUnitTab.onFirstPaint();
                    }
                }

                firstPaint.set(false);
            });
            String title = this.unitTitle(unit.getNumber(), unit.getModel().getFormat());
            CTabItem item = this.tabFolder.addTab(title, exportUnitTab, true);
            this.tabFolder.setSelection(item);
            unit.setTabItem(item);
            // Clearing the reference on disposal lets a later edit build a new tab; notification
            // is skipped while the application is closing.
            item.addDisposeListener((e) -> {
                unit.setTabItem((CTabItem)null);
                if (!AppContext.getInstance().isClosing()) {
                this.notifyChanged();
                }

            });
            exportUnitTab.setJob(this.exportJob);
            exportUnitTab.initialize();
           this.notifyChanged();
        }

        this.tabFolder.setSelection(this.tabFolder.indexOf(unit.getTabItem()));
        // Matches the rule updateToolItems applies when a unit tab is selected.
        this.getEditButton().setEnabled(false);
        this.getRemoveButton().setEnabled(true);
    }

    private String unitTitle(int unitNumber, ExportFormat format) {
        // Example: unit 2 with a format whose description title is "JSON" gets the title "Export
        // unit #2 - JSON".
        return "Export unit #" + unitNumber + " - " + format.getDescriptionTitle();
    }

    private Composite createTabContent(CTabFolder tabFolder) {
        Composite container = new Composite(tabFolder, SWT.NONE);
        container.setLayout(GridLayoutBuilder.create().extendedMargins(8, 8, 8, 0).margins(0, 0).spacing(0, 8).build());
        container.setLayoutData(LayoutDataBuilder.createPlain().grab(true, true).build());
        this.createHeader(container);
        return container;
    }

    private void createHeader(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        composite.setLayoutData(LayoutDataBuilder.createPlain().grab(true, true).build());
        Label title = new Label(composite, 1);
        title.setText("Export units");
        title.setFont(JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont"));
        Label description = new Label(composite, 1);
        description.setText("Add, edit units by using the toolbar, or drag and drop new units from the connection tree.");
        this.createUnitTree(composite);
    }

    private void createUnitTree(Composite parent) {
        // The drop target is attached to this outer area, so drops anywhere around the tree are
        // accepted.
        OwnedComposite dropArea = new OwnedComposite(this, parent, SWT.NONE);
        dropArea.setBackground(Theme.getColor("primary-background", parent.getBackground()));
        dropArea.setForeground(Theme.getColor("text", parent.getForeground()));
        dropArea.setLayout(GridLayoutBuilder.create().margins(3, 3).build());
        dropArea.setLayoutData(LayoutDataBuilder.create().grab(true, true).align(SWT.FILL, SWT.FILL).build());
        Composite composite = new Composite(dropArea, SWT.NONE);
        this.treeViewer = new TreeViewer(WidgetFactory.TREE.create(composite));
        TreeViewerColumn expandCollapseColumn = new TreeViewerColumn(this.treeViewer, 16384);
        expandCollapseColumn.setLabelProvider(new ExportLabelProvider(this));
        expandCollapseColumn.getColumn().setWidth(20);
        TreeViewerColumn unitNumberColumn = new TreeViewerColumn(this.treeViewer, 16384);
        unitNumberColumn.setLabelProvider(new UnitNumberLabelProvider());
        unitNumberColumn.getColumn().setText("Unit #");
        unitNumberColumn.getColumn().setWidth(40);
        ColumnViewerToolTipSupport.enableFor(unitNumberColumn.getViewer());
        TreeViewerColumn sourceColumn = new TreeViewerColumn(this.treeViewer, 16384);
        sourceColumn.setLabelProvider(new SourceLabelProvider());
        sourceColumn.getColumn().setText("Source");
        sourceColumn.getColumn().setWidth(250);
        ColumnViewerToolTipSupport.enableFor(sourceColumn.getViewer());
        TreeViewerColumn sourceTypeColumn = new TreeViewerColumn(this.treeViewer, 16384);
        sourceTypeColumn.setLabelProvider(new SourceTypeLabelProvider());
        sourceTypeColumn.getColumn().setText("Source type");
        sourceTypeColumn.getColumn().setWidth(250);
        ColumnViewerToolTipSupport.enableFor(sourceTypeColumn.getViewer());
        TreeViewerColumn targetColumn = new TreeViewerColumn(this.treeViewer, 16384);
        targetColumn.setLabelProvider(new TargetLabelProvider());
        targetColumn.getColumn().setText("Target");
        targetColumn.getColumn().setWidth(250);
        TreeViewerColumn formatColumn = new TreeViewerColumn(this.treeViewer, 16384);
        formatColumn.setLabelProvider(new FormatLabelProvider());
        formatColumn.getColumn().setText("Format");
        formatColumn.getColumn().setWidth(250);
        // The weights sum to 100, and the second ColumnWeightData value is the column's minimum
        // width, so source and target share 72 percent of the width but never shrink below 400
        // pixels each.
        TreeColumnLayout layout = new TreeColumnLayout();
        layout.setColumnData(expandCollapseColumn.getColumn(), new ColumnWeightData(1, 20));
        layout.setColumnData(unitNumberColumn.getColumn(), new ColumnWeightData(3, 40));
        layout.setColumnData(sourceColumn.getColumn(), new ColumnWeightData(36, 400));
        layout.setColumnData(sourceTypeColumn.getColumn(), new ColumnWeightData(12, 200));
        layout.setColumnData(targetColumn.getColumn(), new ColumnWeightData(36, 400));
        layout.setColumnData(formatColumn.getColumn(), new ColumnWeightData(12, 200));
        composite.setLayout(layout);
        composite.setLayoutData(LayoutDataBuilder.create().grab(true, true).align(SWT.FILL, SWT.FILL).build());
        // Uses the same rule that updateToolItems applies on the overview tab: both buttons are on
        // exactly when the tree has a selection.
        this.treeViewer.addSelectionChangedListener((event) -> {
            boolean selectionEmpty = event.getStructuredSelection().isEmpty();
            this.getEditButton().setEnabled(!selectionEmpty);
            this.getRemoveButton().setEnabled(!selectionEmpty);
        });
        this.treeViewer.setContentProvider(new ExportContentProvider(this));
        this.treeViewer.getTree().addMouseListener(new TreeMouseListener(this));
        MenuBuilder menuBuilder = new MenuBuilder();
        // The remove shortcut on the tree uses the same confirmed removal as the toolbar.
        menuBuilder.forAction(ActionIds.GENERAL_REMOVE_ITEM).execute(this::removeSelectedUnits);
        ShortcutRegistry.register(this.treeViewer.getTree(), menuBuilder);
        Menu treeMenu = new Menu(this.treeViewer.getTree());
        this.treeViewer.getTree().setMenu(treeMenu);
        treeMenu.addMenuListener(new TreeMenuListener(this, treeMenu));
        // The viewer reads the live units list, so every change to the list must be followed by a
        // refresh, which refreshUnits provides.
        this.treeViewer.setInput(this.units);
        this.treeViewer.refresh();
        DropTarget target = new DropTarget(dropArea, 19);
        target.setTransfer(new Transfer[]{TextTransfer.getInstance()});
        target.addDropListener(new ListDropListener<Object>(dropArea, (selectedItems) -> {
            if (!selectedItems.isEmpty()) {
                // A drop whose first node has no connection is ignored without any message.
                TreeNode firstItem = (TreeNode)selectedItems.get(0);
                if (firstItem.getConnection() == null) {
                    return;
                }

                // Valid sources before the first unusable node are still offered for export
                List selectedExportSources = new ArrayList();
                String cantImportExportMessage = null;
                Iterator iterator = selectedItems.iterator();

                // Nodes are converted in order, and the first node without an export source stops
                // the loop; the error text is chosen by testing the first dropped node's kind.
                while(iterator.hasNext()) {
                    TreeNode item = (TreeNode)iterator.next();
                    ExportSource exportSource = ExportSources.fromNode(item);
                    if (exportSource != null) {
                        selectedExportSources.add(exportSource);
                    } else {
                        if (ExportSources.isIndex(firstItem)) {
                            cantImportExportMessage = "Indexes can not be selected as an export source.";
                        } else if (ExportSources.isPlaceholder(firstItem)) {
                            cantImportExportMessage = "Placeholders can not be selected as an export source.";
                        } else if (ExportSources.isFunction(firstItem)) {
                            cantImportExportMessage = "Functions can not be selected as an export source.";
                        } else if (ExportSources.isUser(firstItem)) {
                            cantImportExportMessage = "Users can not be selected as an export source.";
                        } else if (ExportSources.isRole(firstItem)) {
                            cantImportExportMessage = "Roles can not be selected as an export source.";
                        } else if (ExportSources.isSystemCollection(firstItem)) {
                            cantImportExportMessage = "System collections can not be selected as an export source.";
                        }

                        break;
                    }
                }

                // When at least one source was converted, the wizard opens and any error text is
                // dropped.
                if (!selectedExportSources.isEmpty()) {
                    ExportWizardState model = new ExportWizardState(selectedExportSources);
                    ExportWizard dialog = new ExportWizard(this.getShell(), model);
                    if (dialog.open() == 0) {
                        this.addUnits(selectedExportSources, model.getFormat());
                        this.markDirty();
                    }
                    return;
                }

                // The text stays null for unusable kinds outside the tested list, so no dialog is
                // shown for them.
                if (cantImportExportMessage != null) {
                    MessageDialogs.showError(this.getShell(), "Invalid export source", cantImportExportMessage);
                }
            }

        }));
    }

    /**
     * Child ExportLine rows map to their parent unit, so a unit can appear twice when both its row
     * and one of its lines are selected.
     */
    private List getSelectedUnits() {
        IStructuredSelection selection = this.treeViewer.getStructuredSelection();
        List units = new ArrayList();
        Iterator selectedNodes = selection.iterator();

        while(selectedNodes.hasNext()) {
            Object node = selectedNodes.next();
            if (node instanceof ExportUnitItem) {
                units.add((ExportUnitItem)node);
            } else if (node instanceof ExportLine) {
                units.add(((ExportLine)node).getUnit());
            }
        }

        return units;
    }

    /**
     * Opens or focuses a tab for each selected unit; the last one processed stays selected.
     */
    final void editSelectedUnits() {
        Iterator iterator = this.getSelectedUnits().iterator();

        while(iterator.hasNext()) {
            ExportUnitItem unit = (ExportUnitItem)iterator.next();
            this.openUnitTab(unit);
        }

    }

    /**
     * Disposing a tab fires the dispose listener from openUnitTab, which clears the unit's tab
     * reference. The remaining units are then renumbered from 1 and the titles of open tabs are
     * rewritten. Example: removing #2 from units 1 to 3 turns unit 3 into #2 and retitles its tab.
     */
    private void removeUnits(List selectedUnits) {
        Iterator iterator = selectedUnits.iterator();

        while(iterator.hasNext()) {
            ExportUnitItem unit = (ExportUnitItem)iterator.next();
            this.units.remove(unit);
            if (unit.getTabItem() != null) {
                unit.getTabItem().dispose();
            }
        }

        for(int i = 0; i < this.units.size(); ++i) {
            ExportUnitItem unit = this.units.get(i);
            unit.setNumber(i + 1);
            if (unit.getTabItem() != null) {
                unit.getTabItem().setText(this.unitTitle(unit.getNumber(), unit.getModel().getFormat()));
            }
        }

        this.refreshUnits();
        this.markDirty();
    }

    private void confirmRemoveUnits(List selectedUnits) {
        if (MessageDialogs.confirm(this.getShell(), "Delete export units", "This action will permanently delete the selected export units.\n\nAre you sure you want to proceed?")) {
            this.removeUnits(selectedUnits);
        }

    }

    /**
     * Finds the unit whose tab is the selected folder item; if none matches, as on the overview
     * tab, nothing happens.
     */
    private void removeCurrentUnit() {
        ExportUnitItem unit = null;
        Iterator iterator = this.units.iterator();

        while(iterator.hasNext()) {
            ExportUnitItem u = (ExportUnitItem)iterator.next();
            CTabItem tab = u.getTabItem();
            if (tab != null && tab.equals(this.tabFolder.getSelection())) {
                unit = u;
                break;
            }
        }

        if (unit != null) {
            this.confirmRemoveUnits(Collections.singletonList(unit));
        }

    }

    final void removeSelectedUnits() {
        this.confirmRemoveUnits(this.getSelectedUnits());
    }

    /**
     * Every tree refresh is also treated as an edit, subject to the loading guard.
     */
    private void refreshUnits() {
        this.treeViewer.refresh();
        this.markDirty();
    }

    // Only one unit may target the clipboard; the other clipboard unit is moved back to a file target
    private boolean checkClipboardTarget(ExportUnit model) {
        // Returns false only when the user cancels. The model being switched to the clipboard is
        // excluded by equals, and the loop stops at the first other clipboard unit it finds.
        Iterator iterator = this.units.iterator();

        while(iterator.hasNext()) {
            ExportUnitItem unit = (ExportUnitItem)iterator.next();
            ExportUnit saved = unit.getModel();
            if (saved.getTarget() instanceof ClipboardTarget && !saved.equals(model)) {
                MessageDialog dialog = new ChoiceDialogHost(this, this.getShell(), "", null, "Export unit #" + unit.getNumber() + " is already set to export data to the system clipboard.\n\nOnly one unit at a time may have the clipboard as the export target; would you like to change the current unit's target to the clipboard? Export unit #" + unit.getNumber() + " export target will be changed to file.", 4, new String[]{"Change to Clipboard", "Cancel"}, 0);
                if (dialog.open() != 0) {
                    return false;
                }

                // The displaced unit gets a file target under the default folder and placeholder,
                // built straight from the resolved string without the segment splitting used in
                // the options dialog.
                String exportPath = ExportPaths.resolveTarget(this.exportJob.getOptions().getDefaultPath(), saved, this.exportJob.getOptions().invalidCharReplacement, this.exportJob.getOptions().getDefaultFilePlaceholder());
                saved.setTarget(FileTarget.of(Paths.get(exportPath)));
                if (unit.getTabItem() != null) {
                    ((ExportUnitTab)unit.getTabItem().getControl()).updateTarget(saved);
                }

                return true;
            }
        }

        return true;
    }

    @Override
    public void resetJob() {
        this.markDirty();
    }

    @Override
    public boolean canClose() {
        // If the dialog is not accepted, closing still goes ahead when unsavedChanges has been
        // cleared meanwhile, as the onSaved callback does.
        if (this.unsavedChanges) {
            UiUtils.bringToFront(this);
            CloseConfirmDialog dialog = new CloseConfirmDialog(this.getShell(), this.task);
            if (dialog.open() == 0) {
                return true;
            } else {
                return !this.unsavedChanges;
            }
        } else {
            return true;
        }
    }

    @Override
    public boolean close(boolean force) {
        // force skips the unsaved-changes check; the tab item is disposed only when closing goes
        // ahead.
        boolean canClose = force || this.canClose();
        if (canClose) {
            this.tabItemHolder.dispose();
        }

        return canClose;
    }

    private void closeUnitTab(ExportUnitTab tab) {
        if (!tab.isDisposed()) {
            TabArea stack = TabArea.of(this.getShell());
            stack.activate(this);
            this.tabFolder.closeTab(tab);
        }

    }

    /**
     * Writes one entry per unit holding its model map, its number, and whether its tab is open and
     * selected; restoreState reads the same fields back.
     */
    public void writeUnits(ExportState state) {
        List units = new ArrayList();
        Iterator iterator = this.units.iterator();

        while(iterator.hasNext()) {
            ExportUnitItem unit = (ExportUnitItem)iterator.next();
            ExportUnit model = unit.getModel();
            units.add((new UnitState(model.toMap(), unit.getNumber(), unit.getTabItem() != null, this.tabFolder.getSelection().equals(unit.getTabItem()))).toMap());
        }

        state.put("units", units);
    }

    /**
     * The keys written here are the ones the state constructor reads; taskName is left out for an
     * unnamed task.
     */
    public ExportState buildState() {
        ExportState state = new ExportState();
        this.saveBaseState(state);
        if (this.task.getTaskName() != null) {
            state.put("taskName", this.task.getTaskName());
        }

        state.put("exportJobId", this.exportJob.getId());
        state.put("globalExportOptions", this.exportJob.getOptions().toMap());
        this.writeUnits(state);
        state.put("unsavedChanges", this.unsavedChanges);
        return state;
    }

    private void restoreState(ExportState state) {
        // Stale units are kept in the list but get no tab and cannot become the active unit; other
        // units reopen their saved tabs.
        List unitStates = (List)state.get("units");
        ExportUnitItem activeUnit = null;
        List failedUnits = new ArrayList();
        List restoredUnitModels = new ArrayList();
        Iterator iterator = unitStates.iterator();

        while(iterator.hasNext()) {
            Object o = iterator.next();
            UnitState unitState = UnitState.fromMap((Map)o);
            ExportUnit unitModel = ExportUnit.fromMap(unitState.unitData);
            restoredUnitModels.add(unitModel);
            ExportUnitItem item = new ExportUnitItem(unitState.unitNumber, unitModel);
            this.units.add(item);
            if (item.isStale()) {
                failedUnits.add(item);
            } else {
                if (unitState.tabOpen) {
                    this.openUnitTab(item);
                }

                if (unitState.tabSelected) {
                    activeUnit = item;
                }
            }

            // Refreshes after each unit; markDirty stays silent because the state constructor
            // holds loading set.
            this.refreshUnits();
        }

        // Any failed unit selects the overview tab; otherwise the saved selection is restored if
        // its tab reopened, and the overview tab is the fallback.
        if (!failedUnits.isEmpty()) {
            this.tabFolder.setSelection(0);
        } else if (activeUnit != null && activeUnit.getTabItem() != null) {
            this.tabFolder.setSelection(activeUnit.getTabItem());
        } else {
            this.tabFolder.setSelection(0);
        }

        // The job holds all restored models, stale ones included.
        this.exportJob.setUnits(restoredUnitModels);
        // Deferred to the UI queue: first the license check, then a dialog listing units that
        // could not be restored. Button 0 removes them through removeUnits, which renumbers the
        // rest and marks the tab dirty.
        this.runOnUi(() -> {
            this.checkIncrementalFeature();
            if (!failedUnits.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                Iterator failedIterator = failedUnits.iterator();

                while(failedIterator.hasNext()) {
                    ExportUnitItem failed = (ExportUnitItem)failedIterator.next();
                    sb.append("- Export unit #" + failed.getNumber() + " (" + failed.getModel().getSource().getDisplayName() + ")\n");
                }

                if (MessageDialogs.openCustom(Display.getCurrent().getActiveShell(), "Export units restore failed", (parent) -> {
                    Composite body = new Composite(parent, SWT.NONE);
                    body.setLayout(GridLayoutBuilder.createDefault().build());
                    (new Label(body, SWT.WRAP)).setText("The following exports units could not be restored and have been automatically disabled:");
                    Text text = new Text(body, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.WRAP);
                    text.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).hint(SWT.DEFAULT, 100).build());
                    text.setText(sb.toString());
                    (new Label(body, SWT.WRAP)).setText("Disabled units cannot be run.");
                    return body;
                }, 1, new String[]{"Remove disabled units", "Close"}, 0) == 0) {
                    this.removeUnits(failedUnits);
                }
            }

        });
    }

    @Override
    public StateHolder getState() {
        return this.buildState();
    }

}
