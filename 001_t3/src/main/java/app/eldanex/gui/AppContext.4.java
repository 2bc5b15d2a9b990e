package app.eldanex.gui;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Callable;
import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.mongodb.app.AppService;
import t3.utils.BackgroundThread;
import t3.utils.events.ShellListener;
import t3.utils.export.TaskTypeDialog;
import t3.utils.export.ui.wizard.ExportSettings;
import t3.utils.export.ui.wizard.ExportWizard;
import t3.utils.ui.UiUtils;

/**
 * Shell listener that keeps one AppWindowHolder per Shell in itemsByKey and switches each holder's
 * toolbar groups as shell events arrive. It also handles save and close prompts for scripts and
 * opens the import, migration, view and aggregation editors.
 */
public final class AppContext implements ShellListener {

    final Shell mainShell;
    private AppWindowHolder currentToolbarState;
    AppService appService;
    protected HashMap itemsByKey = new HashMap<>();
    ToolItem connectItem;
    private ToolItem collectionItem;
    private ToolItem aggregateItem;
    private ToolItem closeItem;
    private ToolItem copyItem;
    private ToolItem pasteItem;
    private ToolItem importItem;
    private ToolItem exportItem;
    ToolItem closeItem2;
    private ToolItem findItem;
    private ToolItem redoItem;
    private ToolItem copyItem2;
    private ToolItem compareItem;
    t3.utils.ui.tabs.TabFolderView tabFolder;
    private WindowState navigator = null;

    /**
     * Does nothing for a null document, an empty document or an active tab that is not a script.
     * Otherwise it always asks for a new file and saves in the background.
     */
    public void saveActiveScriptAs(t3.utils.ui.tabs.EditorDocument document) {
        if (document == null)
            return;
        t3.utils.ui.tabs.TabContainer tab = document.getActiveTab();
        if (tab != null) {
            t3.utils.ui.tabs.TabContent content = tab.getContent();
            if ((content instanceof t3.utils.ScriptControl))
                saveScriptToNewFile((t3.utils.ScriptControl) content);
        }
    }

    /**
     * Returns true when the tab may close. A clean script closes without asking. Cancel (null)
     * keeps it open, No discards the changes, and Yes saves synchronously so the tab only closes
     * if the write succeeded.
     */
    public boolean canCloseScript(t3.utils.ScriptControl script) {
        if (!script.isDirty())
            return true;
        Boolean answer = promptUnsavedChanges(script);
        if (answer == null)
            return false;
        if (!answer.booleanValue())
            return true;
        return saveScript(script, false, false);
    }

    public void saveScriptAsync(t3.utils.ScriptControl script) {
        saveScript(script, false, true);
    }

    /**
     * Returns false, without asking for a file, when the script cannot be saved. With async set it
     * returns true as soon as the thread starts, so the result only reports a completed write for
     * synchronous calls.
     */
    public boolean saveScript(t3.utils.ScriptControl script, boolean saveAs, boolean async) {
        String currentPath = script.getFilePath();
        if (!script.canSave())
            return false;
        String path;
        // The current file is reused unless a new location is requested or the script has none yet.
        if ((currentPath == null) || (!script.isFileBacked()) || (saveAs)) {
            // A null file means the chooser was cancelled, and nothing is written.
            File file = chooseSaveFile(script);
            if (file == null)
                return false;
            path = file.getPath();
        } else {
            path = currentPath;
        }
        String content;
        try {
            // Serialization runs on the calling thread before any background work starts. The task
            // therefore writes a snapshot of the content even if the script is edited while the
            // save runs.
            content = script.serialize();
        } catch (Exception e) {
            script.showError("Failed to serialize script", e);
            return false;
        }
        Callable saveTask = () -> {
            // A null serialization counts as a failed save and leaves the path, file-backed and
            // dirty flags unchanged.
            if (content == null)
                return Boolean.valueOf(false);
            if (script.writeToFile(path, content)) {
                // Path, file-backed and clean state are updated only after a successful write. A
                // failed write leaves the script dirty, so a later close still prompts.
                script.setFilePath(path);
                script.setFileBacked(true);
                script.setDirty(false);
                return Boolean.valueOf(true);
            }
            return Boolean.valueOf(false);
        };
        if (async) {
            // Errors on the background thread surface only through showError. The caller has
            // already received true.
            new BackgroundThread(() -> {
                try {
                    saveTask.call();
                } catch (Exception e) {
                    script.showError("Failed to save script", e);
                }

            }, "Eldanex::saveScript").start();
            return true;
        }
        try {
            // The synchronous path reports a thrown exception as false after showing it.
            return ((Boolean) saveTask.call()).booleanValue();
        } catch (Exception e) {
            script.showError("Failed to save script", e);
        }
        return false;
    }

