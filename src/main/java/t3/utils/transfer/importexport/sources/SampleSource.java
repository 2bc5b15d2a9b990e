package t3.utils.transfer.importexport.sources;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import t3.utils.document.DocumentRecord;

/**
 * Gives the documents of a preview sample that are already in memory (the rows a tab has read).
 */
public class SampleSource implements DocumentSource {

    private final List<DocumentRecord> documents;
    private Iterator<DocumentRecord> next;

    private DocumentSource source;
    /**
     * Stays 0 for the list constructor, where source is null.
     */
    private int limit;

    public SampleSource(List<DocumentRecord> documents) {
        this.documents = documents;
    }

    /**
     * The first documents (at most limit) another source gives; they are read when this source opens.
     */
    public SampleSource(DocumentSource source, int limit) {
        this(new ArrayList<>());
        this.source = source;
        this.limit = limit;
    }

    @Override
    public String getDisplayString() {
        return "Sample";
    }

    @Override
    public void open() throws Exception {
        if (source != null) {
            // The other source is closed once the sample is read, whether or not reading fails.
            try (DocumentSource reading = source) {
                reading.open();
                // Stops after limit documents; a limit of 0 or less reads none.
                while (documents.size() < limit && reading.hasNext()) {
                    documents.add(reading.next());
                }
            }
        }
        next = documents.iterator();
    }

    @Override
    public boolean hasNext() {
        return next.hasNext();
    }

    @Override
    public DocumentRecord next() {
        return next.next();
    }

    @Override
    public long count() {
        // With the second constructor this is 0 until open fills the list.
        return documents.size();
    }
}
