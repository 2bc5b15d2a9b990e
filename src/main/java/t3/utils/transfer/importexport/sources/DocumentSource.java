package t3.utils.transfer.importexport.sources;

import t3.utils.document.DocumentRecord;

/**
 * Documents an import or export reads, one by one, between open and close.
 */
public interface DocumentSource extends AutoCloseable {

    String getDisplayString();

    default void open() throws Exception {
    }

    boolean hasNext() throws Exception;

    DocumentRecord next() throws Exception;

    /**
     * How many documents the source will give, or -1 when that is not known.
     */
    default long count() throws Exception {
        return -1;
    }

    /**
     * Does nothing by default, so sources with nothing to release still work in
     * try-with-resources.
     */
    @Override
    default void close() throws Exception {
    }
}
