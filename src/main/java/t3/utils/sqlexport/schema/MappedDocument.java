package t3.utils.sqlexport.schema;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows one document maps to, in the order they can be inserted (a linked row before the row
 * that links it, a parent row before its array items).
 */
public class MappedDocument {

    /**
     * In the order mapRow added the rows, which is the order the inserts run.
     */
    private final List<Row> rows = new ArrayList<>();

    public List<Row> getRows() {
        return rows;
    }

    /** One row of a table: the value of each column. */
    public static class Row {

        private final SqlTable table;
        /**
         * Insertion order keeps the table's column order, and keys and values iterate alike, which
         * lets ScriptBuilder line up names, placeholders and values.
         */
        private final Map<SqlColumn, Object> values = new LinkedHashMap<>();

        public Row(SqlTable table) {
            this.table = table;
        }

        public SqlTable getTable() {
            return table;
        }

        public Map<SqlColumn, Object> getValues() {
            return values;
        }
    }
}
