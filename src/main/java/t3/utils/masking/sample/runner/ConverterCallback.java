package t3.utils.masking.sample.runner;

import t3.utils.transfer.importexport.runners.RunListener;

/**
 * Passes a preview run's events on to its listener until the preview is cancelled (a newer one
 * replaced it); after that the run's events are dropped.
 */
public class ConverterCallback implements RunListener {

    private final RunListener listener;
    /**
     * Volatile, so a cancel from another thread is seen by the thread sending the run's events.
     */
    private volatile boolean cancelled;

    public ConverterCallback(RunListener listener) {
        this.listener = listener;
    }

    public void cancel() {
        // There is no undo. An event already passed on still runs to its end.
        cancelled = true;
    }

    @Override
    public void onStarted(long total) {
        if (!cancelled) {
            listener.onStarted(total);
        }
    }

    @Override
    public void onProgress(long done, long total) {
        if (!cancelled) {
            listener.onProgress(done, total);
        }
    }

    @Override
    public void onFinished(long done) {
        if (!cancelled) {
            listener.onFinished(done);
        }
    }

    @Override
    public void onFailed(Throwable error) {
        // The failure of a cancelled run is dropped as well.
        if (!cancelled) {
            listener.onFailed(error);
        }
    }
}