    public void saveScriptToNewFile(t3.utils.ScriptControl script) {
        saveScript(script, true, true);
    }

    /**
     * Returns the Yes/No/Cancel answer, with null for Cancel. A script that is not a Control, or
     * has no tab item, gets true without a dialog. canCloseScript then goes straight to saving it.
     */
    public Boolean promptUnsavedChanges(t3.utils.ScriptControl script) {
        if ((script instanceof Control)) {
            Control control = (Control) script;
            CTabItem tabItem = UiUtils.findTabItem(control);
            if (tabItem == null)
                return Boolean.valueOf(true);
            // The tab is brought to the front before the dialog so the user can see which script
            // the question refers to.
            UiUtils.selectTabItem(control);
            String title = tabItem.getText();
            String subject = t3.utils.TextUtils2.isBlank(title) ? "Current script" : new StringBuilder().append("Script '").append(title).append("'").toString();
            StringBuilder message = new StringBuilder();
            message.append(subject).append(" contains unsaved changes.\n\n");
            message.append("Would you like to save the changes now?\n\n");
            message.append("(Use ");
            if (t3.utils.Platform.isWindows()) {
                message.append("Control+Shift+F4");
            } else if (t3.utils.Platform.isMac()) {
                message.append("\u2318+Shift+W");
            } else {
                message.append("Control+Shift+W");
            }
            message.append(" to close a tab without being prompted to save.)");
            // On macOS focus is moved back to the script control before the modal dialog opens.
            if (t3.utils.Platform.isMac())
                control.setFocus();
            return t3.utils.gui.dialogs.MessageDialogs.askYesNoCancel(script.getShell(), script.getScriptType().getName(), message.toString());
        }
        return Boolean.valueOf(true);
    }

    /**
     * Each flag in the builder drives one toolbar group on the holder, and a null holder is
     * ignored by every group setter. Import is the exception: it is enabled if any of flag7,
     * flag3, flag4 or flag2 is set. An empty builder therefore disables every group listed here.
     */
    public void updateToolbarState(AppWindowHolder holder, OptionsBuilder options) {
        setSaveGroupEnabled(holder, options.flag1);
        setEditGroupEnabled(holder, options.flag2);
        setFindGroupEnabled(holder, options.flag3);
        setCopyGroupEnabled(holder, options.flag5);
        setExportGroupEnabled(holder, options.flag6);
        setImportGroupEnabled(holder, (options.flag7) || (options.flag3) || (options.flag4) || (options.flag2));
        setHistoryGroupEnabled(holder, options.flag8);
        setViewGroupEnabled(holder, options.flag9);
        setDataGroupEnabled(holder, options.flag10);
    }

    private void setSaveGroupEnabled(AppWindowHolder holder, boolean enabled) {
        if (holder == null)
            return;
        UiUtils.setEnabled(holder.saveItem, enabled);
    }

    private void setEditGroupEnabled(AppWindowHolder holder, boolean enabled) {
        if (holder == null)
            return;
        UiUtils.setEnabled(holder.editItem, enabled);
    }

