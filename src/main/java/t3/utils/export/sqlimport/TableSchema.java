package t3.utils.export.sqlimport;

import java.sql.Types;
import java.util.List;
import java.util.stream.Collectors;

import t3.sqlnosql.connection.SqlConnector;
import t3.utils.document.FieldType;

/**
 * The columns of the table an SQL import reads, each included under its own name with the
 * MongoDB type of its SQL type, or as the saved mappings had it.
 */
public class TableSchema {

    private final List<EditableColumnEntry> columns;

    private TableSchema(List<EditableColumnEntry> columns) {
        this.columns = columns;
    }

    public List<EditableColumnEntry> getColumns() {
        return columns;
    }

    /**
     * One entry per column, in the given order; an empty list gives an empty schema.
     */
    public static TableSchema of(List<SqlConnector.Column> columns) {
        // Every column starts included, with its SQL name used again as the field name. A column
        // price of type DECIMAL becomes an entry mapping price to price as DECIMAL128.
        return new TableSchema(columns.stream()
                .map(c -> new EditableColumnEntry(c.getName(), c.getTypeName(), c.getName(), mongoType(c.getSqlType()), true))
                .collect(Collectors.toList()));
    }

    /**
     * The saved mappings' field names and types for their columns; the other columns are left
     * out.
     */
    public static TableSchema of(List<SqlConnector.Column> columns, List<ColumnMapping> mappings) {
        TableSchema schema = of(columns);
        for (EditableColumnEntry entry : schema.columns) {
            // Matching is by exact, case-sensitive SQL name. If two mappings share a name, the
            // first one wins, and mappings whose column is gone are dropped.
            ColumnMapping saved = mappings.stream().filter(m -> m.getSqlName().equals(entry.getSqlName())).findFirst().orElse(null);
            // An unmapped column stays in the schema but is excluded, and it keeps its default
            // name and type.
            entry.setIncluded(saved != null);
            if (saved != null) {
                entry.setFieldName(saved.getFieldName());
                entry.setMongoType(saved.getMongoType());
            }
        }
        return schema;
    }

    /** The MongoDB type a column of that java.sql.Types type is imported as. */
    static FieldType mongoType(int sqlType) {
        // TIME becomes DATE, as DATE and TIMESTAMP do. Any code not listed here, such as VARCHAR,
        // CHAR or CLOB, becomes STRING.
        switch (sqlType) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return FieldType.INT32;
            case Types.BIGINT:
                return FieldType.INT64;
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                return FieldType.DOUBLE;
            case Types.NUMERIC:
            case Types.DECIMAL:
                return FieldType.DECIMAL128;
            case Types.BIT:
            case Types.BOOLEAN:
                return FieldType.BOOLEAN;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return FieldType.DATE;
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return FieldType.BINARY;
            default:
                return FieldType.STRING;
        }
    }
}
