/*
 * Wraps Guava's FutureCallback so callers can pass two lambdas; all three entry points go through
 * attach.
 */
package t3.utils;

import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

/**
 * Attaches plain consumers to a Guava future. The consumers run on the thread that completes it.
 */
public final class FutureCallbacks {

    private FutureCallbacks() {
    }

    public static <T> void attach(ListenableFuture<T> future, Consumer<? super T> onSuccess, Consumer<Throwable> onFailure) {
        // directExecutor runs the consumer on whichever thread completes the future, or at once on
        // the calling thread if it is already done, so UI work needs its own switch to the UI
        // thread.
        Futures.addCallback(future, new FutureCallback<T>() {
            @Override
            public void onSuccess(T result) {
                onSuccess.accept(result);
            }

            @Override
            public void onFailure(Throwable t) {
                onFailure.accept(t);
            }
        }, MoreExecutors.directExecutor());
    }

    /**
     * The same as attach under another name.
     */
    public static <T> void addCallback(ListenableFuture<T> future, Consumer<? super T> onSuccess, Consumer<Throwable> onFailure) {
        attach(future, onSuccess, onFailure);
    }

    /**
     * A failure is only logged.
     */
    public static <T> void onSuccess(ListenableFuture<T> future, Consumer<? super T> onSuccess) {
        // Failures are logged with their throwable, so the caller only sees successes.
        attach(future, onSuccess, t -> Logger.error(t, "Background operation failed"));
    }
}
