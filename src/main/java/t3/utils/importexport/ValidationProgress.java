/*
 * Ends the task on each of the three outcomes: a result finishes it with the document count as its
 * text, while cancellation and errors fail it, cancellation with no cause.
 */
package t3.utils.importexport;

import t3.utils.tasks.ProgressTask;

/**
 * Ends the task of a JSON validation with its outcome.
 */
class ValidationProgress implements ValidationListener {

    private final ProgressTask task;

    ValidationProgress(ProgressTask task) {
        this.task = task;
    }

    @Override
    public void onResult(ValidationResult outcome) {
        task.setDescription(outcome.documentCount + " documents");
        task.finish();
    }

    @Override
    public void onCancelled() {
        task.fail("JSON validation cancelled", null);
    }

    @Override
    public void onError(Throwable error) {
        task.fail("Invalid JSON", error);
    }
}
