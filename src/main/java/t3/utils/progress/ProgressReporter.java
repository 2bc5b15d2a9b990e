package t3.utils.progress;

/**
 * Receives the progress of a piece of background work.
 */
public interface ProgressReporter {

    /**
     * Called with the units done so far and the total units.
     */
    void setProgress(long done, long total);

    void setDescription(String description);

    void finish();

    void fail(String message, Throwable error);
}
