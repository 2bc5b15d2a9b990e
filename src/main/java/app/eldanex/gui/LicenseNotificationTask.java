package app.eldanex.gui;

import java.util.TimerTask;

import org.eclipse.swt.widgets.Shell;

/**
 * The daily run of the licence notices: brings the main window's notification area in line with
 * the licence, on the UI thread.
 */
class LicenseNotificationTask extends TimerTask {

    final AppContext owner;

    LicenseNotificationTask(AppContext owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Shell shell = owner.getShell();
        // A disposed shell cancels the task, so the timer stops running it.
        if (shell.isDisposed()) {
            cancel();
            return;
        }
        shell.getDisplay().asyncExec(() -> {
            // Checked again because the shell may close between queuing and running.
            if (!shell.isDisposed()) {
                owner.updateNotificationArea();
            }
        });
    }
}
