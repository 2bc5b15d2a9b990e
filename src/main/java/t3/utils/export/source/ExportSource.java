package t3.utils.export.source;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.ConnectionManager;

/**
 * What an export unit reads: documents of a connection, database, collection, view, query or
 * collection tab. It makes one cursor context per collection it reads.
 */
public abstract class ExportSource {

    protected final UUID connectionId;
    protected final String databaseName;
    protected final String collectionName;

    protected ExportSource(UUID connectionId, String databaseName, String collectionName) {
        this.connectionId = connectionId;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    public abstract SourceType getType();

    public abstract List createExportCursors(ExportContextFactory contexts);

    public List createPreviewCursors(ExportContextFactory contexts) {
        // By default a preview reads the same cursors; the factory limits how many documents they
        // give.
        return createExportCursors(contexts);
    }

    public SourceType getKind() {
        return getType();
    }

    public String getTypeName() {
        return getType().getTitle();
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

    public String getConnectionName() {
        ConnectionEntry entry = ConnectionManager.getInstance().findConnection(connectionId);
        // A connection missing from the connection manager is shown by a placeholder name.
        return entry == null ? "(connection not saved)" : entry.getName();
    }

    /**
     * The namespace read: database.collection, the database, or the connection.
     */
    public String getName() {
        // Example: db1.users for a collection source, db1 for a database, the connection's name
        // for a connection.
        if (collectionName != null) {
            return databaseName + "." + collectionName;
        }
        return databaseName != null ? databaseName : getConnectionName();
    }

    public String getDisplayName() {
        return getName() + " @ " + getConnectionName();
    }

    public String getSummary() {
        return getTypeName() + ": " + getDisplayName();
    }

    /**
     * The source's own text (a query), or its name.
     */
    public String getText() {
        return getName();
    }

    public boolean isMultiLine() {
        return getText().contains("\n");
    }

    public String getHint() {
        return getTypeName();
    }

    public String getDetail() {
        return getDisplayName();
    }

    public String getDefaultTableName() {
        // The collection's name, else the database's; null for a connection source.
        return collectionName != null ? collectionName : databaseName;
    }

    /**
     * Whether the source reads data kept in the database (and not a tab's current result).
     */
    public boolean isPersisted() {
        // Only SELECTED_DOCUMENTS is not saveable, so every other kind counts as persisted.
        return !getType().isNotSaveable();
    }

    /**
     * Whether it reads a single collection or view.
     */
    public boolean isSimple() {
        // Every source with a collection counts as simple, queries and selected documents
        // included.
        return collectionName != null;
    }

    public boolean supportsCollectionFormats() {
        return isSimple();
    }

    /**
     * Whether the source is set up so that it can be read (a query that parses).
     */
    public boolean isValid() {
        return true;
    }

    /**
     * A source that can no longer be read as it was set up.
     */
    public boolean isStale() {
        return false;
    }

    public boolean isReadOnly() {
        return isStale();
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        // Subclasses add their own keys to this map; the type is stored by constant name.
        map.put("type", getType().name());
        map.put("connectionId", connectionId);
        map.put("database", databaseName);
        map.put("collection", collectionName);
        return map;
    }

    @Override
    public boolean equals(Object o) {
        // Sources of the same class are equal when their maps are equal, so two sources with the
        // same settings match.
        return o != null && getClass() == o.getClass() && toMap().equals(((ExportSource) o).toMap());
    }

    @Override
    public int hashCode() {
        // Hashes the class and the map, as equals compares them.
        return Objects.hash(getClass(), toMap());
    }
}
