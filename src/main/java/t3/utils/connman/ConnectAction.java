package t3.utils.connman;

/**
 * What follows once a connection is open.
 */
public enum ConnectAction {
    /** Only connect: the connection joins the tree. */
    CONNECT
}
