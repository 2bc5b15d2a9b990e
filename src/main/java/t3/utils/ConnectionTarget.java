package t3.utils;

/**
 * The connection, database and collection an action works on.
 */
public final class ConnectionTarget {

    /** A t3.utils.connman.Connection. */
    public final Object connection;

    public final String database;

    public final String collection;

    /**
     * The constructor checks nothing, so any of the three may be null.
     */
    public ConnectionTarget(Object connection, String database, String collection) {
        this.connection = connection;
        this.database = database;
        this.collection = collection;
    }
}
