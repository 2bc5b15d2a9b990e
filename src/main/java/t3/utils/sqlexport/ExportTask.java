package t3.utils.sqlexport;

import t3.utils.tasks.ProgressTask;
import t3.utils.transfer.importexport.sources.DocumentSource;

/**
 * A running unit of a migration to SQL: its documents, the sink writing them, and its task.
 */
public class ExportTask {

    private final DocumentSource documents;
    private final ExportSink writer;
    private final ProgressTask task;

    /**
     * The writer is kept as an ExportSink, so its mapping and stats stay reachable through
     * getWriter().
     */
    public ExportTask(DocumentSource documents, ExportSink writer, ProgressTask task) {
        this.documents = documents;
        this.writer = writer;
        this.task = task;
    }

    public DocumentSource getDocuments() {
        return documents;
    }

    public ExportSink getWriter() {
        return writer;
    }

    public ProgressTask getTask() {
        return task;
    }
}
