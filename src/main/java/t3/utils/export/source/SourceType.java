package t3.utils.export.source;

/**
 * The kinds of export source. Stored by constant name. A kind that is not saveable reads what an
 * open collection tab shows, so a saved task can't bring it back as it was.
 */
public enum SourceType {
    CONNECTION("Connection", false),
    DATABASE("Database", false),
    COLLECTION("Collection", false),
    VIEW("View", false),
    FIND_QUERY("Find query", false),
    AGGREGATE_QUERY("Aggregation query", false),
    /**
     * The only kind with the not-saveable flag set.
     */
    SELECTED_DOCUMENTS("Selected documents", true);

    private final String title;
    /**
     * ExportSource.isPersisted is the negation of this flag.
     */
    private final boolean notSaveable;

    SourceType(String title, boolean notSaveable) {
        this.title = title;
        this.notSaveable = notSaveable;
    }

    public String getTitle() {
        return title;
    }

    public boolean isNotSaveable() {
        return notSaveable;
    }
}
