/*
 * Reads each non-system collection of one database through its own cursor context, and serves as
 * the base class of the connection, collection and query sources. Its static fromMap turns the map
 * written by toMap back into a source, and the stored kind picks the class.
 */
package t3.utils.export.source;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bson.Document;

/**
 * The collections of a database; the base of every source that reads a MongoDB connection.
 */
public class DatabaseSource extends ExportSource {

    public DatabaseSource(UUID connectionId, String databaseName) {
        this(connectionId, databaseName, null);
    }

    protected DatabaseSource(UUID connectionId, String databaseName, String collectionName) {
        super(connectionId, databaseName, collectionName);
    }

    @Override
    public SourceType getType() {
        return SourceType.DATABASE;
    }

    /**
     * One cursor context per collection, named database.collection.
     */
    @Override
    public List createExportCursors(ExportContextFactory contexts) {
        List cursors = new ArrayList<>();
        // Collection names arrive sorted and without system.* entries, so the cursors follow
        // alphabetical order.
        for (String collection : contexts.getCollectionNames(databaseName)) {
            cursors.add(contexts.find(databaseName + "." + collection, databaseName, collection, null, null, null, 0, 0));
        }
        return cursors;
    }

    /**
     * Rebuilds a saveable source of any kind from its map.
     */
    public static ExportSource fromMap(SourceType type, Map map) {
        // Values are cast straight from the map: a missing key yields null, and a value of another
        // type throws ClassCastException.
        UUID connectionId = (UUID) map.get("connectionId");
        String database = (String) map.get("database");
        String collection = (String) map.get("collection");
        switch (type) {
            case CONNECTION:
                return new ConnectionSource(connectionId);
            case DATABASE:
                return new DatabaseSource(connectionId, database);
            case COLLECTION:
                return new CollectionSource(connectionId, database, collection);
            case VIEW:
                return new ViewSource(connectionId, database, collection);
            case FIND_QUERY:
                // skip and limit are unboxed to int, so a map without them throws
                // NullPointerException here.
                return new FindQuerySource(connectionId, database, collection, (String) map.get("filter"),
                        (String) map.get("projection"), (String) map.get("sort"), (Integer) map.get("skip"),
                        (Integer) map.get("limit"));
            case AGGREGATE_QUERY:
                // The pipeline is stored as one JSON string per stage. Each string is parsed back
                // into a Document, so a stage that doesn't parse throws.
                List<Document> pipeline = new ArrayList<>();
                ((List<String>) map.get("pipeline")).forEach(stage -> pipeline.add(Document.parse(stage)));
                return new AggregateQuerySource(connectionId, database, collection, pipeline,
                        (Boolean) map.get("allowDiskUse"));
            // SELECTED_DOCUMENTS, the one kind that SourceType marks not saveable, lands here;
            // SourceFactory.fromMap rebuilds it instead.
            default:
                throw new IllegalArgumentException("Not a saveable source: " + type);
        }
    }
}
