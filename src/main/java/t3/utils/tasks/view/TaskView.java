/*
 * Builds the operations pane as a three-column SWT tree over the executor's tasks and keeps a map
 * from each shown task to its tree item. Listener events from any thread go through inUi to the
 * display thread, where they are skipped once the view is disposed. addTask creates rows, refresh
 * rewrites their text from the task, and taskRemoved disposes them, each keeping the map and the
 * tree in step.
 */
package t3.utils.tasks.view;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

import t3.utils.tasks.OperationListener;
import t3.utils.tasks.ProgressTask;
import t3.utils.tasks.TaskExecutor;
import t3.utils.tasks.TaskState;

/**
 * The operations pane: one row per task with its progress and state, child tasks under their
 * parent when it shows them. "Cancel" in the context menu cancels an abortable task.
 */
public class TaskView extends Composite implements OperationListener {

    private final TaskExecutor executor;

    private final Tree tree;

    private final Map<ProgressTask, TreeItem> items = new HashMap<>();

    public TaskView(Composite parent, TaskExecutor executor) {
        super(parent, SWT.NONE);
        this.executor = executor;
        setLayout(new FillLayout());
        tree = new Tree(this, SWT.FULL_SELECTION | SWT.SINGLE);
        tree.setHeaderVisible(true);
        // Each pair is a header text and its width in pixels.
        for (String[] column : new String[][] { { "Operation", "320" }, { "Progress", "90" }, { "Status", "320" } }) {
            TreeColumn treeColumn = new TreeColumn(tree, SWT.LEFT);
            treeColumn.setText(column[0]);
            treeColumn.setWidth(Integer.parseInt(column[1]));
        }
        Menu menu = new Menu(tree);
        MenuItem cancelItem = new MenuItem(menu, SWT.PUSH);
        cancelItem.setText("Cancel");
        cancelItem.addListener(SWT.Selection, e -> {
            ProgressTask task = selectedTask();
            if (task != null) {
                executor.cancel(task);
            }
        });
        // Rechecked on every opening of the menu, so a task that ended since the last opening can
        // no longer be cancelled.
        menu.addListener(SWT.Show, e -> {
            ProgressTask task = selectedTask();
            cancelItem.setEnabled(task != null && task.isAbortable() && !task.getState().isEnded());
        });
        tree.setMenu(menu);
        // Tasks already known are shown in list order; a child whose parent has no row yet is left
        // out here and not added later.
        executor.getTasks().forEach(this::addTask);
    }

    private ProgressTask selectedTask() {
        TreeItem[] selection = tree.getSelection();
        return selection.length == 0 ? null : (ProgressTask) selection[0].getData();
    }

    /**
     * Shows the task, unless it is shown already or is a hidden child.
     */
    public void addTask(ProgressTask task) {
        // The constructor and a taskAdded event can both bring the same task; the check keeps it
        // to one row.
        if (isDisposed() || items.containsKey(task)) {
            return;
        }
        ProgressTask parent = task.getParent();
        TreeItem item;
        if (parent == null) {
            // Index 0 puts each new top-level operation above the older ones.
            item = new TreeItem(tree, SWT.NONE, 0);
        } else if (parent.isShowChildren() && items.containsKey(parent)) {
            // Children get a row only under a parent that shows them and is itself shown.
            item = new TreeItem(items.get(parent), SWT.NONE);
        } else {
            return;
        }
        item.setData(task);
        items.put(task, item);
        refresh(task);
    }

    private void refresh(ProgressTask task) {
        TreeItem item = items.get(task);
        if (item == null || item.isDisposed()) {
            return;
        }
        // A negative percentage leaves the column blank, e.g. -1 gives "".
        int percentage = task.getPercentage();
        // The state's enum name, then the status if any, e.g. "RUNNING - reading"; a DONE task
        // with an output file adds it in parentheses.
        String status = task.getState() + (task.getStatus().isEmpty() ? "" : " - " + task.getStatus());
        if (task.getState() == TaskState.DONE && task.getOutputFile() != null) {
            status += " (" + task.getOutputFile() + ")";
        }
        item.setText(new String[] { task.getLabel(), percentage < 0 ? "" : percentage + "%", status });
    }

    private void inUi(Runnable action) {
        if (!isDisposed()) {
            getDisplay().asyncExec(() -> {
                if (!isDisposed()) {
                    action.run();
                }
            });
        }
    }

    @Override
    public void taskAdded(ProgressTask task) {
        inUi(() -> addTask(task));
    }

    @Override
    public void taskUpdated(ProgressTask task) {
        inUi(() -> refresh(task));
    }

    @Override
    public void taskRemoved(ProgressTask task) {
        inUi(() -> {
            TreeItem item = items.remove(task);
            // Disposing a parent row disposes its child rows too, so a child's item may already be
            // disposed.
            if (item != null && !item.isDisposed()) {
                item.dispose();
            }
        });
    }
}
