package t3.utils.settings;

/**
 * The view a collection opens in by default.
 */
public enum ViewType {
    COLLECTION_VIEW,
    /**
     * Stored by name, so renaming a constant breaks saved default views.
     */
    SQL
}
