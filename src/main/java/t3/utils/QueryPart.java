package t3.utils;

/**
 * The parts of a find query that the user types as JSON.
 */
public enum QueryPart {
    /**
     * The declaration order is the order in which QueryValidator's EnumMap lists the parts.
     */
    QUERY("Query"),
    PROJECTION("Projection"),
    SORT("Sort");

    private final String description;

    QueryPart(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
