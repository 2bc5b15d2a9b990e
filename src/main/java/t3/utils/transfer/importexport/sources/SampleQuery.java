/*
 * Runs a find query on a MongoDB collection and turns each result into a DocumentRecord. The
 * public query is read only when open builds the cursor from its database, collection, filter,
 * projection, sort and paging, so changes to it made before open take effect. hasNext and next
 * need that cursor, so open comes first. count is a separate server call, and close releases the
 * cursor and also the client when closeClient is set.
 */
package t3.utils.transfer.importexport.sources;

import org.bson.Document;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import t3.utils.connman.client.ClientConnection;
import t3.utils.conversion.DocumentConverter;
import t3.utils.document.DocumentRecord;
import t3.utils.query.builder.FindQueryBuilder;

/**
 * The documents a find query gives (the query can be changed until the source opens). The client
 * is closed with the source when closeClient says so.
 */
public class SampleQuery implements DocumentSource {

    private final ClientConnection connection;
    public final FindQueryBuilder query;
    private final boolean count;
    private final boolean closeClient;
    private MongoCursor<Document> cursor;

    public SampleQuery(ClientConnection connection, FindQueryBuilder query, boolean count, boolean closeClient) {
        this.connection = connection;
        this.query = query;
        this.count = count;
        this.closeClient = closeClient;
    }

    private MongoCollection<Document> collection() {
        return connection.getDatabase(query.getDatabase()).getCollection(query.getCollection());
    }

    @Override
    public String getDisplayString() {
        return query.getDatabase() + "." + query.getCollection();
    }

    @Override
    public void open() {
        // Without a filter every document of the collection is found.
        FindIterable<Document> found = query.getFilter() == null ? collection().find() : collection().find(query.getFilter());
        found.projection(query.getProjection()).sort(query.getSort());
        // Skip, limit and batch size are applied only when set; otherwise the driver's defaults
        // stay.
        if (query.getSkip() != null) {
            found.skip(query.getSkip());
        }
        if (query.getLimit() != null) {
            found.limit(query.getLimit());
        }
        if (query.getBatchSize() != null) {
            found.batchSize(query.getBatchSize());
        }
        cursor = found.iterator();
    }

    @Override
    public boolean hasNext() {
        return cursor.hasNext();
    }

    @Override
    public DocumentRecord next() {
        return DocumentConverter.convert(cursor.next());
    }

    @Override
    public long count() {
        // When counting was not asked for, -1 tells the caller the total is unknown.
        if (!count) {
            return -1;
        }
        long total = query.getFilter() == null ? collection().countDocuments() : collection().countDocuments(query.getFilter());
        // The count uses the same filter as the find and is capped by a positive limit: 500
        // matches with a limit of 100 give 100, and a limit of 0 or none gives all 500.
        return query.getLimit() != null && query.getLimit() > 0 ? Math.min(total, query.getLimit()) : total;
    }

    @Override
    public void close() {
        // The cursor is null when the source was never opened.
        if (cursor != null) {
            cursor.close();
        }
        if (closeClient) {
            connection.close();
        }
    }
}
