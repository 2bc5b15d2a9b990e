/*
 * Receives how a validation run ended: its result, a cancellation or an error.
 */
package t3.utils.importexport;

public interface ValidationListener {
    void onResult(ValidationResult outcome);

    void onCancelled();

    void onError(Throwable error);
}
