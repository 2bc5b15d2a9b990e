/*
 * Runs each registered cleanup task once after the process ends. The constructor starts the
 * process and hooks cleanup onto its exit. A task added after that hook has already run is caught
 * by addCleanupTask calling cleanup itself.
 */
package app.tool;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.pmw.tinylog.Logger;

/**
 * A started tool process (stderr merged into stdout) with the tasks to run once it has ended.
 */
public class ShellProcess {

    private final ToolExecutor executor;
    private final Process process;
    private final List<Runnable> cleanupTasks = new CopyOnWriteArrayList<>();

    public ShellProcess(ToolExecutor executor, ProcessBuilder builder) throws ToolException {
        this.executor = executor;
        try {
            this.process = builder.start();
        } catch (IOException e) {
            throw new ToolException("Unable to start " + executor.getExecutablePath() + ": " + e.getMessage(), e);
        }
        // If the process has already ended, the hook runs at once on this thread.
        process.onExit().thenRun(this::cleanup);
    }

    public ToolExecutor getExecutor() {
        return executor;
    }

    public InputStream getInputStream() {
        return process.getInputStream();
    }

    public OutputStream getOutputStream() {
        return process.getOutputStream();
    }

    public boolean isAlive() {
        return process.isAlive();
    }

    public int waitFor() throws InterruptedException {
        return process.waitFor();
    }

    public void addCleanupTask(Runnable task) {
        cleanupTasks.add(task);
        // Without this check, a task added after exit would never run.
        if (!process.isAlive()) {
            cleanup();
        }
    }

    public void terminate() {
        process.destroy();
    }

    private void cleanup() {
        for (Runnable task : cleanupTasks) {
            // Only the caller whose remove succeeds runs the task, so the exit hook and
            // addCleanupTask racing each other still run it once; a failure is logged and later
            // tasks still run.
            if (cleanupTasks.remove(task)) {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    Logger.warn(e, "Cleanup of {} failed", executor.getExecutablePath());
                }
            }
        }
    }
}
