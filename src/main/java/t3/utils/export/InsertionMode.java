package t3.utils.export;

/**
 * How documents are written into a collection that may already hold documents with the same _id.
 */
public enum InsertionMode {
    ALWAYS_INSERT_WITH_NEW_ID("Insert every document with a new _id"),
    INSERT_WITH_NEW_ID_ON_CLASH("Insert; give a new _id where the _id already exists"),
    OVERWRITE_EXISTING("Overwrite documents with the same _id"),
    DROP_EXISTING_COLLECTION("Drop the collection first, then insert");

    private final String longDescription;

    InsertionMode(String longDescription) {
        this.longDescription = longDescription;
    }

    /**
     * Returns the same text as toString. The import tabs fill their combos with this text and
     * select entries through toString, so the two must stay equal.
     */
    public String toLongDescription() {
        return longDescription;
    }

    /**
     * The long description: the import tabs select their combo entry by it.
     */
    @Override
    public String toString() {
        return longDescription;
    }
}
