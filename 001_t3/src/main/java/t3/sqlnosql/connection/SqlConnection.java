package t3.sqlnosql.connection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * An open SQL connection of a saved connection's details.
 */
public class SqlConnection implements AutoCloseable {

    private final SqlConnectionDetails config;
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

    public SqlConnectionDetails getConnectionInfo() {
        return config;
    }

    public Connection getJdbcConnection() {
        return connection;
    }

    @Override
    public void close() throws SQLException {
        connection.close();
    }
}
