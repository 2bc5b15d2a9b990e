package t3.utils.connman;

/**
 * A connection could not be opened: an unknown host, a server that does not answer, refused
 * credentials.
 */
public class ConnectionException extends Exception {

    /**
     * ConnectionManager shows this message to the user as it stands.
     */
    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }

}
