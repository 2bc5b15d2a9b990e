/*
 * Holds the connection, database and collection that a collection import reads from. All three are
 * final and set once in the constructor.
 */
package t3.utils.export.imports;

import java.util.UUID;

/**
 * The collection a collection import reads.
 */
public class ExportTarget {

    private final UUID connectionId;
    private final String sourceDatabase;
    private final String sourceCollection;

    public ExportTarget(UUID connectionId, String sourceDatabase, String sourceCollection) {
        this.connectionId = connectionId;
        this.sourceDatabase = sourceDatabase;
        this.sourceCollection = sourceCollection;
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public String getSourceDatabase() {
        return sourceDatabase;
    }

    public String getSourceCollection() {
        return sourceCollection;
    }
}
