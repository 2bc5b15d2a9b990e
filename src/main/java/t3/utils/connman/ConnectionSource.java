package t3.utils.connman;

/**
 * Where the request to open a connection came from.
 */
public enum ConnectionSource {
    /** A quick-connect shortcut of the main window. */
    QUICK_CONNECT
}
