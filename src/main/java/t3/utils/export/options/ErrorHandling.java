package t3.utils.export.options;

/** What an SQL import does with a value that can't be converted to its field's type. */
public enum ErrorHandling {
    /**
     * Each constant carries the text shown to the user for it.
     */
    ABORT("Stop the import"),
    SKIP_ROW("Skip the row"),
    INSERT_NULL("Insert a null value");

    private final String description;

    ErrorHandling(final String description) {
        this.description = description;
    }

    public String getUserFriendlyDescription() {
        return description;
    }
}
