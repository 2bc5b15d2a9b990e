package t3.utils.sqlexport.model;

import t3.utils.document.FieldType;

/**
 * One type that a field of a sampled collection was seen with, and how often. Each field holds
 * its own instances, so a type is told apart from the same type of another field by identity.
 */
public class MongoType {

    private final FieldType fieldType;
    /**
     * Mutable, because addMongoType folds the counts of later samples into the first instance of a
     * kind.
     */
    private int count;

    public MongoType(final FieldType fieldType, final int count) {
        this.fieldType = fieldType;
        this.count = count;
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    /** How many sampled values had this type. */
    public int getCount() {
        return count;
    }

    /**
     * Package-private, so counts are only merged from within the model package.
     */
    void add(final int values) {
        count += values;
    }

    @Override
    public String toString() {
        return fieldType.name();
    }
}
