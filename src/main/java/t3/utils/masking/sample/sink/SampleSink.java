package t3.utils.masking.sample.sink;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import t3.utils.document.DocumentRecord;
import t3.utils.transfer.importexport.sinks.DocumentSink;

/**
 * Keeps the documents of a preview run in memory, for the preview pane to show.
 */
public class SampleSink implements DocumentSink {

    /**
     * Copy-on-write, so iterating the list never fails with a concurrent modification while write
     * adds to it.
     */
    private final List<DocumentRecord> documents = new CopyOnWriteArrayList<>();

    @Override
    public void write(DocumentRecord document) {
        documents.add(document);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<DocumentRecord> getDocuments() {
        return documents;
    }
}
