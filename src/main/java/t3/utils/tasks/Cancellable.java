package t3.utils.tasks;

/**
 * Running work that a task stops when it is cancelled.
 */
@FunctionalInterface
public interface Cancellable {

    /**
     * The task calls this on cancel; how the work stops is up to it.
     */
    void cancel();
}
