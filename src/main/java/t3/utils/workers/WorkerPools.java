package t3.utils.workers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The threads imports and exports run on; exports have a pool of their own.
 */
public final class WorkerPools {

    /**
     * Daemon threads do not keep the JVM alive at exit; a cached pool adds threads as tasks need
     * them.
     */
    public static final ExecutorService DEFAULT_POOL = Executors.newCachedThreadPool(runnable -> daemon(runnable, "worker"));
    public static final ExecutorService EXPORT_POOL = Executors.newCachedThreadPool(runnable -> daemon(runnable, "export"));

    private WorkerPools() {
    }

    private static Thread daemon(Runnable runnable, String name) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        return thread;
    }
}
