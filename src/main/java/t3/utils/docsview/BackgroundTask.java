package t3.utils.docsview;

/**
 * A background operation that tells how far it got through its input.
 */
public interface BackgroundTask extends BackgroundOperation {

    boolean isRunning();

    boolean isCancelled();

    /**
     * Progress is position against total: 500 of 2000 is a quarter.
     */
    long getTotalSize();

    long getCurrentPosition();
}
