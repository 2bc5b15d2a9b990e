package t3.eldanex.gui.migrationsql;

/**
 * A collection picked as a migration's source: its database (schema) and name (table).
 */
public class SourceSelection {

    /**
     * Either part may be null: a dialog opened without an initial selection passes null for both.
     */
    private final String schema;
    private final String table;

    public SourceSelection(String schema, String table) {
        this.schema = schema;
        this.table = table;
    }

    public String getSchema() {
        return schema;
    }

    public String getTable() {
        return table;
    }
}
