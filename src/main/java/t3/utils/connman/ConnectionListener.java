package t3.utils.connman;

/**
 * Told when a connection is closed, so that views on it can let it go.
 */
@FunctionalInterface
public interface ConnectionListener {

    /**
     * Receives the connection that closed, so each view can check whether it is its own.
     */
    void connectionClosed(Connection connection);

}
