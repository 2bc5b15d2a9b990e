package t3.utils.export.options;

/** What an SQL import does with a SQL NULL. */
public enum NullHandling {
    INSERT_NULL("Insert the field with a null value"),
    /**
     * The field is left out of the document, not written as null.
     */
    SKIP_FIELD("Leave the field out");

    private final String description;

    NullHandling(final String description) {
        this.description = description;
    }

    public String getUserFriendlyDescription() {
        return description;
    }
}
