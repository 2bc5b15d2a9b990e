/*
 * Turns run events into task updates: a start marks the task running, progress sets its counts and
 * text, and a failure fails it. A finished run ends the task only when selfClosing is set;
 * otherwise the task is left open.
 */
package t3.utils.importexport;

import t3.utils.docsview.OperationHandle;
import t3.utils.tasks.ProgressTask;
import t3.utils.transfer.importexport.runners.RunListener;

/**
 * Shows a run's progress on its task; a self-closing listener also ends the task with the run.
 */
class ProgressListener implements RunListener {

    private final ProgressTask task;
    private final OperationType operation;
    private final boolean selfClosing;
    private final String label;

    ProgressListener(ImportExportService service, ProgressTask task, OperationHandle handle, OperationType operation,
                     boolean selfClosing, String label) {
        this.task = task;
        this.operation = operation;
        this.selfClosing = selfClosing;
        this.label = label;
    }

    @Override
    public void onStarted(long total) {
        task.markRunning();
    }

    @Override
    public void onProgress(long done, long total) {
        task.setProgress(done, total);
        // With the label "Orders: ", 150 and 1000 give "Orders: 150 of 1000 documents"; a negative
        // total drops the " of" part, giving "Orders: 150 documents". The label is joined with no
        // separator of its own.
        task.setDescription(label + done + (total >= 0 ? " of " + total : "") + " documents");
    }

    @Override
    public void onFinished(long done) {
        task.setDescription(label + done + " documents");
        if (selfClosing) {
            task.finish();
        }
    }

    @Override
    public void onFailed(Throwable error) {
        task.fail(label + operation.title + " failed", error);
    }
}
