package t3.tasks;

/**
 * A saved query: the archive import job its tab built.
 */
public class QueryDocument extends TaskDocument {

    public QueryDocument(String name, Object job) {
        super(name, job);
    }

    /**
     * The query the tab loads.
     */
    public QueryDocument getQuery() {
        return this;
    }
}
