/*
 * Writes mapped documents as a plain SQL script. execute opens the output and writes the optional
 * drop, create-table and reference statements; exportDocument then appends a commented block of
 * insert statements per document; close ends the output and the record session. Calls must come in
 * that order, since execute creates the ScriptWriter that the other two use. The writer's
 * character count serves as the output location recorded for tables, columns and rows, and
 * separate counters feed getStats.
 */
package t3.utils.sqlexport;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import t3.sqlnosql.PendingStatement;
import t3.utils.document.DocumentRecord;
import t3.utils.sqlexport.mongomappings.CollectionMapping;
import t3.utils.sqlexport.mongomappings.DropPolicy;
import t3.utils.sqlexport.mongomappings.SqlRecordSession;
import t3.utils.sqlexport.schema.MappedDocument;
import t3.utils.sqlexport.schema.SqlColumn;
import t3.utils.sqlexport.schema.SqlSchemaMapping;
import t3.utils.sqlexport.schema.SqlTable;
import t3.utils.transfer.importexport.TransferException;
import t3.utils.transfer.importexport.sink.SinkContext;
import t3.utils.transfer.importexport.sink.output.FileOutputTarget;
import t3.utils.transfer.importexport.sink.output.OutputTarget;

/**
 * Exports documents to a .SQL script. If trackIds is true, records the output locations of the written
 * statements so that an ExportedIdLookup can be created.
 */
public class SqlScriptExporter implements ExportSink {
    private final SqlRecordSession recordSession;
    /**
     * When true, execute resets the mapping before binding it to the record session.
     */
    private final boolean resetMapping;
    private final OutputTarget output;
    private ScriptWriter writer;
    private final CollectionMapping mapping;
    private final boolean trackIds;
    /**
     * When false, no DROP, CREATE TABLE or reference statements are written; PreviewRunner passes
     * false for an incremental unit that already has a resume point.
     */
    private final boolean withDdl;
    private final ScriptBuilder builder;
    /**
     * Follow-up statements from the DDL, newest first, because each one is inserted at the head of
     * the list.
     */
    private final List pendingFollowUps;
    /**
     * Map of tables to output locations.
     */
    private Map /*<SqlTable,Long>*/ tableIds;
    /**
     * Column offsets: the start of the table's create statement plus the column's offset inside
     * it.
     */
    private Map /*<SqlColumn,Long>*/ columnIds;
    /**
     * Per exported document, the output locations of its tables.
     */
    private List /*<Map<SqlTable,Long>>*/ rowIds;
    /**
     * Counters reported by getStats; only exportDocument adds to them, so DDL statements are not
     * counted.
     */
    private long documentCount;
    private long elapsedMillis;
    private long statementCount;
    private long byteCount;

    public SqlScriptExporter
            (String outputFileName, CollectionMapping mapping, File existingChangeFile, boolean withDdl, Map savedIds) {
        // Script files built this way never track ids and always reset the mapping.
        this(new FileOutputTarget(outputFileName), mapping, false, true, existingChangeFile, withDdl, savedIds);
    }

    public SqlScriptExporter(OutputTarget output,
                             CollectionMapping mapping,
                             boolean trackIds, boolean resetMapping, File recordSessionPath, boolean withDdl, Map savedIds) {
        this.output = output;
        this.mapping = mapping;
        SqlSchemaMapping scriptMapping = mapping.getSchemaMapping();
        this.builder = new ScriptBuilder(scriptMapping);
        this.pendingFollowUps = new LinkedList<>();
        this.trackIds = trackIds;
        this.recordSession = new SqlRecordSession("Export to Script", recordSessionPath, savedIds);
        this.documentCount = 0;
        this.elapsedMillis = 0;
        this.statementCount = 0;
        this.byteCount = 0;
        this.resetMapping = resetMapping;
        this.withDdl = withDdl;
    }

    @Override
    public CollectionMapping getMapping() {
        return mapping;
    }

    @Override
    public ExportStats getStats() {
        return new ExportStats(documentCount, Duration.ofMillis(elapsedMillis), statementCount, byteCount);
    }

    @Override
    public SqlRecordSession getRecordSession() {
        return recordSession;
    }

    @Override
    public List getPendingFollowUps() {
        return pendingFollowUps;
    }

    public ExportedIdLookup createLookup() {
        return new ExportedIdLookup(tableIds, columnIds, rowIds);
    }

