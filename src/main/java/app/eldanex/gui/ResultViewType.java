package app.eldanex.gui;

/**
 * What a documents view shows: a collection's documents, or a view's, which can't be edited.
 */
public enum ResultViewType {
    COLLECTION,
    /**
     * Only VIEW makes isReadOnly true; a view lists no index names.
     */
    VIEW
}
