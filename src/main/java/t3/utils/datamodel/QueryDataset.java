package t3.utils.datamodel;

/**
 * The rows of a SQL query.
 */
public class QueryDataset extends Dataset {

    /**
     * The query text as given; the dataset's rows are its results.
     */
    private final String sql;

    public QueryDataset(String name, String sql) {
        super(name);
        this.sql = sql;
    }

    public String getSql() {
        return sql;
    }
}
