/*
 * Runs a FileJsonValidator over a file path as a background task and reports the outcome to an
 * optional ValidationListener. run creates the validator, shares the task's AtomicBoolean with it
 * so cancel() can stop its parse loop, and then calls one of onCancelled, onResult or onError.
 * getTotalSize and getCurrentPosition read the validator's public fields, so they work only after
 * run has created it.
 */
package t3.utils.importexport;

import java.util.concurrent.atomic.AtomicBoolean;

import org.pmw.tinylog.Logger;

import t3.utils.docsview.BackgroundTask;

public class JsonValidationTask implements Runnable, BackgroundTask {
    private boolean running = false;
    private AtomicBoolean cancelled = new AtomicBoolean(false);
    private ValidationListener listener;
    private JsonValidator validator;
    private ValidationResult result;
    private boolean failed = false;
    private String filePath = null;

    public JsonValidationTask(String filePath) {
        this.filePath = filePath;
    }

    public boolean hasFailed() {
        return this.failed;
    }

    @Override
    public boolean isRunning() {
        return this.running;
    }

    @Override
    public boolean isCancelled() {
        return this.cancelled.get();
    }

    @Override
    public void cancel() {
        this.cancelled.set(true);
    }

    @Override
    public long getTotalSize() {
        return this.validator.totalLength;
    }

    @Override
    public long getCurrentPosition() {
        return this.validator.position;
    }

    @Override
    public void run() {
        try {
            Logger.debug("Json validation started: " + this);
            this.result = new ValidationResult();
            this.validator = new FileJsonValidator(this.filePath);
            this.cancelled.set(false);
            // Sharing the same AtomicBoolean is what lets cancel() reach the validator's loop
            // while validate runs.
            this.validator.setCancelFlag(this.cancelled);
            this.running = true;
            this.validator.validate();
            if (this.cancelled.get()) {
                if (this.listener != null) {
                    this.listener.onCancelled();
                }

                this.failed = true;
            } else {
                this.result.documentCount = this.validator.getDocumentCount();
                if (this.listener != null) {
                    this.listener.onResult(this.result);
                }

                this.failed = false;
            }
        } catch (Exception e) {
            if (this.listener != null) {
                // Prefers the validator's stored error because, for parse errors, it wraps the
                // ParseException with the absolute position and surrounding text.
                if (this.validator != null && this.validator.getError() != null) {
                    this.listener.onError(this.validator.getError());
                } else {
                    this.listener.onError(e);
                }
            }

            this.failed = true;
        } finally {
            if (this.validator != null) {
                this.validator.close();
            }

            this.running = false;
            // After any ending, including success, isCancelled reports true.
            this.cancelled.set(true);
            Logger.debug("Json validation terminated with " + !this.failed + " : " + this);
        }

    }

    public void setListener(ValidationListener listener) {
        this.listener = listener;
    }
}
