package t3.utils.connman;

/**
 * What a list of connections, such as the recent connections menu, shows of a saved connection.
 */
public interface ConnectionDescriptor {

    /**
     * Connection passes true for its display name and error messages.
     */
    String getDisplayName(boolean withHosts);

    ConnectionEntry.Type getType();

    /** A decoration of the connection's menu item, or null for none. */
    String getDecoration();

}
