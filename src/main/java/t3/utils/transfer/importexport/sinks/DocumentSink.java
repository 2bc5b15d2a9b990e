package t3.utils.transfer.importexport.sinks;

import t3.utils.document.DocumentRecord;

/**
 * Where an import or export writes documents, one by one, between open and close.
 */
public interface DocumentSink {

    default void open() throws Exception {
    }

    /**
     * Takes one document per call, after open and before close.
     */
    void write(DocumentRecord document) throws Exception;

    default void close() throws Exception {
    }
}
