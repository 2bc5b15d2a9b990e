package t3.utils;

/**
 * Thrown when the user cancels an operation; callers treat it as a silent stop.
 */
public class CancelledException extends Exception {

    /**
     * Fixed because Exception is Serializable.
     */
    private static final long serialVersionUID = 1L;

    public CancelledException(String message) {
        super(message);
    }
}
