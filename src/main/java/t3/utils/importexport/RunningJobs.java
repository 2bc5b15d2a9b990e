package t3.utils.importexport;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.swt.UiUtils;
import t3.utils.tasks.ProgressTask;

/**
 * The import and export jobs that run now, by id: a job runs once at a time.
 */
public final class RunningJobs {

    private static final RunningJobs INSTANCE = new RunningJobs();

    /**
     * A concurrent set, so tryStart and finish may be called from any thread. add is atomic: of
     * two starts of one id, only one gets true.
     */
    private final Set<UUID> running = ConcurrentHashMap.newKeySet();

    public static RunningJobs getInstance() {
        return INSTANCE;
    }

    /**
     * Marks the job running; false when it already runs.
     */
    public boolean tryStart(UUID jobId) {
        return running.add(jobId);
    }

    /**
     * Must follow every successful tryStart, or the job can never be started again.
     */
    public void finish(UUID jobId) {
        running.remove(jobId);
    }

    public void showAlreadyRunning(String title, String message, Supplier shell) {
        // The shell is fetched on the UI thread, where the dialog opens, not by the caller.
        UiUtils.asyncExec(() -> MessageDialogs.showWarning((Shell) shell.get(), title, message));
    }

    public void failAlreadyRunning(String title, String message, ProgressTask task) {
        task.fail(title, new IllegalStateException(message));
    }
}
