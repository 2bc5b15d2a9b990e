package t3.tasks;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import t3.utils.connman.Connection;

/**
 * A saved mongodump archive import: the target connection, database and collection of the BSON
 * archive import tab, with its restore configuration.
 */
public class TableDocument extends TaskDocument {

    private final UUID connectionId;
    private final String databaseName;
    private final String collectionName;
    private Object configuration;

    /**
     * A null connection leaves the connection id null.
     */
    public TableDocument(String name, Connection connection, String databaseName, String collectionName) {
        super(name, null);
        this.connectionId = connection != null ? connection.getId() : null;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    @Override
    public List<UUID> getConnectionIds() {
        return connectionId == null ? Collections.emptyList() : Collections.singletonList(connectionId);
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public void setConfiguration(Object configuration) {
        this.configuration = configuration;
    }

    public <C> C getConfiguration() {
        @SuppressWarnings("unchecked")
        C c = (C) configuration;
        return c;
    }
}
