/*
 * Holds one collection chosen in the collection picker as an immutable triple of connection id,
 * database name and collection name. The private constructor leaves the static factory as the only
 * way to build one, and nothing is checked, so any part may be null as passed.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.events;

import java.util.UUID;

/**
 * A collection picked in the collection picker: the connection's id, the database and the
 * collection.
 */
public final class PickerResult {

    private final UUID connectionId;
    private final String database;
    private final String collection;

    private PickerResult(UUID connectionId, String database, String collection) {
        this.connectionId = connectionId;
        this.database = database;
        this.collection = collection;
    }

    public static PickerResult of(UUID connectionId, String database, String collection) {
        return new PickerResult(connectionId, database, collection);
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }
}
