/*
 * Adds to the inherited connection ids the list of units and the live connection objects found for
 * those ids. The two connection setters keep the inherited ids in step with the objects. toMap and
 * fromMap carry only the ids and the units, so after fromMap both connection objects are null
 * until they are set. getCopy keeps the id and the connection objects, and duplicate gives the
 * copy a fresh random id.
 */
package t3.utils.sqlmigration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import t3.sqlnosql.connection.SqlConnectionDetails;
import t3.utils.connman.ConnectionEntry;
import t3.utils.sqlimport.SqlImportSettings;
import t3.utils.sqlimport.SqlImportUnit;

/**
 * A migration from SQL: its units (queries into collections) and the connections they run on.
 * The saved map holds the connection ids; the connections themselves are set beside it.
 */
public class MigrationFromSqlJob extends SqlImportSettings {

    /**
     * The constructor copies the caller's list, so later changes to that list don't reach this
     * one. getEntries hands out this list itself, so changes made through it do.
     */
    private final List<SqlImportUnit> entries;
    /**
     * Not written by toMap, and null until set.
     */
    private SqlConnectionDetails sourceConnection;
    private ConnectionEntry targetConnection;

    public MigrationFromSqlJob(UUID id, UUID sourceConnectionId, UUID targetConnectionId, List<SqlImportUnit> entries) {
        super(id, sourceConnectionId, targetConnectionId);
        this.entries = new ArrayList<>(entries);
    }

    public List<SqlImportUnit> getEntries() {
        return entries;
    }

    /** The MongoDB connection the units write to. */
    public UUID getConnectionId() {
        return getTargetConnectionId();
    }

    public SqlConnectionDetails getSourceConnectionInfo() {
        return sourceConnection;
    }

    /**
     * Passing null clears the object but leaves the saved source connection id as it was.
     */
    public void setSourceConnection(SqlConnectionDetails sourceConnection) {
        this.sourceConnection = sourceConnection;
        if (sourceConnection != null) {
            setSourceConnectionId(sourceConnection.getId());
        }
    }

    public ConnectionEntry getTargetConnectionInfo() {
        return targetConnection;
    }

    /**
     * Passing null clears the object but leaves the target connection id as it was.
     */
    public void setTargetConnection(ConnectionEntry targetConnection) {
        this.targetConnection = targetConnection;
        if (targetConnection != null) {
            setTargetConnectionId(targetConnection.getId());
        }
    }

    /** The target connection, which task lists show the migration under. */
    public Object getRelatedObject() {
        return targetConnection;
    }

    public String getSourceName() {
        // Gives "" while no source connection object is set, for example right after fromMap.
        return sourceConnection == null ? "" : sourceConnection.getName();
    }

    /** A copy of the same migration. */
    public MigrationFromSqlJob getCopy() {
        // The constructor copies the list of units into a new list, but the units and the
        // connection objects are shared with this migration.
        MigrationFromSqlJob copy = new MigrationFromSqlJob(getId(), getSourceConnectionId(), getTargetConnectionId(), entries);
        copy.sourceConnection = sourceConnection;
        copy.targetConnection = targetConnection;
        return copy;
    }

    /** A copy under a new id. */
    public MigrationFromSqlJob duplicate() {
        MigrationFromSqlJob copy = getCopy();
        copy.setId(UUID.randomUUID());
        return copy;
    }

    /**
     * @param withId whether the map keeps the migration's id
     */
    public Map toMap(boolean withId) {
        Map map = new HashMap<>();
        // Without the id, fromMap gives the migration a new random id when it reads the map.
        if (withId) {
            // The id must be set here, or toString throws NullPointerException.
            map.put("id", getId().toString());
        }
        // A null id is written as the string "null", which uuid() reads back as null.
        map.put("sourceConnectionId", String.valueOf(getSourceConnectionId()));
        map.put("targetConnectionId", String.valueOf(getTargetConnectionId()));
        map.put("entries", entries.stream().map(SqlImportUnit::toMap).collect(Collectors.toList()));
        return map;
    }

    public static MigrationFromSqlJob fromMap(Map map) {
        // The "entries" key must hold a list of maps; without it stream() throws
        // NullPointerException.
        List<SqlImportUnit> entries = ((List<Map>) map.get("entries")).stream().map(SqlImportUnit::fromMap).collect(Collectors.toList());
        return new MigrationFromSqlJob(map.containsKey("id") ? UUID.fromString((String) map.get("id")) : UUID.randomUUID(),
                uuid(map.get("sourceConnectionId")), uuid(map.get("targetConnectionId")), entries);
    }

    private static UUID uuid(Object value) {
        // Accepts null or "null" as no id; any other value must be a String in UUID form, or
        // fromString throws IllegalArgumentException.
        return value == null || "null".equals(value) ? null : UUID.fromString((String) value);
    }
}
