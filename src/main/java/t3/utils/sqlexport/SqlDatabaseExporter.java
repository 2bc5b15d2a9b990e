/*
 * Writes mapped documents straight into a SQL database over one connection. execute must run
 * first: it binds the mapping to this run's session, opens the connection and, when withDdl is
 * set, runs the drop (unless NO_DROP), create-table and reference statements, gathering their
 * follow-ups. exportDocument then maps each document to rows with keys from the session, builds
 * the inserts and runs them, adding to the counts that getStats reports. The gathered follow-ups
 * are left for the caller to run after the data, and close releases the connection and the log.
 */
package t3.utils.sqlexport;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.time.Duration;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import t3.sqlnosql.PendingStatement;
import t3.sqlnosql.connection.SqlConnection;
import t3.sqlnosql.connection.SqlConnector;
import t3.utils.document.DocumentRecord;
import t3.utils.sqlexport.mongomappings.CollectionMapping;
import t3.utils.sqlexport.mongomappings.DropPolicy;
import t3.utils.sqlexport.mongomappings.SqlRecordSession;
import t3.utils.transfer.importexport.TransferException;
import t3.utils.transfer.importexport.sink.SinkContext;

/**
 * Exports documents straight into a SQL database: the tables are dropped and created when withDdl
 * is set, then each document's rows are inserted, its values bound as parameters.
 */
public class SqlDatabaseExporter implements ExportSink {
    private final SqlConnector target;
    private final String targetName;
    private final CollectionMapping mapping;
    private final SqlRecordSession recordSession;
    private final boolean withDdl;
    private final ScriptBuilder builder;
    /**
     * Follow-ups of the DDL statements that have run, each put at the front of the list.
     */
    private final List pendingFollowUps = new LinkedList<>();
    /**
     * Stays null until execute opens it; exportDocument needs it set.
     */
    private SqlConnection connection;
    private long documentCount;
    /**
     * Time spent in exportDocument only; DDL time is not counted.
     */
    private long elapsedMillis;
    /**
     * Counts insert statements only, not DDL.
     */
    private long statementCount;

    public SqlDatabaseExporter(SqlConnector target, String targetName, CollectionMapping mapping, File logFile, boolean withDdl, Map savedIds) {
        this.target = target;
        this.targetName = targetName;
        this.mapping = mapping;
        this.withDdl = withDdl;
        this.builder = new ScriptBuilder(mapping.getSchemaMapping());
        // A null logFile means nothing is logged; savedIds let row keys go on from a previous run.
        this.recordSession = new SqlRecordSession("Export to " + target.getDetails().describe(false), logFile, savedIds);
    }

    @Override
    public CollectionMapping getMapping() {
        return mapping;
    }

    @Override
    public ExportStats getStats() {
        return new ExportStats(documentCount, Duration.ofMillis(elapsedMillis), statementCount, 0);
    }

    @Override
    public SqlRecordSession getRecordSession() {
        return recordSession;
    }

    @Override
    public List getPendingFollowUps() {
        return pendingFollowUps;
    }

    @Override
    public void execute() {
        // Binds before anything runs, so the mapping and this exporter share one session.
        mapping.bind(recordSession);
        try {
            connection = target.open();
            recordSession.log("Target: " + targetName);
            if (withDdl) {
                DropPolicy dropPolicy = mapping.getDropPolicy();
                if (!dropPolicy.equals(DropPolicy.NO_DROP)) {
                    // DROP_CASCADE passes true to the drop statements; DROP passes false.
                    run(builder.dropStatements(dropPolicy.equals(DropPolicy.DROP_CASCADE)));
                }
                run(builder.createTableStatements());
                // These run only after every table has been created.
                run(builder.createReferenceStatements());
            }
        } catch (SQLException | IOException e) {
            // Checked failures are wrapped in the unchecked TransferException, so callers of the
            // sink catch one type.
            throw new TransferException(e);
        }
    }

    private void run(List statements) throws SQLException, IOException {
        Connection jdbc = connection.getJdbcConnection();
        for (ScriptStatement statement : (List<ScriptStatement>) statements) {
            PendingStatement sql = statement.getStatement();
            // Each statement is logged before it runs, so on failure the log ends with the
            // statement that failed.
            recordSession.log(sql.getSql());
            sql.execute(jdbc);
            if (statement.getFollowUp() != null) {
                // Adding at index 0 reverses the order: follow-ups A then B end up as [B, A].
                pendingFollowUps.add(0, statement.getFollowUp());
            }
        }
    }

    /**
     * Inserts the document's rows.
     */
    @Override
    public void exportDocument(DocumentRecord document, SinkContext handler) {
        long startedAt = System.currentTimeMillis();
        try {
            List statements = builder.insertStatements(mapping.map(recordSession, document));
            for (ScriptStatement statement : (List<ScriptStatement>) statements) {
                // Inserts run in the order of the mapped rows, so a linked row goes in before the
                // row that links it.
                statement.getStatement().execute(connection.getJdbcConnection());
                statementCount += 1;
            }
        } catch (SQLException e) {
            throw new TransferException(e);
        }
        // Time and the document count are added only when every insert succeeded; a failure throws
        // before this point.
        elapsedMillis += System.currentTimeMillis() - startedAt;
        documentCount += 1;
    }

    @Override
    public void close() {
        try {
            // The connection is null when execute never ran or opening failed.
            if (connection != null) {
                connection.close();
            }
            // The session is closed even without a connection, so its log file is released.
            recordSession.close();
        } catch (SQLException | IOException e) {
            throw new TransferException(e);
        }
    }
}