    private void setFindGroupEnabled(AppWindowHolder holder, boolean enabled) {
        if (holder == null)
            return;
        UiUtils.setEnabled(holder.findItem, enabled);
    }

    private void setRunGroupEnabled(AppWindowHolder holder, boolean enabled) {
        if (holder == null)
            return;
        UiUtils.setEnabled(holder.runItem, enabled);
    }

    private void setStopGroupEnabled(AppWindowHolder holder, boolean enabled) {
        if (holder == null)
            return;
        UiUtils.setEnabled(holder.stopItem, enabled);
    }

    private void setCopyGroupEnabled(AppWindowHolder holder, boolean enabled) {
        if (holder == null)
            return;
        UiUtils.setEnabled(holder.copyItem, enabled);
    }

    public void setExportGroupEnabled(AppWindowHolder holder, boolean enabled) {
        if (holder == null)
            return;
        UiUtils.setEnabled(holder.exportItem, enabled);
    }

    private void setImportGroupEnabled(AppWindowHolder holder, boolean enabled) {
        if (holder == null)
            return;
        UiUtils.setEnabled(holder.importItem, enabled);
    }

    private void setViewGroupEnabled(AppWindowHolder holder, boolean enabled) {
        if (holder == null)
            return;
        UiUtils.setEnabled(holder.treeViewItem, enabled);
        UiUtils.setEnabled(holder.tableViewItem, enabled);
        UiUtils.setEnabled(holder.jsonViewItem, enabled);
    }

    private void setDataGroupEnabled(AppWindowHolder holder, boolean enabled) {
        if (holder == null)
            return;
        UiUtils.setEnabled(holder.addDocumentItem, enabled);
        UiUtils.setEnabled(holder.editDocumentItem, enabled);
        UiUtils.setEnabled(holder.deleteDocumentItem, enabled);
    }

    private void setHistoryGroupEnabled(AppWindowHolder holder, boolean enabled) {
        if (holder == null)
            return;
        UiUtils.setEnabled(holder.historyItem, enabled);
    }

    /**
     * Returns null for a disposed shell or one with no registered holder. Callers pass that null
     * on, and the group setters then do nothing.
     */
    public AppWindowHolder stateFor(Shell shell) {
        if (UiUtils.isDisposed(shell))
            return null;
        return (AppWindowHolder) itemsByKey.get(shell);
    }

    /**
     * The service is released before the scripts are refreshed, so the refresh sees the released
     * state.
     */
    private void releaseResources() {
        if (appService != null)
            appService.release();
        refreshAllScripts();
    }

    /**
     * Priority order: a focused navigator exports its selection, then an active DocsView runs its
     * own export, and only otherwise is the wizard shown.
     */
    public void runExportWizard() {
        t3.utils.ui.tabs.TabContent content = tabFolder.getActiveContent();
        if (navigator.isFocused()) {
            navigator.exportSelection();
        } else if ((content instanceof t3.utils.docsview.DocsView)) {
            ((t3.utils.docsview.DocsView) content).runExport();
        } else {
            ExportSettings settings = new ExportSettings();
            ExportWizard wizard = new ExportWizard(getShell(), settings);
            int result = wizard.open();
            // Any result other than 0 leaves the wizard without starting an export.
            if (result != 0)
                return;
            openExport(settings.getSource(), settings.getFormat(), "T3WizardDialog");
        }
    }

