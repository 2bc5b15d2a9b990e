/*
 * Converts each record to a BSON Document and writes it to one collection, the insertion mode
 * choosing a plain insert, an insert with a fresh _id, a retry with a fresh _id on a clash, or an
 * upsert by _id. open drops the collection first in drop mode. close closes the client connection
 * handed to the constructor, so the sink owns it.
 */
package t3.utils.transfer.importexport.sinks;

import org.bson.Document;

import com.mongodb.ErrorCategory;
import com.mongodb.MongoWriteException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;

import t3.utils.connman.client.ClientConnection;
import t3.utils.conversion.DocumentConverter;
import t3.utils.document.DocumentRecord;
import t3.utils.export.InsertionMode;

/**
 * Writes documents into a collection as the insertion mode says; closing closes the client.
 */
public class CollectionSink implements DocumentSink {

    private final ClientConnection client;
    private final MongoCollection<Document> collection;
    private final InsertionMode insertionMode;

    public CollectionSink(ClientConnection client, String databaseName, String collectionName, InsertionMode insertionMode) {
        this.client = client;
        this.collection = client.getDatabase(databaseName).getCollection(collectionName);
        this.insertionMode = insertionMode;
    }

    @Override
    public void open() {
        if (insertionMode == InsertionMode.DROP_EXISTING_COLLECTION) {
            collection.drop();
        }
    }

    @Override
    public void write(DocumentRecord record) {
        Document document = DocumentConverter.convert(record);
        switch (insertionMode) {
            case ALWAYS_INSERT_WITH_NEW_ID:
                // Without _id the driver gives the document a new one on insert.
                document.remove("_id");
                collection.insertOne(document);
                break;
            case INSERT_WITH_NEW_ID_ON_CLASH:
                try {
                    collection.insertOne(document);
                } catch (MongoWriteException e) {
                    // Only duplicate-key errors are retried; any other write error propagates.
                    if (e.getError().getCategory() != ErrorCategory.DUPLICATE_KEY) {
                        throw e;
                    }
                    // The second insert keeps the content but lets the driver assign a new _id.
                    document.remove("_id");
                    collection.insertOne(document);
                }
                break;
            case OVERWRITE_EXISTING:
                if (document.containsKey("_id")) {
                    // Upsert replaces the document with the same _id, or inserts it when none
                    // exists.
                    collection.replaceOne(Filters.eq("_id", document.get("_id")), document, new ReplaceOptions().upsert(true));
                } else {
                    collection.insertOne(document);
                }
                break;
            default:
                // The remaining modes, drop mode among them, insert as is; the earlier drop left
                // an empty collection.
                collection.insertOne(document);
        }
    }

    @Override
    public void close() {
        client.close();
    }
}
