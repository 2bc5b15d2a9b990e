package t3.utils.tasks;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

/**
 * Keeps the tasks of background work, tells its listeners about every change, and cancels tasks
 * on request. Tasks report from any thread.
 */
public class TaskExecutor {

    /**
     * May be null. When set, it is called for each new task before the listeners are told.
     */
    private final Consumer<ProgressTask> onAdded;

    /**
     * A copy-on-write list, so removeFinished can remove entries while iterating its snapshot.
     */
    private final List<ProgressTask> tasks = new CopyOnWriteArrayList<>();

    private final List<OperationListener> listeners = new CopyOnWriteArrayList<>();

    public TaskExecutor(Consumer<ProgressTask> onAdded) {
        this.onAdded = onAdded;
    }

    public ProgressTask.Builder newTask() {
        return new ProgressTask.Builder(this);
    }

    public void addListener(OperationListener listener) {
        listeners.add(listener);
    }

    public List<ProgressTask> getTasks() {
        return tasks;
    }

    /** The operations running: the operations pane's rows, not their parts (child tasks). */
    public int getRunningCount() {
        // Counts only root tasks in the running state. Pending and ended tasks are not counted.
        return (int) tasks.stream().filter(task -> task.getParent() == null && task.getState() == TaskState.RUNNING).count();
    }

    /**
     * Takes the ended tasks out of the list (the operations pane's "clear").
     */
    public void removeFinished() {
        for (ProgressTask task : tasks) {
            if (task.getState().isEnded()) {
                tasks.remove(task);
                listeners.forEach(listener -> notify(listener::taskRemoved, task));
            }
        }
    }

    /**
     * Cancels the task with its children.
     */
    public void cancel(ProgressTask task) {
        task.cancel();
    }

    void add(ProgressTask task) {
        tasks.add(task);
        if (onAdded != null) {
            onAdded.accept(task);
        }
        listeners.forEach(listener -> notify(listener::taskAdded, task));
    }

    void fireUpdated(ProgressTask task) {
        listeners.forEach(listener -> notify(listener::taskUpdated, task));
    }

    /**
     * A listener that throws is logged, and the other listeners are still told. Only
     * RuntimeExceptions are caught.
     */
    private static void notify(Consumer<ProgressTask> event, ProgressTask task) {
        try {
            event.accept(task);
        } catch (RuntimeException e) {
            Logger.error(e, "A task listener failed");
        }
    }
}