    /**
     * Resolves a connection, database and collection, then opens the editor for the task type.
     * Returns false when a task with the same description is already running on the active
     * connection tab, or when an opener reports failure. The import cases do not report a result
     * and always yield true.
     */
    public boolean runAction(t3.tasks.schedule.TaskType taskType) {
        EditorTab editorTab = findEditorTab(tabFolder);
        t3.utils.ConnectionTarget target = null;
        // Targets come from the navigator unless a connection tab is the active editor.
        if (navigator.isFocused()) {
            target = navigator.getSelectedTarget();
        } else if ((editorTab == null) || (!editorTab.getClass().equals(ConnectionTab.class))) {
            target = navigator.getSelectedTarget();
        } else {
            if (editorTab.isTaskRunning(taskType.getDescription())) {
                return false;
            }
            t3.utils.connman.Connection tabConnection = editorTab.getConnection();
            String tabDatabase = editorTab.getDatabaseName();
            String tabCollection = editorTab.getCollectionName();
            target = new t3.utils.ConnectionTarget(tabConnection, tabDatabase, tabCollection);
        }
        // The navigator selection is read even when the target came from a tab. RESCHEMA,
        // DATA_MASKING and MIGRATION_TO_SQL consult it regardless of where the target came from.
        Pair selection = navigator.getSelectedCollections();
        t3.utils.connman.Connection connection = target == null ? null : (t3.utils.connman.Connection) target.connection;
        UUID connectionId = connection == null ? null : connection.getConnectionId();
        // With no target, the database and collection become empty strings rather than null, while
        // the connection and its id stay null.
        String database = target == null ? "" : (String) target.database;
        String collection = target == null ? "" : (String) target.collection;
        boolean result = true;
        switch (taskType) {
            case JSON_IMPORT:
                openJsonImport(connection, database, collection);
                break;
            case CSV_IMPORT:
                openCsvImport(connection, database, collection);
                break;
            case COLLECTION_IMPORT:
                openCollectionImport(connection, database, collection);
                break;
            case SQL_IMPORT:
                result = openSqlImport(connection, database, collection);
                break;
            case MIGRATION_FROM_SQL:
                result = openMigrationFromSql(connectionId, database);
                break;
            case MIGRATION_TO_SQL: {
                t3.utils.connman.Connection sourceConnection = null;
                // With no navigator selection the migration receives an empty collection list and
                // a null source connection.
                List collections = Collections.emptyList();
                if (selection != null) {
                    sourceConnection = (t3.utils.connman.Connection) selection.getFirst();
                    collections = (List) selection.getSecond();
                }
                result = openMigrationToSql(sourceConnection, collections);
                break;
            }
            case BSON_ARCHIVE_IMPORT:
                openBsonArchiveImport(new t3.task.BsonArchiveImportTask("", connection, database, collection));
                break;
            case BSON_FOLDER_IMPORT:
                openBsonFolderImport(new t3.tasks.BsonFolderImportTask("", connectionId));
                break;
            case DCS:
                result = openCompareAndSync(connection, database, collection);
                break;
            case RESCHEMA:
                if (selection != null) {
                    List selected = (List) selection.getSecond();
                    if (!selected.isEmpty()) {
                        // The first selected (database, collection) pair takes precedence over the
                        // resolved target. Only when the selection is missing or empty does the
                        // target's database and collection apply.
                        result = openReschema(connection, (String) ((Pair) selected.get(0)).getFirst(), (String) ((Pair) selected.get(0)).getSecond());
                        break;
                    }
                }
                result = openReschema(connection, database, collection);
                break;
            case DATA_MASKING: {
                t3.utils.connman.Connection maskingConnection = null;
                List collections = new ArrayList();
                // With a focused navigator but no collection selection, only the first selected
                // node's connection is used, and the collection list stays empty.
                if (navigator.isFocused()) {
                    if (selection != null) {
                        maskingConnection = (t3.utils.connman.Connection) selection.getFirst();
                        collections = (List) selection.getSecond();
                    } else {
                        List nodes = navigator.getSelectedNodes();
                        if (!nodes.isEmpty()) {
                            maskingConnection = ((t3.utils.tree.NavigatorNode) nodes.get(0)).getConnection();
                        }
                    }
                } else if (target != null) {
                    maskingConnection = (t3.utils.connman.Connection) target.connection;
                    // Outside the navigator, masking covers exactly the single database and
                    // collection of the target.
                    collections.add(Pair.create((String) target.database, (String) target.collection));
                }
                result = openDataMasking(maskingConnection, collections);
                break;
            }
            default:
                break;
        }
        return result;
    }

