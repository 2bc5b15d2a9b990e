/*
 * Wires operation handles to a running task by passing that task's future and cancellable
 * operation to each handle's link method.
 */
package t3.utils.workers;

import java.util.List;
import java.util.concurrent.Future;

import t3.utils.docsview.OperationHandle;
import t3.utils.tasks.Cancellable;

/**
 * Links handles to the running operation they stop.
 */
public final class CancellationLinks {

    private CancellationLinks() {
    }

    public static void link(OperationHandle handle, Future<?> future, Cancellable operation) {
        handle.link(future, operation);
    }

    public static void linkAll(List<OperationHandle> handles, Future<?> future, Cancellable operation) {
        // An empty list links nothing, and every handle gets the same future and operation pair.
        handles.forEach(handle -> link(handle, future, operation));
    }
}
