package t3.utils.export.sqlimport;

import t3.utils.document.FieldType;

/**
 * A row of the SQL import's column grid: a column and the field it goes to.
 */
public class ColumnEntry {

    private final String sqlName;
    private final String sqlType;
    /**
     * Protected so subclasses can change the field, type and inclusion.
     */
    protected String fieldName;
    protected FieldType mongoType;
    protected boolean included;

    public ColumnEntry(String sqlName, String sqlType, String fieldName, FieldType mongoType, boolean included) {
        this.sqlName = sqlName;
        this.sqlType = sqlType;
        this.fieldName = fieldName;
        this.mongoType = mongoType;
        this.included = included;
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

    public boolean isIncluded() {
        return included;
    }

    /** Whether the user can include or leave out the column (not while only saved mappings are shown). */
    public boolean isCheckable() {
        // The base entry, built from saved mappings, can't be toggled; a subclass overrides this
        // to allow it.
        return false;
    }
}
