package t3.utils.sqlimport.source;

import t3.sqlnosql.connection.SqlConnector;
import t3.sqlnosql.jdbc.SqlReader;
import t3.utils.conversion.DocumentConverter;
import t3.utils.document.DocumentRecord;
import t3.utils.transfer.importexport.sources.DocumentSource;

/**
 * The rows of a SQL query as documents, a field per column; the count query tells how many
 * there are.
 */
public class SqlQuerySource implements DocumentSource {

    private final SqlReader reader;
    private final String query;
    private final String countQuery;
    private final int limit;
    private final int fetchSize;
    private SqlReader.Rows rows;

    /**
     * @param limit the most rows read, -1 for all
     * @param fetchSize how many rows are fetched at a time, -1 for the driver's default
     */
    public SqlQuerySource(SqlConnector connector, String query, String countQuery, int limit, int fetchSize) {
        this.reader = new SqlReader(connector.getDetails());
        this.query = query;
        this.countQuery = countQuery;
        this.limit = limit;
        this.fetchSize = fetchSize;
    }

    public String getDisplayString() {
        return query;
    }

    public void open() throws Exception {
        // open must run before hasNext and next; until then rows is null.
        rows = reader.readQuery(query, limit, fetchSize);
    }

    public boolean hasNext() throws Exception {
        return rows.hasNext();
    }

    public DocumentRecord next() throws Exception {
        return DocumentConverter.convert(rows.next());
    }

    /** The count query's number, within the limit; -1 without a count query. */
    public long count() throws Exception {
        if (countQuery == null) {
            return -1;
        }
        long count = reader.count(countQuery);
        // The limit caps the count so that it matches the rows actually read: 5000 rows with a
        // limit of 1000 count as 1000. A negative limit leaves the count as it is.
        return limit >= 0 ? Math.min(count, limit) : count;
    }

    public void close() throws Exception {
        // close may be called when open never ran, and then there is nothing to close.
        if (rows != null) {
            rows.close();
        }
    }
}
