package t3.utils.export;

/**
 * What a collection copy does with a target collection of the same name.
 */
public enum CopyAction {
    CREATE_NEW_TARGET("New collection"),
    REPLACE_TARGET("Replace the existing collection"),
    APPEND("Add the documents to the existing collection");

    private final String description;

    CopyAction(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        // The description is the radio button text CopyCollectionDialog shows for this action.
        return description;
    }
}
