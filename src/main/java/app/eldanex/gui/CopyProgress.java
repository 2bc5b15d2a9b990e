package app.eldanex.gui;

import java.util.Optional;
import java.util.function.Supplier;

import t3.utils.tasks.ProgressTask;

/**
 * The task a copy's collection and view tasks go under: a database copy's task, made when the
 * first of them asks for it, or none.
 */
public class CopyProgress {

    private final Supplier<ProgressTask> taskFactory;
    private ProgressTask task;

    public CopyProgress(Supplier<ProgressTask> taskFactory) {
        this.taskFactory = taskFactory;
    }

    public static CopyProgress none() {
        // The factory still runs, but it yields null, so no task is ever made and every getter
        // returns empty.
        return new CopyProgress(() -> null);
    }

    /** The task was made by an earlier part of the copy. */
    public boolean hasParentTask() {
        // False until getOwnerTask has produced a task. It does not make one itself.
        return task != null;
    }

    public Optional<ProgressTask> getParentTask() {
        return Optional.ofNullable(task);
    }

    /** The task, made on the first call. */
    public Optional<ProgressTask> getOwnerTask() {
        // A factory that returns null leaves the task unset, so the next call asks the factory
        // again.
        if (task == null) {
            task = taskFactory.get();
        }
        return Optional.ofNullable(task);
    }
}
