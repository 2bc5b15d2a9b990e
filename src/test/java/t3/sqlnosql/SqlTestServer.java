package t3.sqlnosql;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;

import t3.sqlnosql.connection.SqlConnection;
import t3.sqlnosql.connection.SqlConnectionDetails;
import t3.utils.transfer.importexport.runners.RunListener;
import t3.utils.transfer.importexport.runners.SampleRunner;
import t3.utils.transfer.importexport.sources.DocumentSource;

/**
 * The PostgreSQL server the SQL tests use: the JDBC URL in T3_SQL_URL, else the t3test database
 * of this machine (README, .ci/run).
 */
public final class SqlTestServer {

    /**
     * Only static helpers; no instances.
     */
    private SqlTestServer() {
    }

    public static SqlConnectionDetails details() {
        // T3_SQL_URL overrides the local default. The default URL carries user and password in its
        // query, and the two credential arguments are null. Each call makes a new random id.
        String url = System.getenv().getOrDefault("T3_SQL_URL", "jdbc:postgresql://localhost:5432/t3test?user=t3&password=t3");
        return new SqlConnectionDetails(UUID.randomUUID(), "test", SqlFormat.POSTGRESQL, url, null, null);
    }

    /** Moves the source's documents into the sink as the program's runner does; returns how many, or throws the run's error. */
    public static long transfer(DocumentSource source, Object sink) throws Throwable {
        // Arrays let the listener write results; if onFinished is never called, -1 is returned.
        long[] done = { -1 };
        Throwable[] failure = { null };
        SampleRunner runner = new SampleRunner(source, sink);
        runner.setListener(new RunListener() {
            public void onStarted(long total) { }
            public void onProgress(long count, long total) { }
            public void onFinished(long count) { done[0] = count; }
            public void onFailed(Throwable error) { failure[0] = error; }
        });
        // The results are read as soon as run returns, so this relies on the runner reporting
        // before it returns.
        runner.run();
        if (failure[0] != null) {
            throw failure[0];
        }
        return done[0];
    }

    /** Runs the statements on a fresh connection. */
    public static void execute(String... statements) throws SQLException {
        // Each call opens and closes its own connection; statements run in order, and the first
        // failing one throws and skips the rest.
        try (SqlConnection connection = new SqlConnection(details());
             Statement statement = connection.getJdbcConnection().createStatement()) {
            for (String sql : statements) {
                statement.execute(sql);
            }
        }
    }
}
