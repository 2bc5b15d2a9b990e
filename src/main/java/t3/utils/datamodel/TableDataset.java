package t3.utils.datamodel;

/**
 * The rows of one SQL table.
 */
public class TableDataset extends Dataset {

    /**
     * Names the table by schema and name.
     */
    private final Table table;

    public TableDataset(String name, Table table) {
        super(name);
        this.table = table;
    }

    public Table getTable() {
        return table;
    }

    /**
     * A table by its schema (null for the connection's default) and name.
     */
    public static class Table {

        private final String schema;
        private final String name;

        /**
         * The schema may be null; the name names the table within that schema.
         */
        public Table(String schema, String name) {
            this.schema = schema;
            this.name = name;
        }

        public String getSchema() {
            return schema;
        }

        public String getName() {
            return name;
        }
    }
}
