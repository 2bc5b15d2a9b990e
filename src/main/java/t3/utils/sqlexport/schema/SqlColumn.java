package t3.utils.sqlexport.schema;

import t3.utils.document.FieldType;

/**
 * A column of a migration's table: the table's key, the key of the row it belongs to or links,
 * an array item's index, or a field's value.
 */
public class SqlColumn {

    /**
     * The role decides how mapRow fills the value.
     */
    public enum Role { KEY, PARENT, LINK, INDEX, VALUE }

    private final String name;
    private final Role role;
    private final FieldType type;
    private final String field;
    /**
     * Used both for the foreign key and to find a table's child tables.
     */
    private final SqlTable referenced;

    /**
     * @param field the field the value comes from (VALUE and LINK), else null
     * @param referenced the table whose key a PARENT or LINK column holds, else null
     */
    public SqlColumn(String name, Role role, FieldType type, String field, SqlTable referenced) {
        this.name = name;
        this.role = role;
        this.type = type;
        this.field = field;
        this.referenced = referenced;
    }

    public String getName() {
        return name;
    }

    public Role getRole() {
        return role;
    }

    public FieldType getType() {
        return type;
    }

    public String getField() {
        return field;
    }

    public SqlTable getReferenced() {
        return referenced;
    }

    /** The column's SQL type for its field type. */
    public String getSqlType() {
        switch (type) {
            case INT32:
                return "INTEGER";
            case INT64:
                return "BIGINT";
            case DOUBLE:
                return "DOUBLE PRECISION";
            case DECIMAL128:
                // 38 digits, 10 of them after the point, which leaves 28 before it.
                return "DECIMAL(38,10)";
            case BOOLEAN:
                return "BOOLEAN";
            case DATE:
                return "TIMESTAMP";
            default:
                // Every other type is stored as text, matching convert's default of a string.
                return "VARCHAR(4000)";
        }
    }
}
