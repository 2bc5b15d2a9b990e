/*
 * Shows in one label how many top-level operations of the executor are running, recounting on
 * every added, updated or removed task. Listener calls may come from any thread, so the text is
 * set through asyncExec on the display thread, and the count is read when that runnable runs, not
 * when the event came.
 */
package t3.utils.tasks.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.tasks.OperationListener;
import t3.utils.tasks.ProgressTask;
import t3.utils.tasks.TaskExecutor;

/**
 * A one-line bar with the number of running operations.
 */
public class TaskStatusBar extends Composite implements OperationListener {

    private final TaskExecutor executor;

    private final Label label;

    public TaskStatusBar(Composite parent, TaskExecutor executor) {
        super(parent, SWT.NONE);
        this.executor = executor;
        setLayout(new FillLayout());
        label = new Label(this, SWT.NONE);
        executor.addListener(this);
        // Sets the first text at once, before any task event arrives.
        update(null);
    }

    private void update(ProgressTask task) {
        // getDisplay() on a disposed widget throws in SWT, so events after disposal are dropped
        // here.
        if (isDisposed()) {
            return;
        }
        getDisplay().asyncExec(() -> {
            // The bar may be disposed between scheduling and running the update.
            if (!label.isDisposed()) {
                int running = executor.getRunningCount();
                label.setText(running == 0 ? "Operations" : "Operations (" + running + " in progress...)");
            }
        });
    }

    @Override
    public void taskAdded(ProgressTask task) {
        update(task);
    }

    @Override
    public void taskUpdated(ProgressTask task) {
        update(task);
    }

    @Override
    public void taskRemoved(ProgressTask task) {
        update(task);
    }
}
