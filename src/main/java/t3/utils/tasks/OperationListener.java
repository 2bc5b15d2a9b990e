package t3.utils.tasks;

/**
 * Told when the executor gets a task, when a task changes, and when one is taken away.
 */
public interface OperationListener {

    void taskAdded(ProgressTask task);

    /**
     * For changes to a task already passed to taskAdded.
     */
    void taskUpdated(ProgressTask task);

    void taskRemoved(ProgressTask task);
}
