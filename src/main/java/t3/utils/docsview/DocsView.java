package t3.utils.docsview;

/**
 * A tab that shows documents found by a query: the main window's run, back, forward and edit actions work
 * on the active one.
 */
public interface DocsView {

    /** Runs the query from its first page. */
    void go();

    /** The previous page, or the first one. */
    void goBack(boolean toFirst);

    /** The next page, or the last one. */
    void goForward(boolean toLast);

    /**
     * The mode the view shows its documents in now.
     */
    DocsViewMode getMode();

    /** Shows the documents in the mode's view. */
    void setMode(DocsViewMode mode);

    void editDocument();

    void editGridRow();

    /** Opens the export wizard on the view's documents. */
    void runExport();

    /** Lists the queries run in the view; the chosen one runs again. */
    void showHistory();
}
