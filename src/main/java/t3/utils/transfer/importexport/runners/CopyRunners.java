/*
 * Builds a SampleRunner that copies one collection into another: a SampleQuery reads the source
 * through a find query and a CollectionSink writes to the target with the chosen insertion mode.
 * Both sides open their own client connection with default options. When indexes are to be
 * transferred, the sink's close recreates the source's indexes on the target before closing the
 * target client.
 */
package t3.utils.transfer.importexport.runners;

import org.bson.Document;

import com.mongodb.MongoClientOptions;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.IndexOptions;

import t3.utils.connman.Connection;
import t3.utils.connman.client.ClientConnections;
import t3.utils.export.InsertionMode;
import t3.utils.query.builder.FindQueryBuilder;
import t3.utils.transfer.importexport.sinks.CollectionSink;
import t3.utils.transfer.importexport.sources.SampleQuery;

/**
 * Runs that copy a collection into another, on the same server or another.
 */
public final class CopyRunners {

    /** Documents a batch reads when the batch size is not left to the server. */
    private static final int BATCH_SIZE = 1000;

    private CopyRunners() {
    }

    public static SampleRunner create(Connection source, String sourceDatabase, String sourceCollection, Connection target,
                                      String targetDatabase, String targetCollection, boolean batchSizeLimitOverridden,
                                      InsertionMode insertionMode, boolean transferIndexes) {
        MongoClientOptions options = MongoClientOptions.builder().build();
        FindQueryBuilder query = FindQueryBuilder.create(sourceDatabase, sourceCollection);
        // Unless overridden, each batch reads 1000 documents.
        if (!batchSizeLimitOverridden) {
            query.setBatchSize(BATCH_SIZE);
        }
        CollectionSink sink = new CollectionSink(ClientConnections.open(target, options), targetDatabase, targetCollection, insertionMode) {
            @Override
            public void close() {
                // Done in close so the indexes are built after the documents are in; SampleRunner
                // calls close in a finally, so this also runs after a failed or cancelled copy.
                if (transferIndexes) {
                    MongoCollection<Document> from = source.getDatabase(sourceDatabase).getCollection(sourceCollection);
                    MongoCollection<Document> to = target.getDatabase(targetDatabase).getCollection(targetCollection);
                    for (Document index : from.listIndexes()) {
                        // MongoDB creates the "_id_" index for every collection, so it is not
                        // recreated.
                        if (!"_id_".equals(index.getString("name"))) {
                            // Only the key, the name and the unique flag are carried over; a
                            // missing "unique" counts as false.
                            to.createIndex((Document) index.get("key"), new IndexOptions().name(index.getString("name"))
                                    .unique(Boolean.TRUE.equals(index.get("unique"))));
                        }
                    }
                }
                // Called last, as the parent's close closes the target client.
                super.close();
            }
        };
        return new SampleRunner(new SampleQuery(ClientConnections.open(source, options), query, true, true), sink);
    }
}
