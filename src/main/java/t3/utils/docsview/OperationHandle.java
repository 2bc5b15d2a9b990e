package t3.utils.docsview;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

import t3.utils.tasks.Cancellable;

/**
 * Stops the running operations it is linked to: their futures and the operations themselves.
 */
public class OperationHandle implements Cancellable {

    /**
     * Copy-on-write, so cancel can walk the list while another thread links more.
     */
    private final List<Cancellable> links = new CopyOnWriteArrayList<>();

    /**
     * The operation is cancelled before its future, which is interrupted if it is running.
     */
    public void link(Future<?> future, Cancellable operation) {
        links.add(operation);
        links.add(() -> future.cancel(true));
    }

    @Override
    public void cancel() {
        links.forEach(Cancellable::cancel);
    }
}
