/*
 * Stores a pipeline and a disk-use flag for an aggregation on a collection. createExportCursors
 * asks the given context factory for one aggregate cursor built from these values. getText renders
 * the pipeline as a shell-style aggregate call, and toMap saves each stage as JSON text next to
 * the flag.
 */
package t3.utils.export.source;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bson.BsonDocument;
import org.bson.Document;
import org.bson.conversions.Bson;

import com.mongodb.AggregationOptions;
import com.mongodb.MongoClientSettings;

/**
 * The result of an aggregation pipeline on a collection.
 */
public class AggregateQuerySource extends CollectionSource {

    private final List<Bson> pipeline;
    private final Boolean allowDiskUse;

    public AggregateQuerySource(UUID connectionId, String databaseName, String collectionName, List<? extends Bson> pipeline,
                                AggregationOptions options) {
        // Only allowDiskUse is taken from the options; the rest of AggregationOptions is not kept.
        this(connectionId, databaseName, collectionName, pipeline, options.getAllowDiskUse());
    }

    AggregateQuerySource(UUID connectionId, String databaseName, String collectionName, List<? extends Bson> pipeline,
                         Boolean allowDiskUse) {
        super(connectionId, databaseName, collectionName);
        // The pipeline is copied, so later changes to the caller's list do not change this source.
        this.pipeline = new ArrayList<>(pipeline);
        this.allowDiskUse = allowDiskUse;
    }

    @Override
    public SourceType getType() {
        return SourceType.AGGREGATE_QUERY;
    }

    @Override
    public List createExportCursors(ExportContextFactory contexts) {
        // Returns a one-element list holding the single aggregate cursor.
        return List.of(contexts.aggregate("", databaseName, collectionName, pipeline, allowDiskUse));
    }

    private List<String> stages() {
        // Each stage is encoded to a BsonDocument with the driver's default codec registry and
        // written as JSON, so stages of any Bson type become plain strings.
        return pipeline.stream()
                .map(stage -> stage.toBsonDocument(BsonDocument.class, MongoClientSettings.getDefaultCodecRegistry()).toJson())
                .collect(Collectors.toList());
    }

    @Override
    public String getText() {
        // For collection "orders" with a $match and a $limit stage, this gives
        // db.getCollection("orders").aggregate([...]) with the two stage JSONs separated by a
        // comma and a newline.
        return "db.getCollection(\"" + collectionName + "\").aggregate([" + String.join(",\n", stages()) + "])";
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = super.toMap();
        map.put("pipeline", stages());
        // allowDiskUse is null when the options left it unset, and it is then saved as null.
        map.put("allowDiskUse", allowDiskUse);
        return map;
    }
}
