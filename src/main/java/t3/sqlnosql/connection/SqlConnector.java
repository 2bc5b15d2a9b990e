/*
 * Connects to the SQL database described by one SqlConnectionDetails and reads its structure
 * through JDBC metadata. Callers own and close the connections that open returns. listTables and
 * the Table view read catalog metadata on a connection the caller has already opened, while
 * getColumns opens and closes its own. The columns of a table or of a free query come from
 * preparing a statement and reading its result metadata, without fetching rows. TableName and
 * Column are plain value holders filled from JDBC metadata rows.
 */
package t3.sqlnosql.connection;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

import t3.utils.datamodel.Dataset;
import t3.utils.datamodel.MetadataProvider;
import t3.utils.datamodel.QueryDataset;
import t3.utils.datamodel.TableDataset;

/**
 * Reaches the database of a SQL connection: opens connections to it and reads the columns of its
 * tables and queries.
 */
public class SqlConnector implements MetadataProvider {

    private final SqlConnectionDetails details;

    public SqlConnector(SqlConnectionDetails details) {
        this.details = details;
    }

    public SqlConnectionDetails getDetails() {
        return details;
    }

    /**
     * Each call builds a new SqlConnection, and the caller must close it, as getColumns does with
     * try-with-resources.
     */
    public SqlConnection open() throws SQLException {
        return new SqlConnection(details);
    }

    /**
     * The Table keeps the given connection but never closes it, so it can only be used while the
     * caller keeps that connection open.
     */
    public static Table forTable(SqlConnection connection, String catalog, String schema, String table) {
        return new Table(connection, catalog, schema, table);
    }

    /**
     * The tables and views of an open connection.
     */
    public static List<TableName> listTables(SqlConnection connection) throws SQLException {
        List<TableName> tables = new ArrayList<>();
        // Null catalog and schema patterns match every catalog and schema, and "%" matches every
        // table name; the two type strings keep only tables and views out of all the kinds the
        // driver reports.
        try (ResultSet rows = connection.getJdbcConnection().getMetaData().getTables(null, null, "%", new String[] {"TABLE", "VIEW"})) {
            while (rows.next()) {
                tables.add(new TableName(rows.getString("TABLE_CAT"), rows.getString("TABLE_SCHEM"), rows.getString("TABLE_NAME")));
            }
        }
        return tables;
    }

    /**
     * The catalog and schema joined by a dot, leaving out the empty ones.
     */
    public static String qualifiedName(String catalog, String schema) {
        // isNotEmpty drops both null and empty parts, so ("db", "dbo") gives "db.dbo", (null,
        // "public") gives "public", and (null, "") gives the empty string.
        return Stream.of(catalog, schema).filter(StringUtils::isNotEmpty).collect(Collectors.joining("."));
    }

    /**
     * The column names of a table or query; fails when the database can't read it.
     */
    @Override
    public List<String> getColumns(Dataset dataset) throws Exception {
        try (SqlConnection connection = open()) {
            Connection jdbc = connection.getJdbcConnection();
            String sql;
            if (dataset instanceof TableDataset) {
                TableDataset.Table table = ((TableDataset) dataset).getTable();
                // The always-false condition yields no rows, so preparing the statement reads only
                // the column metadata; the quote covers the schema and name but not the catalog.
                sql = "SELECT * FROM " + details.getSqlFormat().quote(table.getSchema(), table.getName()) + " WHERE 1 = 0";
            } else {
                // A null dataset fails here with NullPointerException, and the query text is used
                // as given.
                sql = ((QueryDataset) Objects.requireNonNull(dataset)).getSql();
            }
            try (PreparedStatement statement = jdbc.prepareStatement(sql)) {
                // The labels come from the prepared statement's metadata, so the query is never
                // executed; a label is the AS alias where one is given, otherwise the column name.
                ResultSetMetaData metaData = statement.getMetaData();
                List<String> columns = new ArrayList<>();
                for (int i = 1; i <= metaData.getColumnCount(); i++) {
                    columns.add(metaData.getColumnLabel(i));
                }
                return columns;
            }
        }
    }

    /**
     * A table by its catalog, schema and name.
     */
    public static class TableName {

        private final String catalog;
        private final String schema;
        private final String name;

        TableName(String catalog, String schema, String name) {
            this.catalog = catalog;
            this.schema = schema;
            this.name = name;
        }

        public String getCatalog() {
            return catalog;
        }

        public String getSchema() {
            return schema;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            // With catalog null, schema "public" and name "users", the qualifier is "public" and
            // the result is "public.users"; with no catalog or schema the result is just "users".
            String qualifier = qualifiedName(catalog, schema);
            return qualifier.isEmpty() ? name : qualifier + "." + name;
        }
    }

    /**
     * One table of an open connection.
     */
    public static class Table {

        private final SqlConnection connection;
        private final String catalog;
        private final String schema;
        private final String table;

        Table(SqlConnection connection, String catalog, String schema, String table) {
            this.connection = connection;
            this.catalog = catalog;
            this.schema = schema;
            this.table = table;
        }

        /**
         * The table's columns in their order.
         */
        public List<Column> readSchema() throws SQLException {
            DatabaseMetaData metaData = connection.getJdbcConnection().getMetaData();
            List<Column> columns = new ArrayList<>();
            // A null column pattern takes every column, and JDBC orders these rows by catalog,
            // schema, table and ordinal position, which gives the table's column order.
            try (ResultSet rows = metaData.getColumns(catalog, schema, table, null)) {
                while (rows.next()) {
                    // NULLABLE is columnNoNulls, columnNullable or columnNullableUnknown; only the
                    // first counts as not nullable, so a column whose nullability is unknown reads
                    // as nullable.
                    columns.add(new Column(rows.getString("COLUMN_NAME"), rows.getString("TYPE_NAME"), rows.getInt("DATA_TYPE"),
                            rows.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls));
                }
            }
            return columns;
        }
    }

    /**
     * A table column: its name, the database's type name, the java.sql.Types code and whether it
     * takes nulls.
     */
    public static class Column {

        private final String name;
        private final String typeName;
        private final int sqlType;
        private final boolean nullable;

        Column(String name, String typeName, int sqlType, boolean nullable) {
            this.name = name;
            this.typeName = typeName;
            this.sqlType = sqlType;
            this.nullable = nullable;
        }

        public String getName() {
            return name;
        }

        public String getTypeName() {
            return typeName;
        }

        public int getSqlType() {
            return sqlType;
        }

        public boolean isNullable() {
            return nullable;
        }
    }
}
