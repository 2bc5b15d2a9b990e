package t3.comparison;

/**
 * How a field rule meets a document path: the whole path, the field name anywhere in it, or not applicable (the _id rule).
 */
public enum MatchType {
    /**
     * matchesPath tests ANY_OCCURRENCE by whole segment and the others by exact path.
     */
    ABSOLUTE_PATH, ANY_OCCURRENCE, N_A
}
