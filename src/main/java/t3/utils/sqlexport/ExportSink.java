package t3.utils.sqlexport;

import java.util.List;

import t3.utils.document.DocumentRecord;
import t3.utils.sqlexport.mongomappings.CollectionMapping;
import t3.utils.sqlexport.mongomappings.SqlRecordSession;
import t3.utils.transfer.importexport.sink.SinkContext;
import t3.utils.transfer.importexport.sinks.DocumentSink;

/**
 * Where a migration to SQL writes a collection's documents: execute() creates the tables, each
 * document's rows follow, close() ends the run. As a document sink, open() is execute() and
 * write() exports the document.
 */
public interface ExportSink extends DocumentSink {

    CollectionMapping getMapping();

    ExportStats getStats();

    SqlRecordSession getRecordSession();

    List getPendingFollowUps();

    void execute();

    void exportDocument(DocumentRecord document, SinkContext handler);

    @Override
    void close();

    @Override
    default void open() {
        // Opening the sink creates the tables, so open() has to come before any write().
        execute();
    }

    @Override
    default void write(DocumentRecord document) {
        // No SinkContext is passed here, so exportDocument has to accept a null handler.
        exportDocument(document, null);
    }
}
