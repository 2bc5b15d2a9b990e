package t3.utils.sqlexport.schema;

import java.util.ArrayList;
import java.util.List;

import t3.sqlnosql.tosql.SqlObject;

/**
 * A table of a migration: the collection's, an embedded document's or an array's.
 */
public class SqlTable {

    private final String name;
    private final SqlObject source;
    private final List<SqlColumn> columns = new ArrayList<>();

    public SqlTable(String name, SqlObject source) {
        this.name = name;
        this.source = source;
    }

    public String getName() {
        return name;
    }

    /** The collection, embedded document or array the rows come from. */
    public SqlObject getSource() {
        return source;
    }

    public List<SqlColumn> getColumns() {
        return columns;
    }

    public void addColumn(SqlColumn column) {
        columns.add(column);
    }

    /**
     * Returns the first column with the role, or null when none has it; a later column with the
     * same role is never returned.
     */
    public SqlColumn getColumn(SqlColumn.Role role) {
        return columns.stream().filter(c -> c.getRole() == role).findFirst().orElse(null);
    }
}
