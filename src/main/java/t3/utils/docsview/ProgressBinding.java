package t3.utils.docsview;

import java.util.concurrent.Future;

import t3.utils.tasks.ProgressTask;

/**
 * Ties a submitted operation to the task that shows it: the task runs, and cancelling it stops the
 * operation.
 */
public final class ProgressBinding {

    private ProgressBinding() {
    }

    /**
     * Marks the task running before giving it the handle, so cancelling the task stops the linked
     * operations.
     */
    public static void bind(ProgressTask task, BackgroundOperation operation, Future<?> future, OperationHandle handle) {
        task.markRunning();
        task.addHandle(handle);
    }
}
