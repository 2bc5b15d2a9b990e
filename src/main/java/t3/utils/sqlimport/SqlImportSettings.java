package t3.utils.sqlimport;

import java.util.UUID;

/**
 * The connections of a migration from SQL: the SQL source and the MongoDB target, and the id
 * its runs are marked running by.
 */
public class SqlImportSettings {

    private UUID id;
    /**
     * Either connection id may be null; MigrationFromSqlJob saves a null id as the text "null".
     */
    private UUID sourceConnectionId;
    private UUID targetConnectionId;

    public SqlImportSettings(UUID id, UUID sourceConnectionId, UUID targetConnectionId) {
        this.id = id;
        this.sourceConnectionId = sourceConnectionId;
        this.targetConnectionId = targetConnectionId;
    }

    public UUID getId() {
        return id;
    }

    /**
     * Protected so that only a subclass changes the id, as MigrationFromSqlJob.duplicate does for
     * its copy.
     */
    protected void setId(UUID id) {
        this.id = id;
    }

    public UUID getSourceConnectionId() {
        return sourceConnectionId;
    }

    public void setSourceConnectionId(UUID sourceConnectionId) {
        this.sourceConnectionId = sourceConnectionId;
    }

    public UUID getTargetConnectionId() {
        return targetConnectionId;
    }

    public void setTargetConnectionId(UUID targetConnectionId) {
        this.targetConnectionId = targetConnectionId;
    }
}
