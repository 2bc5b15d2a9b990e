/*
 * Turns a schema mapping into SQL statements, each wrapped in a ScriptStatement with its table:
 * one DROP for all tables, a CREATE per table, an ALTER per foreign key, and an INSERT per
 * document row. Every table and column name is quoted in the mapping's SQL format. Inserts use
 * parameter placeholders instead of inline values. The create and reference statements are built
 * separately so the caller can run all CREATEs before any reference.
 */
package t3.utils.sqlexport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import t3.sqlnosql.PendingStatement;
import t3.utils.sqlexport.schema.MappedDocument;
import t3.utils.sqlexport.schema.SqlColumn;
import t3.utils.sqlexport.schema.SqlSchemaMapping;
import t3.utils.sqlexport.schema.SqlTable;

/**
 * Builds the statements of a migration to SQL from its tables: drop, create, the references
 * between the tables, and the inserts of each document's rows (values as parameters).
 */
class ScriptBuilder {

    private final SqlSchemaMapping mapping;

    ScriptBuilder(SqlSchemaMapping mapping) {
        this.mapping = mapping;
    }

    /**
     * Quotes an identifier in the target format's style. Every table and column name in these
     * statements goes through here.
     */
    private String quote(String name) {
        return mapping.getIdentifierStrategy().getFormat().quote(name);
    }

    List dropStatements(boolean cascade) {
        // All tables go into a single statement. With tables a and b this gives DROP TABLE IF
        // EXISTS with quoted a and quoted b, then " CASCADE" when cascade is set.
        String tables = mapping.getTables().stream().map(t -> quote(t.getName())).collect(Collectors.joining(", "));
        return List.of(new ScriptStatement(null, new PendingStatement("DROP TABLE IF EXISTS " + tables + (cascade ? " CASCADE" : ""), List.of()), Map.of(), null));
    }

    List createTableStatements() {
        List<ScriptStatement> statements = new ArrayList<>();
        for (SqlTable table : mapping.getTables()) {
            StringBuilder sql = new StringBuilder("CREATE TABLE ").append(quote(table.getName())).append(" (");
            // Records where each column's definition starts in the CREATE text.
            Map<SqlColumn, Integer> offsets = new HashMap<>();
            for (SqlColumn column : table.getColumns()) {
                // The map is empty only before the first column, so the separator goes before
                // every later column.
                if (!offsets.isEmpty()) {
                    sql.append(", ");
                }
                // Records the offset after the separator, so it points at the column's name. With
                // a 16-character prefix and a first definition of 10 characters, the offsets are
                // 16 and 28.
                offsets.put(column, sql.length());
                sql.append(quote(column.getName())).append(' ').append(column.getSqlType());
                // A key column's primary key is declared inline with its definition.
                if (column.getRole() == SqlColumn.Role.KEY) {
                    sql.append(" PRIMARY KEY");
                }
            }
            statements.add(new ScriptStatement(table, new PendingStatement(sql.append(')').toString(), List.of()), offsets, null));
        }
        return statements;
    }

    List createReferenceStatements() {
        List<ScriptStatement> statements = new ArrayList<>();
        for (SqlTable table : mapping.getTables()) {
            for (SqlColumn column : table.getColumns()) {
                // A column with a referenced table becomes a foreign key to that table's KEY
                // column. Each reference is a separate ALTER, so it can run once every table
                // exists, whatever their order.
                if (column.getReferenced() != null) {
                    SqlTable referenced = column.getReferenced();
                    String sql = "ALTER TABLE " + quote(table.getName()) + " ADD FOREIGN KEY (" + quote(column.getName()) + ") REFERENCES "
                            + quote(referenced.getName()) + " (" + quote(referenced.getColumn(SqlColumn.Role.KEY).getName()) + ")";
                    statements.add(new ScriptStatement(table, new PendingStatement(sql, List.of()), Map.of(), null));
                }
            }
        }
        return statements;
    }

    List insertStatements(MappedDocument document) {
        List<ScriptStatement> statements = new ArrayList<>();
        for (MappedDocument.Row row : document.getRows()) {
            // Columns, placeholders and parameters all come from the same row map, so they line up
            // in its iteration order. A row with id and name gives two columns, "?, ?" and two
            // parameters.
            String columns = row.getValues().keySet().stream().map(c -> quote(c.getName())).collect(Collectors.joining(", "));
            String values = row.getValues().keySet().stream().map(c -> "?").collect(Collectors.joining(", "));
            String sql = "INSERT INTO " + quote(row.getTable().getName()) + " (" + columns + ") VALUES (" + values + ")";
            statements.add(new ScriptStatement(row.getTable(), new PendingStatement(sql, new ArrayList<>(row.getValues().values())), Map.of(), null));
        }
        return statements;
    }
}
