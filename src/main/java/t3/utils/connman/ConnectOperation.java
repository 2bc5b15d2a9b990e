package t3.utils.connman;

/**
 * What a connection request asks of the connection manager.
 */
public enum ConnectOperation {
    /**
     * The only request: open the connection.
     */
    CONNECT
}
