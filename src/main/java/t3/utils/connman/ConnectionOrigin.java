package t3.utils.connman;

/**
 * Where the user opened a connection from.
 */
public enum ConnectionOrigin {
    /**
     * Only logged, by ConnectionManager.open, to record where a connection was opened from.
     */
    CONNECTION_MANAGER, RECENT_CONNECTION
}
