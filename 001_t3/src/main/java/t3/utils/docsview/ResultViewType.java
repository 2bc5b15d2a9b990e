package t3.utils.docsview;

/**
 * What a documents view shows: a collection's documents, or a view's, which can't be edited.
 */
public enum ResultViewType {
    COLLECTION,
    VIEW
}
