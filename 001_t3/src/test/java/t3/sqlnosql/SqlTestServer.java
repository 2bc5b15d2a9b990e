package t3.sqlnosql;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;

import t3.sqlnosql.connection.SqlConnection;
import t3.sqlnosql.connection.SqlConnectionDetails;

/**
 * The PostgreSQL server the SQL tests use: the JDBC URL in T3_SQL_URL, else the t3test database
 * of this machine (README, .ci/run).
 */
public final class SqlTestServer {

    private SqlTestServer() {
    }

    public static SqlConnectionDetails details() {
        String url = System.getenv().getOrDefault("T3_SQL_URL", "jdbc:postgresql://localhost:5432/t3test?user=t3&password=t3");
        return new SqlConnectionDetails(UUID.randomUUID(), "test", SqlFormat.POSTGRESQL, url, null, null);
    }

    /** Runs the statements on a fresh connection. */
    public static void execute(String... statements) throws SQLException {
        try (SqlConnection connection = new SqlConnection(details());
             Statement statement = connection.getJdbcConnection().createStatement()) {
            for (String sql : statements) {
                statement.execute(sql);
            }
        }
    }
}
