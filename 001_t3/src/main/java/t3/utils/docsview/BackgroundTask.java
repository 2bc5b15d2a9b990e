package t3.utils.docsview;

/**
 * Background work that tells how far it has got: its position out of a total size.
 */
public interface BackgroundTask extends BackgroundOperation {

    boolean isRunning();

    boolean isCancelled();

    long getTotalSize();

    long getCurrentPosition();
}
