package t3.utils.progress;

import org.pmw.tinylog.Logger;

/**
 * Writes the progress of work that has no window (scheduled jobs) to the log.
 */
public class LoggingProgressReporter implements ProgressReporter {

    @Override
    public void setProgress(long done, long total) {
        // Counts go to debug so step-by-step progress stays out of the info log.
        Logger.debug("Progress {}/{}", done, total);
    }

    @Override
    public void setDescription(String description) {
        Logger.info(description);
    }

    @Override
    public void finish() {
        Logger.info("Done");
    }

    @Override
    public void fail(String message, Throwable error) {
        // Throwable first, then the message.
        Logger.error(error, message);
    }
}
