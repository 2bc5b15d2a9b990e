package t3.jobs;

/**
 * A saved job (or a part of it) cannot be read back from its stored form.
 */
public class DeserializationException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare or catch it.
     */
    public DeserializationException(String message) {
        super(message);
    }
}
