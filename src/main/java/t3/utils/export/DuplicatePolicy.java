package t3.utils.export;

/**
 * What an index import does when the target already has an index of a source index's name.
 */
public enum DuplicatePolicy {
    /** Nothing is imported. */
    ABORT
}
