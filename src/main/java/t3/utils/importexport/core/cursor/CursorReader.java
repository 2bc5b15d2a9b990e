package t3.utils.importexport.core.cursor;

import java.util.Iterator;

import org.bson.Document;

/**
 * Reads the documents of an open cursor context one by one.
 */
public class CursorReader {

    private final Iterator<Document> documents;

    /**
     * Package-private: only CursorContext makes these, from its own cursor.
     */
    CursorReader(Iterator<Document> documents) {
        this.documents = documents;
    }

    public boolean hasNext() {
        // Shares its position with the context that gave it.
        return documents.hasNext();
    }

    public Document next() {
        return documents.next();
    }
}
