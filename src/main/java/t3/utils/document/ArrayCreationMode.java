package t3.utils.document;

/** How an SQL import turns the rows of a one-to-many join into a document field. */
public enum ArrayCreationMode {
    /**
     * Each description is shown to users; the help text names both modes, so keep the two in step.
     */
    ALWAYS("Always create an array"),
    MULTIPLE_ROWS_ONLY("Create an array only for several rows");

    private final String description;

    ArrayCreationMode(final String description) {
        this.description = description;
    }

    public String getUserFriendlyDescription() {
        return description;
    }

    public static String getHelpText() {
        return "How joined rows are stored in a document: always as an array, or as an array only when"
                + " there is more than one row (a single row becomes an embedded document).";
    }
}
