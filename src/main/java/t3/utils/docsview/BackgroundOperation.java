package t3.utils.docsview;

import t3.utils.tasks.Cancellable;

/**
 * Work an import or export runs on a worker thread, which it stops when cancelled.
 */
public interface BackgroundOperation extends Runnable, Cancellable {

    /**
     * Does nothing by default, so such work runs to its end after a cancel.
     */
    @Override
    default void cancel() {
    }

    /**
     * Wraps plain work; cancelling it has no effect.
     */
    static BackgroundOperation of(Runnable work) {
        return work::run;
    }
}
