package t3.eldanex.gui.migrationsql;

import java.util.Timer;
import java.util.TimerTask;

import t3.utils.swt.UiUtils;

/**
 * Runs the tab's pending refresh on the UI thread every period; ends its timer once the tab is
 * gone.
 */
class PeriodicRefreshTask extends TimerTask {

    final MigrationToSqlTab tab;
    private final Timer timer;

    PeriodicRefreshTask(MigrationToSqlTab tab, Timer timer) {
        this.tab = tab;
        this.timer = timer;
    }

    @Override
    public void run() {
        // Checked on the timer thread: once the tab is gone, the timer is stopped so the task
        // never runs again.
        if (tab.isDisposed()) {
            timer.cancel();
            return;
        }
        UiUtils.asyncExec(() -> {
            // Checked again because the tab can be disposed between queuing this and running it.
            if (!tab.isDisposed()) {
                tab.runPendingRefresh();
            }
        });
    }
}
