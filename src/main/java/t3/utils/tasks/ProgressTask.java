package t3.utils.tasks;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

import org.pmw.tinylog.Logger;

import t3.utils.progress.ProgressReporter;

/**
 * A unit of background work as the user sees it: title, progress, state, child tasks. The work
 * itself runs on other threads and reports here; every change is passed to the executor's
 * listeners.
 */
public class ProgressTask implements ProgressReporter {

    /**
     * Every change to this task is passed on through this executor's fireUpdated.
     */
    private final TaskExecutor executor;

    private final ProgressTask parent;

    /**
     * A copy-on-write list, because workers add children while childEnded and cancel iterate over
     * them.
     */
    private final List<ProgressTask> children = new CopyOnWriteArrayList<>();

    /**
     * Every operation added here is cancelled when this task is cancelled.
     */
    private final List<Cancellable> operations = new CopyOnWriteArrayList<>();

    private final String title;

    private final List<String> details;

    private final Set<TaskOption> options;

    private final boolean cancellable;

    private final boolean showChildren;

    /**
     * Holds the builder's action first, then any actions added later through whenDone.
     */
    private final List<Function<String, ?>> onDone = new CopyOnWriteArrayList<>();

    private final List<Consumer<Throwable>> onError = new CopyOnWriteArrayList<>();

    /**
     * The fields below are volatile because workers write them and the UI thread reads them.
     */
    private volatile String description;

    private volatile TaskState state = TaskState.PENDING;

    private volatile long done;

    private volatile long total;

    private volatile Path logFile;

    private volatile Path outputFile;

