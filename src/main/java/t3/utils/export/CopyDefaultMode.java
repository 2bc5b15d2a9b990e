package t3.utils.export;

/**
 * Which actions a copy dialog offers first: all of them; a copy of a collection into itself
 * (no replacing); a duplicate in its own database (a new collection first, no replacing); or a
 * system collection (replacing only).
 */
public enum CopyDefaultMode {
    /**
     * CopyCollectionDialog.isOffered decides from these which actions are enabled.
     */
    DEFAULT, COPY_INTO_SELF, REPLACE_ONLY, DUPLICATE
}
