/*
 * Pairs each type a CSV column can be imported as with the label shown to the user and the
 * document field type its values take.
 */
package t3.utils.export;

import t3.utils.document.FieldType;

/**
 * The type a CSV column is imported as.
 */
public enum ColumnType {

    STRING("String", FieldType.STRING),

    INT32("Int32", FieldType.INT32),

    INT64("Int64", FieldType.INT64),

    DOUBLE("Double", FieldType.DOUBLE),

    DECIMAL128("Decimal128", FieldType.DECIMAL128),

    BOOLEAN("Boolean", FieldType.BOOLEAN),

    DATE("Date", FieldType.DATE),

    OBJECT_ID("ObjectId", FieldType.OBJECT_ID);

    private final String description;

    /**
     * Public so that callers read the target field type directly; for example, DATE gives
     * FieldType.DATE.
     */
    public final FieldType type;

    ColumnType(String description, FieldType type) {
        this.description = description;
        this.type = type;
    }

    @Override
    public String toString() {
        return description;
    }
}
