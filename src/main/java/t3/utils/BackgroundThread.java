package t3.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.pmw.tinylog.Logger;

/**
 * A named daemon thread for background work; an exception that escapes the work is logged.
 */
public class BackgroundThread extends Thread {

    public BackgroundThread(Runnable work, String name) {
        // Only RuntimeException is caught; an Error still reaches the thread's uncaught handler.
        super(() -> {
            try {
                work.run();
            } catch (RuntimeException e) {
                Logger.error(e, "Background thread '{}' failed", Thread.currentThread().getName());
            }
        }, name);
        // Daemon, so leftover background work does not keep the program from exiting.
        setDaemon(true);
    }

    /**
     * Threads named prefix-1, prefix-2, ... for an executor.
     */
    public static ThreadFactory namedThreadFactory(String prefix) {
        // Each factory has its own counter, so numbering starts at 1 per factory.
        AtomicInteger count = new AtomicInteger();
        return work -> new BackgroundThread(work, prefix + "-" + count.incrementAndGet());
    }
}
