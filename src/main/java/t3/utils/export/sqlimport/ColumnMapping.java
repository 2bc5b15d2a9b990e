package t3.utils.export.sqlimport;

import t3.utils.document.FieldType;

/**
 * An included column of an SQL import: the column, its SQL type, and the field and type it
 * becomes.
 */
public class ColumnMapping {

    /**
     * All four values are final and set once when the mapping is made.
     */
    private final String sqlName;
    private final String sqlType;
    private final String fieldName;
    private final FieldType mongoType;

    /**
     * Takes the entry's values at this moment; later changes to the entry don't reach the mapping.
     */
    public ColumnMapping(ColumnEntry entry) {
        this(entry.getSqlName(), entry.getSqlType(), entry.getFieldName(), entry.getMongoType());
    }

    public ColumnMapping(String sqlName, String sqlType, String fieldName, FieldType mongoType) {
        this.sqlName = sqlName;
        this.sqlType = sqlType;
        this.fieldName = fieldName;
        this.mongoType = mongoType;
    }

    public String getSqlName() {
        return sqlName;
    }

    public String getSqlType() {
        return sqlType;
    }

    public String getFieldName() {
        return fieldName;
    }

    public FieldType getMongoType() {
        return mongoType;
    }
}
