package t3.comparison;

/**
 * Which fields of a document pair are compared: all, only the comparison fields, or all but the ignored fields.
 */
public enum CompareMode {
    ALL_FIELDS, SPECIFIC_FIELDS, ALL_FIELDS_EXCEPT;

    /** The constant written by toMap; anything else (or none) is ALL_FIELDS. */
    public static CompareMode fromString(String name) {
        for (CompareMode mode : values()) {
            if (mode.name().equals(name)) {
                return mode;
            }
        }
        // Unknown, differently cased or null names fall back here instead of throwing as valueOf
        // would.
        return ALL_FIELDS;
    }
}
