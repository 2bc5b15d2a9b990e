/*
 * Refreshes the owner's message label on each task add, update or remove, appending the progress
 * service's running count when it is above zero.
 */
package app.eldanex.gui;

import t3.utils.swt.UiUtils;
import t3.utils.tasks.OperationListener;
import t3.utils.tasks.ProgressTask;

/**
 * Keeps the operations label text in step with the number of operations in
 * progress.
 */
class OperationsLabelUpdater implements OperationListener {

    final AppContext owner;

    OperationsLabelUpdater(AppContext owner) {
        this.owner = owner;
    }

    @Override
    public void taskAdded(ProgressTask task) {
        updateLabel();
    }

    @Override
    public void taskUpdated(ProgressTask task) {
        updateLabel();
    }

    @Override
    public void taskRemoved(ProgressTask task) {
        updateLabel();
    }

    private void updateLabel() {
        // Queued through UiUtils.asyncExec, so the count is read when the runnable runs, not when
        // the task event fired.
        UiUtils
            .asyncExec(() -> {
                int count = owner.progressService.getRunningCount();
                // The label may be disposed before this runs, and SWT throws on setText of a
                // disposed widget.
                if (owner.messageLabel.isDisposed()) {
                    return;
                }
                if (count > 0) {
                    owner.messageLabel.setText(String.format(
                        "Operations (%d in progress...)", count));
                }
                else {
                    owner.messageLabel.setText("Operations");
                }
            });
    }

}
