/*
 * Holds, unchanged after construction, the three values that name the collection a reschema unit
 * reads: the connection's UUID, the database name and the collection name.
 */
package t3.eldanex.gui.reschema;

import java.util.UUID;

/**
 * The collection a reschema unit reads: its connection's id, database and name.
 */
public class ReschemaSource {

    /**
     * The connection is known by its id only; the connection itself is not held.
     */
    private final UUID connectionId;
    private final String databaseName;
    private final String collectionName;

    public ReschemaSource(final UUID connectionId, final String databaseName, final String collectionName) {
        this.connectionId = connectionId;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }
}
