package t3.utils.importexport;

import java.nio.file.Path;

import t3.utils.transfer.importexport.sinks.DocumentSink;
import t3.utils.transfer.importexport.sources.DocumentSource;

/**
 * What one export run reads and where it writes, with the file it writes when it writes one.
 */
class SourceSinkPair {

    private final DocumentSource source;
    private final DocumentSink sink;
    /**
     * Null when the sink writes no file; hasTargetFile tells which.
     */
    private final Path targetFile;

    /**
     * A pair whose sink has no target file.
     */
    SourceSinkPair(DocumentSource source, DocumentSink sink) {
        this(source, sink, null);
    }

    SourceSinkPair(DocumentSource source, DocumentSink sink, Path targetFile) {
        this.source = source;
        this.sink = sink;
        this.targetFile = targetFile;
    }

    DocumentSource getSource() {
        return source;
    }

    DocumentSink getSink() {
        return sink;
    }

    boolean hasTargetFile() {
        // Check this before using getTargetFile, which may return null.
        return targetFile != null;
    }

    Path getTargetFile() {
        return targetFile;
    }
}