    void runTaskWizard() {
        // Every export task type is offered, and a dialog result of 0 is the only one that runs
        // the chosen task.
        TaskTypeDialog dialog = new TaskTypeDialog(getShell(), EnumSet.allOf(t3.utils.export.tasks.ExportTaskType.class));
        if (dialog.open() == 0) {
            runAction(((t3.utils.export.tasks.ExportTaskType) dialog.getSelection()).getTaskType());
        }
    }

    /**
     * Close, close-others, close-all and new-tab follow the enabled flag directly. Next and
     * previous additionally need more than one tab, because cycling through a single tab does
     * nothing.
     */
    private void setEditorItemsEnabled(Shell shell, boolean enabled) {
        AppWindowHolder holder = stateFor(shell);
        if (holder == null)
            return;
        UiUtils.setEnabled(holder.closeOtherTabsItem, enabled);
        UiUtils.setEnabled(holder.closeAllTabsItem, enabled);
        UiUtils.setEnabled(holder.closeTabItem, enabled);
        UiUtils.setEnabled(holder.newTabItem, enabled);
        enabled = (enabled) && (hasMultipleItems());
        UiUtils.setEnabled(holder.nextTabItem, enabled);
        UiUtils.setEnabled(holder.previousTabItem, enabled);
    }

    /**
     * Counts tabs in the main shell's document, whichever shell triggered the update. A missing
     * document or disposed folder counts as a single tab.
     */
    private boolean hasMultipleItems() {
        t3.utils.ui.tabs.EditorDocument document = t3.utils.ui.tabs.EditorDocument.find(mainShell);
        if (document == null)
            return false;
        t3.utils.ui.tabs.DocumentFolder folder = document.getFolder();
        if (UiUtils.isDisposed(folder))
            return false;
        return folder.getItemCount() > 1;
    }

    /**
     * Enables every listed item unconditionally and applies the group setters to currentState(),
     * not to the event's shell. For the active shell it runs after updateToolbarState, so for
     * those groups it overrides the flags just applied whenever both refer to the same holder.
     */
    public void refreshToolbar() {
        UiUtils.setEnabled(connectItem, true);
        UiUtils.setEnabled(collectionItem, true);
        setSaveGroupEnabled(currentState(), true);
        UiUtils.setEnabled(copyItem, true);
        setFindGroupEnabled(currentState(), true);
        UiUtils.setEnabled(pasteItem, true);
        setRunGroupEnabled(currentState(), true);
        setStopGroupEnabled(currentState(), true);
        UiUtils.setEnabled(aggregateItem, true);
        setEditGroupEnabled(currentState(), true);
        UiUtils.setEnabled(closeItem, true);
        setCopyGroupEnabled(currentState(), true);
        UiUtils.setEnabled(exportItem, true);
        UiUtils.setEnabled(importItem, true);
        UiUtils.setEnabled(closeItem2, true);
        UiUtils.setEnabled(findItem, true);
        UiUtils.setEnabled(redoItem, true);
        UiUtils.setEnabled(copyItem2, true);
        UiUtils.setEnabled(compareItem, true);
    }

    AppWindowHolder currentState() {
        return currentToolbarState;
    }

    void showLicenseDialog(Shell shell) {
        new t3.utils.gui.dialogs.LicenseDialog(shell, t3.utils.LicenseChecker.getInstance().getLicense()).open();
    }

    public boolean isActiveShell(Shell shell) {
        return shell == mainShell;
    }

