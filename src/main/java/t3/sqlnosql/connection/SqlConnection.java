package t3.sqlnosql.connection;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * An open SQL connection of a saved connection's details.
 */
public class SqlConnection implements AutoCloseable {

    private final SqlConnectionDetails config;
    /**
     * Opened in the constructor, so every instance holds an open connection until close.
     */
    private final Connection connection;

    /**
     * Opens the connection; the driver's exception tells why it could not be opened.
     */
    public SqlConnection(SqlConnectionDetails config) throws SQLException {
        this.config = config;
        this.connection = DriverManager.getConnection(config.getUri(), config.getUser(), config.getPassword());
    }

    public SqlConnectionDetails getConfig() {
        return config;
    }

    /**
     * Returns the same object as getConfig.
     */
    public SqlConnectionDetails getConnectionInfo() {
        return config;
    }

    public Connection getJdbcConnection() {
        return connection;
    }

    /**
     * The names of the database's tables (empty when they can't be read).
     */
    public List<String> getSourceCollections() {
        List<String> tables = new ArrayList<>();
        // Only plain tables of the connection's current catalog are listed. Views and other
        // catalogs are left out, unlike SqlConnector.listTables.
        try (ResultSet rows = connection.getMetaData().getTables(connection.getCatalog(), null, "%", new String[] {"TABLE"})) {
            while (rows.next()) {
                tables.add(rows.getString("TABLE_NAME"));
            }
        } catch (SQLException e) {
            org.pmw.tinylog.Logger.warn(e, "Failed to read the tables of {}", config.getName());
        }
        return tables;
    }

    @Override
    public void close() throws SQLException {
        connection.close();
    }
}
