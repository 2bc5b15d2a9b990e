package t3.utils.shell;

/**
 * A query that the shell reported has a part of the wrong type.
 */
public class InvalidQueryException extends Exception {

    /**
     * The message is kept as the exception's detail text, unchanged.
     */
    public InvalidQueryException(String message) {
        super(message);
    }
}