    /**
     * Every shell event below follows the same order: apply the flags to the shell's own holder,
     * re-enable the toolbar if this is the main shell, then refresh the tab navigation items.
     */
    public void onShellEnabled(Shell shell) {
        updateToolbarState(stateFor(shell), new OptionsBuilder().enableFlag1().enableFlag2().enableFlag3().enableFlag5().enableFlag6().enableFlag7().enableFlag8().enableFlag10());
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    public void onShellDisabled(Shell shell) {
        updateToolbarState(stateFor(shell), new OptionsBuilder().enableFlag1().enableFlag2().enableFlag3().enableFlag6().enableFlag7().enableFlag8().enableFlag10());
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    public void onShellDirty(Shell shell) {
        updateToolbarState(stateFor(shell), new OptionsBuilder().enableFlag3());
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    public void onShellClean(Shell shell) {
        updateToolbarState(stateFor(shell), new OptionsBuilder().enableFlag3());
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    public void updateForShell(Shell shell, boolean historyEnabled, boolean dataEnabled) {
        AppWindowHolder holder = stateFor(shell);
        OptionsBuilder options = new OptionsBuilder().enableFlag3().enableFlag9();
        if (historyEnabled)
            options = options.enableFlag8();
        if (dataEnabled)
            options = options.enableFlag10();
        updateToolbarState(holder, options);
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    private void resetShellState(Shell shell) {
        // An empty builder turns off every flag-driven group before the main-shell refresh runs.
        updateToolbarState(stateFor(shell), new OptionsBuilder());
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    public void setSaveStateForShell(Shell shell, boolean dataEnabled) {
        AppWindowHolder holder = stateFor(shell);
        OptionsBuilder options = new OptionsBuilder().enableFlag3().enableFlag9().enableFlag6().enableFlag8();
        if (dataEnabled)
            options.enableFlag10();
        updateToolbarState(holder, options);
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    public void onShellSaved(Shell shell) {
        updateToolbarState(stateFor(shell), new OptionsBuilder().enableFlag4().enableFlag9().enableFlag8().enableFlag10());
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    public void onShellLoaded(Shell shell) {
        updateToolbarState(stateFor(shell), new OptionsBuilder().enableFlag3().enableFlag8());
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    public void onShellClosed(Shell shell) {
        updateToolbarState(stateFor(shell), new OptionsBuilder().enableFlag3());
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    public void onShellOpened(Shell shell) {
        updateToolbarState(stateFor(shell), new OptionsBuilder().enableFlag3());
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    public void onShellFocused(Shell shell) {
        updateToolbarState(stateFor(shell), new OptionsBuilder().enableFlag3());
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    public void setRunStateForShell(Shell shell, boolean dataEnabled) {
        AppWindowHolder holder = stateFor(shell);
        OptionsBuilder options = new OptionsBuilder().enableFlag5().enableFlag9();
        if (dataEnabled)
            options.enableFlag10();
        updateToolbarState(holder, options);
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    public void onShellResized(Shell shell) {
        updateToolbarState(stateFor(shell), new OptionsBuilder().enableFlag11());
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    /**
     * Only the tab navigation items are refreshed here, and the toolbar groups keep their current
     * state.
     */
    private void onShellHidden(Shell shell) {
        setEditorItemsEnabled(shell, true);
    }

    private void onShellMinimized(Shell shell) {
        updateToolbarState(stateFor(shell), new OptionsBuilder().enableFlag8());
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    private void onShellMaximized(Shell shell) {
        updateToolbarState(stateFor(shell), new OptionsBuilder().enableFlag8());
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    public void onShellMoved(Shell shell) {
        updateToolbarState(stateFor(shell), new OptionsBuilder().enableFlag3().enableFlag8());
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    public void onShellActivated(Shell shell) {
        updateToolbarState(stateFor(shell), new OptionsBuilder().enableFlag3().enableFlag8());
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    public void onShellDeactivated(Shell shell) {
        updateToolbarState(stateFor(shell), new OptionsBuilder().enableFlag3());
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    public void onShellRestored(Shell shell) {
        updateToolbarState(stateFor(shell), new OptionsBuilder().enableFlag3().enableFlag8());
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    public void onShellReset(Shell shell) {
        updateToolbarState(stateFor(shell), new OptionsBuilder());
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    public void onShellUpdated(Shell shell) {
        updateToolbarState(stateFor(shell), new OptionsBuilder().enableFlag8());
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    private void onShellStarted(Shell shell) {
        updateToolbarState(stateFor(shell), new OptionsBuilder().enableFlag3());
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    private void onShellStopped(Shell shell) {
        updateToolbarState(stateFor(shell), new OptionsBuilder().enableFlag3());
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    /**
     * Turns all tab navigation items off, then re-enables close and new-tab unconditionally.
     * Close-others and close-all come back only with more than one tab, and next and previous stay
     * disabled. A shell without a holder stops after the toolbar step.
     */
    private void refreshShellState(Shell shell) {
        AppWindowHolder holder = stateFor(shell);
        updateToolbarState(holder, new OptionsBuilder());
        if (isActiveShell(shell))
            refreshToolbar();
        if (holder == null)
            return;
        setEditorItemsEnabled(shell, false);
        boolean multipleItems = hasMultipleItems();
        UiUtils.setEnabled(holder.closeOtherTabsItem, multipleItems);
        UiUtils.setEnabled(holder.closeAllTabsItem, multipleItems);
        UiUtils.setEnabled(holder.closeTabItem, true);
        UiUtils.setEnabled(holder.newTabItem, true);
    }

    private t3.utils.ui.tabs.AggregationTarget aggregationFor(t3.utils.ui.tabs.EditorDocument document) {
        // A focused navigator yields no aggregation target, so openSelectedEditor shows the
        // select-collection hint instead of opening an editor.
        return (navigator.isFocused()) ? null : findAggregationTarget(document);
    }

    void openSelectedEditor(t3.utils.ui.tabs.DocumentFolder folder) {
        t3.utils.ui.tabs.EditorDocument document = folder.getDocument();
        if ((document == null) || (document.isDisposed())) {
            return;
        }
        t3.utils.ui.tabs.AggregationTarget target = aggregationFor(document);
        t3.utils.connman.Connection connection = null;
        String database = null;
        String collection = null;
        if (target != null) {
            connection = target.getConnection();
            database = target.getDatabaseName();
            collection = target.getCollectionName();
        }
        // A connection plus a valid database and collection name are all required. If any one is
        // missing, the user gets the hint instead of an editor.
        if ((connection == null) || (isInvalidName(database)) || (isInvalidName(collection))) {
            navigator.showSelectCollectionHint();
        } else {
            openAggregationEditor(folder, connection, database, collection);
        }
    }

    t3.eldanex.gui.menu.tabs.TabFactory openAggregationEditor(t3.utils.ui.tabs.DocumentFolder folder, t3.utils.connman.Connection connection, String database, String collection) {
        t3.utils.ui.tabs.EditorDocument document = folder.getDocument();
        if ((document == null) || (document.isDisposed())) {
            return null;
        }
        // When the server version is unsupported, the user is asked whether to continue. Declining
        // returns null before anything is logged or opened.
        if ((!connection.hasSupportedVersion()) && (!promptServerVersion(folder.getDocument().getShell(), connection, "Aggregation Editor")))
            return null;
        t3.utils.analytics.UsageLogger.INSTANCE.logOpenedAggregationScreen();
        return openCollectionTab(folder, database, collection, connection);
    }

    void openCreateView(t3.utils.connman.Connection connection, String database, String collection) {
        if ((tabFolder == null) || (tabFolder.isDisposed())) {
            return;
        }
        if ((!connection.hasSupportedVersion()) && (!promptServerVersion(tabFolder.getShell(), connection, "Create View")))
            return;
        t3.utils.analytics.UsageLogger.INSTANCE.logOpenedCreateView();
        t3.utils.ui.tabs.DocumentFolder folder = tabFolder.getFolder();
        // The tab is created empty, then filled by the factory, and shown only afterwards.
        t3.utils.ui.tabs.TabContainer tab = tabFolder.createTab(folder);
        t3.eldanex.gui.menu.tabs.TabFactory.openCreateView(folder, 0, true, connection, database, collection, true, this, tab);
        tabFolder.showTab(tab);
    }

    void openEditViewFor(t3.utils.tree.ViewNode viewNode) {
        openEditView(viewNode.getConnection(), viewNode.getDatabaseName(), viewNode.getViewInfo());
    }

    void openEditView(t3.utils.connman.Connection connection, String database, t3.utils.connman.ViewInfo viewInfo) {
        if ((tabFolder == null) || (tabFolder.isDisposed())) {
            return;
        }
        if ((!connection.hasSupportedVersion()) && (!promptServerVersion(tabFolder.getShell(), connection, "Create View")))
            return;
        t3.utils.analytics.UsageLogger.INSTANCE.logOpenedEditView();
        t3.utils.ui.tabs.DocumentFolder folder = tabFolder.getFolder();
        t3.utils.ui.tabs.TabContainer tab = tabFolder.createTab(folder);
        t3.eldanex.gui.menu.tabs.TabFactory.openEditView(folder, 0, connection, database, viewInfo, this, tab);
        tabFolder.showTab(tab);
    }

    /**
     * Returns the first tab, across all open documents, whose content is an instance of the type,
     * as a (container, content) pair. Returns null if the main shell is disposed or no tab
     * matches.
     */
    private Pair findEditorByClass(Class type) {
        if (mainShell.isDisposed())
            return null;
        for (t3.utils.ui.tabs.EditorDocument document : (Collection<t3.utils.ui.tabs.EditorDocument>) t3.utils.ui.tabs.EditorDocument.getAll()) {
            if ((document != null) && (!document.isDisposed()))
                for (t3.utils.ui.tabs.TabContainer container : document.getTabs()) {
                    t3.utils.ui.tabs.TabContent content = container.getContent();
                    if (type.isInstance(content))
                        return new Pair(container, (t3.utils.ui.tabs.TabContent) type.cast(content));
                }
        }
        return null;
    }

    /**
     * The type must be EditorTab or a subclass, because every match is cast to EditorTab. A
     * connection with no settings id never matches anything. Database and collection are compared
     * with Objects.equals, so null only matches null.
     */
    private Pair findEditorByConnection(Class type, t3.utils.connman.Connection connection, String database, String collection) {
        if (mainShell.isDisposed())
            return null;
        UUID connectionId = connection.getSettings().getId();
        if (connectionId == null)
            return null;
        for (t3.utils.ui.tabs.EditorDocument document : (Collection<t3.utils.ui.tabs.EditorDocument>) t3.utils.ui.tabs.EditorDocument.getAll()) {
            if ((document == null) || (document.isDisposed()))
                continue;
            for (t3.utils.ui.tabs.TabContainer container : document.getTabs()) {
                t3.utils.ui.tabs.TabContent content = container.getContent();
                if (type.isInstance(content)) {
                    EditorTab editorTab = (EditorTab) content;
                    UUID tabConnectionId = null;
                    // A tab without a connection gets a null id, and the non-null id required
                    // above can then never equal it.
                    if (editorTab.getConnection() != null)
                        tabConnectionId = editorTab.getConnection().getSettings().getId();
                    if ((Objects.equals(tabConnectionId, connectionId)) && (Objects.equals(database, editorTab.getDatabaseName())) && (Objects.equals(collection, editorTab.getCollectionName())))
                        return new Pair(container, editorTab);
                }
            }
        }
        return null;
    }
}
