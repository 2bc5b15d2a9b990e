/*
 * Lists the saved tasks found by TaskScheduler.listTaskFiles in a table and acts on the selected
 * row. Each row keeps its loaded task document as item data, so Open, Run and Schedule work on the
 * object read at the last refresh, not on the file. Refresh clears and reloads every row. Schedule
 * saves the edited schedule with the task and then refreshes, so the table shows the new summary.
 */
package t3.tasks.ui;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppContext;
import app.eldanex.gui.TabManager;
import t3.tasks.DataCompareTask;
import t3.tasks.DataMaskingDesign;
import t3.f.schedule.ScheduleEditDialog;
import t3.task.Task;
import t3.tasks.ExportTask;
import t3.tasks.JobSpec;
import t3.tasks.PreviewDocument;
import t3.task.MigrationFromSqlTask;
import t3.task.MigrationToSqlTask;
import t3.tasks.SqlImportTask;
import t3.task.BsonArchiveImportTask;
import t3.tasks.TaskDocument;
import t3.tasks.TaskFileResource;
import t3.tasks.TaskScheduler;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.state.StateHolder;
import t3.utils.swt.UiUtils;
import t3.utils.ui.tabs.TabArea;
import t3.utils.ui.tabs.TabItemBase;

/**
 * The saved tasks of import, export, migration and masking (tasks/&lt;kind&gt;/&lt;name&gt;.xml in the
 * settings folder): their name, kind and when they were saved. Opening one (or a double click)
 * shows it in its tab, where it runs.
 */
public class TasksTab extends TabItemBase {

    /**
     * Each item's data is the TaskDocument loaded from one file.
     */
    private final Table table;

