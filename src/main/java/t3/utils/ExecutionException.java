package t3.utils;

/**
 * A query or command that cannot be run as given.
 */
public class ExecutionException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Keeps only a message, no cause, so any detail must go into the text.
     */
    public ExecutionException(String message) {
        super(message);
    }
}
