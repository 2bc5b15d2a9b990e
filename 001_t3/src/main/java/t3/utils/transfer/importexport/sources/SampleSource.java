package t3.utils.transfer.importexport.sources;

import java.util.Iterator;
import java.util.List;

import t3.utils.document.DocumentRecord;

/**
 * Gives the documents of a preview sample that are already in memory (the rows a tab has read).
 */
public class SampleSource implements DocumentSource {

    private final List<DocumentRecord> documents;
    private Iterator<DocumentRecord> next;

    public SampleSource(List<DocumentRecord> documents) {
        this.documents = documents;
    }

    @Override
    public String getDisplayString() {
        return "Sample";
    }

    @Override
    public void open() {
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
        return documents.size();
    }
}