    @Override
    public void execute() {
        openOutput();
        if (trackIds) {
            // The tracking collections exist only when trackIds is set; otherwise createLookup
            // passes nulls and every lookup returns null.
            tableIds = new HashMap();
            columnIds = new HashMap<>();
            rowIds = new ArrayList();
        }

        if (resetMapping)
            mapping.reset();

        mapping.bind(recordSession);

        try {
            DropPolicy dropPolicy = mapping.getDropPolicy();
            if (withDdl) {
                if (!dropPolicy.equals(DropPolicy.NO_DROP)) {
                    // DROP_CASCADE asks the builder for cascading drops; any other policy except
                    // NO_DROP gets plain ones.
                    for (ScriptStatement script : (List<ScriptStatement>) builder.dropStatements(dropPolicy.equals(DropPolicy.DROP_CASCADE))) {
                        writer.appendLine(script.getStatement().toSqlString());
                    }
                }

                for (ScriptStatement script : (List<ScriptStatement>) builder.createTableStatements()) {
                    String sql = script.getStatement().toSqlString();
                    if (trackIds) {
                        // Offsets are taken before the line is appended, so each points at the
                        // statement's first character: a statement starting at character 120 with
                        // a column 14 characters in records 134 for that column.
                        tableIds.put(script.getTable(), writer.charCount);
                        Map currentColumnIds = script.getColumnOffsets();
                        for (SqlColumn columnName : (Set<SqlColumn>) currentColumnIds.keySet()) {
                            columnIds.put(columnName, writer.charCount + (int) currentColumnIds.get(columnName));
                        }
                    }
                    writer.appendLine(sql);
                    PendingStatement followUp = script.getFollowUp();
                    if (followUp != null) {
                        // Inserting at the head reverses the order: follow-ups from tables A, B
                        // and C end up as C, B, A, and follow-ups from the reference statements
                        // below are placed in front of them.
                        pendingFollowUps.add(0, followUp);
                    }
                }

                for (ScriptStatement script : (List<ScriptStatement>) builder.createReferenceStatements()) {
                    writer.appendLine(script.getStatement().toSqlString());
                    PendingStatement followUp = script.getFollowUp();
                    if (followUp != null) {
                        pendingFollowUps.add(0, followUp);
                    }
                }
            } else {
                // Without DDL, the statements are still built, but they are neither written nor
                // have their follow-ups kept.
                builder.createTableStatements();
                builder.createReferenceStatements();
            }
        } catch (IOException e) {
            throw new TransferException(e);
        }
    }

    private void openOutput() {
        try {
            output.open();
        } catch (IOException e) {
            throw new TransferException(e);
        }
        writer = new ScriptWriter(output);
    }

    /**
     * Appends the SQL statements for the specified document to the output.
     */
    @Override
    public void exportDocument(DocumentRecord document, SinkContext handler) {
        try {

            MappedDocument doc = mapping.map(recordSession, document);
            writer.appendNewline();
            // Each document block starts with a blank line and an SQL comment naming the
            // document's id; these lines move charCount but count toward neither statements nor
            // bytes.
            writer.appendLine("-- { _id: " + document.getDocumentId() + " }");
            List statements = builder.insertStatements(doc);

            Map idMap = null;
            if (trackIds) {
                idMap = new HashMap();
            }
            long startedAt = System.currentTimeMillis();
            for (ScriptStatement statement : (List<ScriptStatement>) statements) {
                if (trackIds) {
                    SqlTable tabName = statement.getTable();
                    if (idMap != null) {
                        // putIfAbsent keeps the first insert for a table, so a document with two
                        // rows in one table records where its first row starts.
                        idMap.putIfAbsent(tabName, writer.charCount);
                    }
                }
                String sql = statement.getStatement().toSqlString();
                writer.appendLine(sql);
                statementCount += 1;
                // byteCount uses the platform default charset, so it can differ from charCount:
                // under UTF-8, é counts once in charCount and twice here.
                byteCount += sql.getBytes().length;
            }
            // Elapsed time covers only writing the statements, not mapping the document or
            // building the inserts.
            elapsedMillis += System.currentTimeMillis() - startedAt;
            documentCount += 1;
            if (trackIds) {
                // The position in rowIds is the document's place in export order, which
                // ExportedIdLookup.getRowId takes as entityIndex.
                rowIds.add(idMap);
            }
        } catch (IOException e) {
            throw new TransferException(e);
        }
    }

    /**
     * Completes and closes the export.
     */
    @Override
    public void close() {
        try {
            writer.close();
            // The record session is closed only if the writer closed without an IOException.
            recordSession.close();
        } catch (IOException e) {
            throw new TransferException(e);
        }
    }
}
