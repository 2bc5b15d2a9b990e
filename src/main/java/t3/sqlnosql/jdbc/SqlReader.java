/*
 * Streams SQL rows as BSON documents over a JDBC connection built from one SqlConnectionDetails.
 * readTable and readQuery open a connection and hand it to a Rows iterator, which owns it from
 * then on and closes it in close; count opens and closes its own connection. Rows turns each row
 * into a Document column by column and passes every value through toMongoValue, so that each value
 * has a type BSON can hold. The caller must close a Rows, because its connection stays open until
 * then.
 */
package t3.sqlnosql.jdbc;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Decimal128;

import t3.sqlnosql.connection.SqlConnection;
import t3.sqlnosql.connection.SqlConnectionDetails;

/**
 * Reads the rows of a SQL table or query as documents: a field per column, by the column's label,
 * its value as MongoDB stores it (dates, decimals and bytes converted; a SQL NULL is null).
 */
public class SqlReader {

    private final SqlConnectionDetails source;

    public SqlReader(SqlConnectionDetails source) {
        this.source = source;
    }

    public SqlConnectionDetails getSource() {
        return source;
    }

    /**
     * The rows of a table, at most limit of them (-1: all).
     */
    public Rows readTable(String catalog, String schema, String table, int limit) throws SQLException {
        // Passes -1 as the fetch size so the driver's default applies; unlike getColumns in
        // SqlConnector, this quote includes the catalog.
        return readQuery("SELECT * FROM " + source.getSqlFormat().quote(catalog, schema, table), limit, -1);
    }

    /**
     * The rows of a query, at most limit of them (-1: all), fetched fetchSize at a time (-1: the
     * driver's default).
     */
    public Rows readQuery(String sql, int limit, int fetchSize) throws SQLException {
        // Once Rows is built it owns the connection; if building it fails, the connection is
        // closed here before the error is rethrown, so nothing stays open.
        SqlConnection connection = new SqlConnection(source);
        try {
            return new Rows(connection, sql, limit, fetchSize);
        } catch (SQLException | RuntimeException e) {
            connection.close();
            throw e;
        }
    }

    /**
     * The first column of the first row of a counting query.
     */
    public long count(String sql) throws SQLException {
        try (SqlConnection connection = new SqlConnection(source);
             Statement statement = connection.getJdbcConnection().createStatement();
             ResultSet result = statement.executeQuery(sql)) {
            // A query that returns no row counts as 0.
            return result.next() ? result.getLong(1) : 0;
        }
    }

    /**
     * Converts a JDBC value into one that BSON can store. Timestamp and java.sql.Date become
     * java.util.Date at millisecond precision, BigDecimal becomes Decimal128 and byte arrays
     * become Binary. Short and Byte widen to int and Float widens to double, because BSON has no
     * 8-bit or 16-bit integers and no 32-bit floats. Nulls, other numbers, booleans and strings
     * pass through unchanged, and anything else, java.sql.Time included, becomes its toString
     * text.
     */
    static Object toMongoValue(Object value) {
        if (value instanceof java.sql.Timestamp || value instanceof java.sql.Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof BigDecimal) {
            return new Decimal128((BigDecimal) value);
        }
        if (value instanceof byte[]) {
            return new Binary((byte[]) value);
        }
        if (value instanceof Short || value instanceof Byte) {
            return ((Number) value).intValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value == null || value instanceof Number || value instanceof Boolean || value instanceof String) {
            return value;
        }
        return value.toString();
    }

    /**
     * The rows of one read; closing it closes its connection.
     */
    public static class Rows implements Iterator<Document>, AutoCloseable {

        private final SqlConnection connection;
        private final Statement statement;
        private final ResultSet result;
        private final int limit;
        /**
         * Counts the documents next has handed out, so hasNext can compare them with limit.
         */
        private int read;
        /**
         * Caches the result of the last cursor advance; null means the cursor has not yet moved
         * for the coming row, so repeated hasNext calls move it only once.
         */
        private Boolean ahead;

        Rows(SqlConnection connection, String sql, int limit, int fetchSize) throws SQLException {
            this.connection = connection;
            Connection jdbc = connection.getJdbcConnection();
            this.statement = jdbc.createStatement();
            // With limit 0, setMaxRows(0) means no limit in JDBC, yet hasNext still returns false
            // at once because read < 0 fails.
            if (limit >= 0) {
                statement.setMaxRows(limit);
            }
            if (fetchSize > 0) {
                statement.setFetchSize(fetchSize);
            }
            this.result = statement.executeQuery(sql);
            this.limit = limit;
        }

        @Override
        public boolean hasNext() {
            if (ahead == null) {
                try {
                    // The limit is checked first so the cursor never moves past the last wanted
                    // row; Iterator methods allow no checked exceptions, so SQL errors are
                    // wrapped.
                    ahead = (limit < 0 || read < limit) && result.next();
                } catch (SQLException e) {
                    throw new IllegalStateException(e);
                }
            }
            return ahead;
        }

        @Override
        public Document next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            // Clearing the cache makes the following hasNext advance the cursor again, while the
            // current row is still read below.
            ahead = null;
            read++;
            try {
                ResultSetMetaData metaData = result.getMetaData();
                Document document = new Document();
                for (int i = 1; i <= metaData.getColumnCount(); i++) {
                    // Fields follow column order under their labels; a later column with the same
                    // label replaces the earlier value in the Document.
                    document.append(metaData.getColumnLabel(i), toMongoValue(result.getObject(i)));
                }
                return document;
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void close() throws SQLException {
            try {
                result.close();
                statement.close();
            } finally {
                connection.close();
            }
        }
    }
}
