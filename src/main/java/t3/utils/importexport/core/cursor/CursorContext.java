package t3.utils.importexport.core.cursor;

import java.util.function.Supplier;

import org.bson.Document;

import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoIterable;

import t3.utils.conversion.DocumentConverter;
import t3.utils.document.DocumentRecord;
import t3.utils.transfer.importexport.sources.DocumentSource;

/**
 * The documents one source reads from one collection: a query that runs when the context is
 * opened. The name is the collection's full name where a source reads several collections, and
 * empty where it reads one.
 */
public class CursorContext implements DocumentSource {

    private final String name;
    private final String displayString;
    private final Supplier<MongoIterable<Document>> query;
    private final Supplier<Long> counter;
    private MongoCursor<Document> cursor;

    public CursorContext(String name, String displayString, Supplier<MongoIterable<Document>> query, Supplier<Long> counter) {
        this.name = name;
        this.displayString = displayString;
        this.query = query;
        this.counter = counter;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getDisplayString() {
        return displayString;
    }

    @Override
    public void open() {
        // The query runs only here, not when the context is built.
        cursor = query.get().iterator();
    }

    public CursorReader getReader() {
        // The reader shares this cursor, so reading through it also moves next() along. Use it
        // only after open.
        return new CursorReader(cursor);
    }

    @Override
    public boolean hasNext() {
        // Needs open first.
        return cursor.hasNext();
    }

    @Override
    public DocumentRecord next() {
        return DocumentConverter.convert(cursor.next());
    }

    @Override
    public long count() {
        // Runs the counter on each call; no open cursor is needed.
        return counter.get();
    }

    @Override
    public void close() {
        // Safe to call before open or more than once.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }
}
