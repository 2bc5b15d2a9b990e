package t3.utils.document;

import org.bson.BsonType;

/** The type of a document field: the BSON types, and MULTIPLE for a field seen with several types. */
public enum FieldType {
    DOUBLE(BsonType.DOUBLE),
    STRING(BsonType.STRING),
    OBJECT(BsonType.DOCUMENT),
    ARRAY(BsonType.ARRAY),
    BINARY(BsonType.BINARY),
    UNDEFINED(BsonType.UNDEFINED),
    OBJECT_ID(BsonType.OBJECT_ID),
    BOOLEAN(BsonType.BOOLEAN),
    DATE(BsonType.DATE_TIME),
    NULL(BsonType.NULL),
    REGEX(BsonType.REGULAR_EXPRESSION),
    DB_POINTER(BsonType.DB_POINTER),
    CODE(BsonType.JAVASCRIPT),
    SYMBOL(BsonType.SYMBOL),
    CODE_WITH_SCOPE(BsonType.JAVASCRIPT_WITH_SCOPE),
    INT32(BsonType.INT32),
    TIMESTAMP(BsonType.TIMESTAMP),
    INT64(BsonType.INT64),
    DECIMAL128(BsonType.DECIMAL128),
    MIN_KEY(BsonType.MIN_KEY),
    MAX_KEY(BsonType.MAX_KEY),
    /**
     * MULTIPLE has no BSON type, so its id is 0.
     */
    MULTIPLE(null);

    private final BsonType bsonType;

    FieldType(final BsonType bsonType) {
        this.bsonType = bsonType;
    }

    /** The BSON type number ($type), 0 for MULTIPLE. */
    public int getMongoTypeId() {
        // Ids come from BsonType; for example, DOUBLE gives 1 and STRING gives 2.
        return bsonType == null ? 0 : bsonType.getValue();
    }

    public static FieldType fromMongoTypeId(final int id) {
        // A linear search: 0 gives MULTIPLE, and an id that no constant has throws.
        for (final FieldType type : values()) {
            if (type.getMongoTypeId() == id) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown BSON type " + id);
    }

    /** The type of a name such as "objectId", "OBJECT_ID" or "int32"; null if none has it. */
    public static FieldType fromString(final String name) {
        if (name == null) {
            return null;
        }
        // Underscores are dropped on both sides and case is ignored, so objectId, OBJECT_ID and
        // object_id all give OBJECT_ID. BSON names are not matched, so dateTime gives null.
        final String key = name.replace("_", "");
        for (final FieldType type : values()) {
            if (type.name().replace("_", "").equalsIgnoreCase(key)) {
                return type;
            }
        }
        return null;
    }
}
