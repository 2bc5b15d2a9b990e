/*
 * Creates indexes on one collection through the given connection, from index documents as
 * listIndexes gave them for a source collection. Calls go begin, importIndexes, close: begin
 * resolves the database the command goes to and close drops it, so a non-empty import outside that
 * window calls runCommand on null. The policy reaches only the IndexWriter that getWriter hands
 * out; the import itself never consults it.
 */
package t3.utils.index.transfer.importer;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import com.mongodb.client.MongoDatabase;

import t3.utils.connman.Connection;
import t3.utils.export.DuplicatePolicy;

/**
 * Creates indexes, as listIndexes gave them from another collection, on a target collection.
 */
public class IndexImporter {

    private final Connection connection;
    private final String databaseName;
    private final String collectionName;
    private final IndexWriter writer;
    private MongoDatabase database;

    public IndexImporter(Connection connection, String databaseName, String collectionName, DuplicatePolicy policy) {
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.writer = new IndexWriter(policy);
    }

    public IndexWriter getWriter() {
        return writer;
    }

    public void begin() {
        database = connection.getDatabase(databaseName);
    }

    /** One createIndexes command for all; the source's namespace and version fields are left out. */
    public void importIndexes(List<Document> indexes) {
        // An empty list returns before the database is used, so it sends no command and needs no
        // begin.
        if (indexes.isEmpty()) {
            return;
        }
        List<Document> specs = new ArrayList<>();
        for (Document index : indexes) {
            Document spec = new Document(index);
            spec.remove("ns");
            spec.remove("v");
            specs.add(spec);
        }
        database.runCommand(new Document("createIndexes", collectionName).append("indexes", specs));
    }

    public void close() {
        database = null;
    }
}