    /**
     * Only Builder.build calls this, and build also links the task to its parent and to the
     * executor.
     */
    ProgressTask(Builder builder) {
        executor = builder.executor;
        parent = builder.parent;
        title = builder.title;
        details = builder.details;
        options = builder.options;
        cancellable = builder.cancellable;
        showChildren = builder.showChildren;
        if (builder.onDone != null) {
            onDone.add(builder.onDone);
        }
        if (builder.onError != null) {
            onError.add(builder.onError);
        }
        description = builder.description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getDetails() {
        return details;
    }

    public TaskState getState() {
        return state;
    }

    public ProgressTask getParent() {
        return parent;
    }

    public List<ProgressTask> getChildren() {
        return children;
    }

    /**
     * Whether a view lists the child tasks under this one.
     */
    public boolean isShowChildren() {
        return showChildren;
    }

    public boolean isAbortable() {
        return cancellable;
    }

    /**
     * A task of its own rather than a step of another.
     */
    public boolean isForeground() {
        return parent == null;
    }

    public Path getLogFile() {
        return logFile;
    }

    public void setLogFile(Path logFile) {
        this.logFile = logFile;
    }

    /**
     * The file the work writes, shown with the task.
     */
    public Path getOutputFile() {
        return outputFile;
    }

    public void setOutputFile(Path outputFile) {
        this.outputFile = outputFile;
    }

    /**
     * Adds an action run with the final description when the task finishes.
     */
    public void whenDone(Function<String, ?> action) {
        onDone.add(action);
    }

    /**
     * Adds an action run with the error when the task fails.
     */
    public void whenFailed(Consumer<Throwable> action) {
        onError.add(action);
    }

    /**
     * Links running work to this task: cancelling the task cancels it, as does linking it to a cancelled task.
     */
    public void addHandle(Cancellable operation) {
        synchronized (this) { // as end, so that cancel runs each linked operation once
            if (!isCancelled()) {
                operations.add(operation);
                return;
            }
        }
        // The task is already cancelled, so the operation is cancelled at once, outside the lock.
        operation.cancel();
    }

    public void addOperation(Cancellable operation) {
        addHandle(operation);
    }

    /**
     * Tells the listeners again, for a change they cannot see (a child's progress).
     */
    public void refresh() {
        executor.fireUpdated(this);
    }

    /** Marks the task running, and its parents, which run while a child does. */
    public void markRunning() {
        boolean started = false;
        synchronized (this) { // as end, so that an ended state is never overwritten
            if (state == TaskState.PENDING) {
                state = TaskState.RUNNING;
                started = true;
            }
        }
        if (started) {
            executor.fireUpdated(this);
        }
        // Walks up to the root, so every ancestor of a started task shows as running.
        if (parent != null) {
            parent.markRunning();
        }
    }

    /**
     * Does nothing once the task has ended. Otherwise it also moves a pending task to running and
     * marks its parents running.
     */
    @Override
    public void setProgress(long done, long total) {
        synchronized (this) { // as end, so that an ended state is never overwritten
            if (state.isEnded()) {
                return;
            }
            this.done = done;
            this.total = total;
            state = TaskState.RUNNING;
        }
        executor.fireUpdated(this);
        if (parent != null) {
            parent.markRunning();
        }
    }

    @Override
    public void setDescription(String description) {
        // Unlike setProgress, this has no state check, so it also applies after the task has
        // ended.
        this.description = description;
        executor.fireUpdated(this);
    }

    /**
     * 0 to 100, or -1 when no amount is known.
     */
    public int getPercentage() {
        // A total of 0 or less means no amount is known, and skipping it avoids dividing by zero.
        if (options.contains(TaskOption.INDETERMINATE_PROGRESS) || total <= 0) {
            return state == TaskState.DONE ? 100 : -1;
        }
        // For example, done 30 of total 120 gives 25. A done above the total is capped at 100.
        return (int) Math.min(100, done * 100 / total);
    }

    /**
     * The title, with the progress after it when the options ask for it.
     */
    public String getLabel() {
        int percentage = getPercentage();
        if (!options.contains(TaskOption.PROGRESS_IN_TITLE) || percentage < 0) {
            return title;
        }
        if (options.contains(TaskOption.SHOW_PROGRESS_PERCENTAGE_ONLY)) {
            return title + " " + percentage + "%";
        }
        return title + " " + done + "/" + total;
    }

    /**
     * The description, with the progress after it when the options ask for it.
     */
    public String getStatus() {
        String text = description == null ? "" : description;
        int percentage = getPercentage();
        // Once the task has ended, only the description is shown, with no progress after it.
        if (!options.contains(TaskOption.ADD_PROGRESS_AT_END) || percentage < 0 || state.isEnded()) {
            return text;
        }
        String progress = options.contains(TaskOption.SHOW_PROGRESS_PERCENTAGE_ONLY) ? percentage + "%" : done + "/" + total;
        return text.isEmpty() ? progress : text + " " + progress;
    }

    @Override
    public void finish() {
        // Only the first ending passes, so the actions and the parent update run once.
        if (end(TaskState.DONE)) {
            if (!options.contains(TaskOption.NO_DONE_MESSAGE_IN_DESCRIPTION)) {
                description = "Done";
            }
            // Sets done to the total so the counts read complete, for example 120/120.
            done = total;
            executor.fireUpdated(this);
            // Every action gets this same text, even if the description changes while they run.
            String message = description;
            onDone.forEach(action -> action.apply(message));
            childEnded();
        }
    }

    @Override
    public void fail(String message, Throwable error) {
        if (end(TaskState.FAILED)) {
            // For example, "Copy failed" with an error message "timeout" gives "Copy failed:
            // timeout".
            description = message + (error != null && error.getMessage() != null ? ": " + error.getMessage() : "");
            Logger.error(error, "Task '{}' failed: {}", title, message);
            executor.fireUpdated(this);
            onError.forEach(action -> action.accept(error));
            childEnded();
        }
    }

    /**
     * Cancels this task and its children; work that checks isCancelled stops.
     */
    void cancel() {
        boolean cancelled = end(TaskState.CANCELLED); // before its children end, whose ending would finish it
        // Children are cancelled even when this task had already ended, so running steps still
        // stop.
        children.forEach(ProgressTask::cancel);
        if (cancelled) {
            // Runs only for the first ending, so each operation is cancelled once.
            operations.forEach(Cancellable::cancel);
            description = "Cancelled";
            executor.fireUpdated(this);
            childEnded();
        }
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    /**
     * Returns true only for the call that moves the task into an ended state. After that, the
     * state never changes again.
     */
    private synchronized boolean end(TaskState endState) {
        if (state.isEnded()) {
            return false;
        }
        state = endState;
        return true;
    }

    /**
     * For such a parent, progress is the number of ended children over all children. For example,
     * 2 ended of 3 gives 2/3, or 66%. Cancelled children count as ended but do not fail the
     * parent.
     */
    private void childEnded() {
        if (parent != null && parent.options.contains(TaskOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)) {
            long ended = parent.children.stream().filter(child -> child.state.isEnded()).count();
            parent.setProgress(ended, parent.children.size());
            // After the last child ends, the parent ends too. If the parent has already ended,
            // end() returns false and nothing more happens.
            if (ended == parent.children.size()) {
                // a failed child fails its parent, with the child's message
                ProgressTask failed = parent.children.stream().filter(child -> child.state == TaskState.FAILED).findFirst().orElse(null);
                if (failed == null) {
                    parent.finish();
                } else {
                    // With a null error, the parent's description is the child's description
                    // unchanged.
                    parent.fail(failed.description, null);
                }
            }
        }
    }

    /**
     * Collects the settings of a new task; build adds it to the executor.
     */
    public static final class Builder {

        private final TaskExecutor executor;

        private ProgressTask parent;

        private String title = "";

        private String description = "";

        private List<String> details = new ArrayList<>();

        private Set<TaskOption> options = EnumSet.noneOf(TaskOption.class);

        private boolean cancellable;

        private boolean showChildren;

        private Function<String, ?> onDone;

        private Consumer<Throwable> onError;

        Builder(TaskExecutor executor) {
            this.executor = executor;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder details(String... details) {
            // The list is fixed-size and backed by the given array.
            this.details = Arrays.asList(details);
            return this;
        }

        public Builder parent(ProgressTask parent) {
            this.parent = parent;
            return this;
        }

        public Builder options(TaskOption... options) {
            // Each call adds to the options set by earlier calls.
            this.options.addAll(Arrays.asList(options));
            return this;
        }

        public Builder cancellable(boolean cancellable) {
            this.cancellable = cancellable;
            return this;
        }

        public Builder showChildren(boolean show) {
            this.showChildren = show;
            return this;
        }

        /**
         * Called with the final description when the task finishes.
         */
        public Builder onDone(Function<String, ?> onDone) {
            // Holds one action, so a later call replaces it. Use whenDone on the task to add more.
            this.onDone = onDone;
            return this;
        }

        public Builder onSuccess(Function<String, ?> onDone) {
            return onDone(onDone);
        }

        public Builder onError(Consumer<Throwable> onError) {
            this.onError = onError;
            return this;
        }

        public Builder onFailure(Consumer<Throwable> onError) {
            return onError(onError);
        }

        public ProgressTask build() {
            ProgressTask task = new ProgressTask(this);
            // The task joins its parent's children before listeners hear of it, so a view can
            // already place it under its parent.
            if (parent != null) {
                parent.children.add(task);
            }
            executor.add(task);
            if (parent != null && parent.isCancelled()) { // made under a cancelled task, it is cancelled too
                task.cancel();
            }
            return task;
        }

        public ProgressTask create() {
            return build();
        }
    }
}