    protected TasksTab(final TabArea parent) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(1, false));
        final ToolBar toolBar = new ToolBar(this, SWT.FLAT);
        final ToolItem refresh = new ToolItem(toolBar, SWT.PUSH);
        refresh.setText("Refresh");
        refresh.addListener(SWT.Selection, event -> refresh());
        final ToolItem open = new ToolItem(toolBar, SWT.PUSH);
        open.setText("Open");
        open.addListener(SWT.Selection, event -> openSelected());
        // SWT.SINGLE allows at most one selected row, which is why every action reads only
        // getSelection()[0].
        table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        table.setHeaderVisible(true);
        // The column order matches the text array refresh fills: name, class name, file time,
        // schedule summary.
        for (final String title : List.of("Task", "Kind", "Saved", "Schedule")) {
            final TableColumn column = new TableColumn(table, SWT.LEFT);
            column.setText(title);
            column.setWidth(UiUtils.scale(250));
        }
        // Run and Schedule are created after the table but still join the same tool bar, after
        // Refresh and Open.
        final ToolItem run = new ToolItem(toolBar, SWT.PUSH);
        run.setText("Run");
        run.addListener(SWT.Selection, event -> runSelected());
        final ToolItem schedule = new ToolItem(toolBar, SWT.PUSH);
        schedule.setText("Schedule");
        schedule.addListener(SWT.Selection, event -> scheduleSelected());
        // DefaultSelection is a double click or Enter on a row.
        table.addListener(SWT.DefaultSelection, event -> openSelected());
    }

    /**
     * The constructor leaves the table empty; create fills it once, so a tab built by the
     * constructor alone shows no tasks until refreshed.
     */
    public static TasksTab create(final TabArea parent) {
        final TasksTab tab = new TasksTab(parent);
        tab.refresh();
        return tab;
    }

    /** Reads the saved tasks again. */
    @Override
    public void refresh() {
        // Old items and their documents are dropped first, so rows are never duplicated across
        // refreshes.
        table.removeAll();
        // Rows follow listTaskFiles' sorted order of .xml files up to two levels below tasks/; a
        // missing folder gives an empty table.
        for (final Path file : TaskScheduler.listTaskFiles()) {
            try {
                final TaskDocument task = TaskDocument.load(file);
                final TableItem item = new TableItem(table, SWT.NONE);
                item.setData(task);
                // Kind is the Java class name of the loaded document, Saved is the file's
                // last-modified FileTime printed as ISO-8601 text in UTC, and a task without a
                // schedule gets an empty cell.
                item.setText(new String[] { task.getName(), task.getClass().getSimpleName(), Files.getLastModifiedTime(file).toString(),
                    task.getSchedule() == null ? "" : task.getSchedule().getSummary() });
            } catch (final IOException | RuntimeException e) {
                // The file is logged and the loop goes on with the next one; a file that fails to
                // load gets no row.
                Logger.warn(e, "Could not read the saved task {}", file);
            }
        }
    }

    /** Shows the selected task in its tab (an open one is brought to the front). */
    private void openSelected() {
        if (table.getSelectionCount() == 0) {
            return;
        }
        // The instanceof checks run in order and the first matching type picks the tab; a document
        // of none of these types opens nothing.
        final Object task = table.getSelection()[0].getData();
        final TabManager tabs = TabManager.getInstance();
        if (task instanceof ExportTask) {
            tabs.openDocumentTab((ExportTask) task);
        } else if (task instanceof JobSpec) {
            tabs.openDataTab((JobSpec) task);
        } else if (task instanceof PreviewDocument) {
            tabs.openPreviewTab((PreviewDocument) task);
        } else if (task instanceof SqlImportTask) {
            tabs.openSqlImportTab((SqlImportTask) task);
        } else if (task instanceof MigrationToSqlTask) {
            tabs.openSqlExportTab((MigrationToSqlTask) task);
        } else if (task instanceof MigrationFromSqlTask) {
            tabs.openSqlMigrationTab((MigrationFromSqlTask) task);
        } else if (task instanceof BsonArchiveImportTask) {
            tabs.openTableTab((BsonArchiveImportTask) task);
        } else if (task instanceof DataMaskingDesign) {
            tabs.openDataMaskingTab((DataMaskingDesign) task);
        } else if (task instanceof DataCompareTask) {
            // the compare screen's licence gate, as the menu's Compare/Sync has it
            if (LicenseChecker.checkFeature(getShell(), LicenseFeature.COMPARE_AND_SYNC)) {
                // checkFeature has already told the user when it returns false, so nothing else is
                // shown here.
                tabs.openDataCompareTab((DataCompareTask) task);
            }
        } else if (task instanceof TaskFileResource) {
            tabs.openQueryTab((TaskFileResource) task);
        } else if (task instanceof Task) {
            // Being last, this branch only gets documents that none of the earlier checks matched;
            // the second argument is passed as null.
            AppContext.getInstance().openBsonFolderImport((Task) task, null);
        }
    }

    /**
     * Runs the selected task now the way its tab's Run does: the licence notice, the confirmation
     * (a gated kind's licence check), then the run.
     */
    private void runSelected() {
        if (table.getSelectionCount() == 0) {
            return;
        }
        // The cast holds because refresh stores only loaded TaskDocument objects as item data.
        final TaskDocument task = (TaskDocument) table.getSelection()[0].getData();
        // checkLicense runs first for its notice; only canExecute, which may ask for confirmation,
        // decides whether runJob(false) happens.
        task.checkLicense(getShell());
        if (task.canExecute(getShell())) {
            task.runJob(false);
        }
    }

    /** Edits the selected task's schedule and saves it with the task. */
    private void scheduleSelected() {
        if (table.getSelectionCount() == 0) {
            return;
        }
        final TaskDocument task = (TaskDocument) table.getSelection()[0].getData();
        // Only Task documents get the canSchedule check; any other document goes straight to the
        // dialog.
        if (task instanceof Task && !((Task) task).canSchedule(getShell())) {
            return;
        }
        // The dialog starts from the current schedule, which is null for a task never scheduled.
        final ScheduleEditDialog dialog = new ScheduleEditDialog(getShell(), task.getSchedule());
        // Cancel or close leaves the task and its file untouched.
        if (dialog.open() != Window.OK) {
            return;
        }
        task.setSchedule(dialog.getSchedule());
        // save writes the document with its new schedule; the refresh then reloads every file, so
        // the Schedule column and the row data match what was saved.
        task.save();
        refresh();
    }

    /** The tab keeps no session state: it reads the saved tasks when opened. */
    @Override
    public StateHolder getState() {
        // Null tells the tab framework there is nothing to restore; refresh rebuilds the list.
        return null;
    }
}
