package t3.utils.export.sqlimport;

import t3.utils.document.FieldType;

/**
 * A column of the loaded table schema, which the user includes, names and types.
 */
public class EditableColumnEntry extends ColumnEntry {

    public EditableColumnEntry(String sqlName, String sqlType, String fieldName, FieldType mongoType, boolean included) {
        super(sqlName, sqlType, fieldName, mongoType, included);
    }

    /**
     * These setters change only the entry. Callers then call refreshMappings so the change reaches
     * the import unit and the preview.
     */
    public void setIncluded(boolean included) {
        this.included = included;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setMongoType(FieldType mongoType) {
        this.mongoType = mongoType;
    }

    /**
     * The grid's check listeners undo toggles only for entries that are not checkable, so these
     * rows can always be checked.
     */
    @Override
    public boolean isCheckable() {
        return true;
    }
}
