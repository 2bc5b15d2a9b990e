package t3.utils;

import com.mongodb.AggregationOptions;
import com.mongodb.MongoClientSettings;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.bson.BsonDocument;
import org.bson.BsonValue;
import org.bson.Document;

/**
 * Reads the options document of a shell aggregate call.
 */
public final class AggregationHelper {

    private AggregationHelper() {
    }

    public static AggregationOptions getAggregationOptions(Document options) throws ExecutionException {
        AggregationOptions.Builder builder = AggregationOptions.builder();
        if (options == null) {
            return builder.build();
        }
        try {
            if (options.containsKey("allowDiskUse")) {
                builder.allowDiskUse(options.getBoolean("allowDiskUse"));
            }
            if (options.containsKey("bypassDocumentValidation")) {
                builder.bypassDocumentValidation(options.getBoolean("bypassDocumentValidation"));
            }
            if (options.containsKey("maxTimeMS")) {
                builder.maxTime(((Number) options.get("maxTimeMS")).longValue(), TimeUnit.MILLISECONDS);
            }
            Document cursor = (Document) options.get("cursor");
            Object batchSize = cursor != null ? cursor.get("batchSize") : options.get("batchSize");
            if (batchSize != null) {
                builder.batchSize(((Number) batchSize).intValue());
            }
        } catch (ClassCastException e) {
            throw new ExecutionException("Invalid aggregate options " + options.toJson() + ": " + e.getMessage(), e);
        }
        return builder.build();
    }

    public static Optional<BsonValue> getCollation(Document options) {
        if (options == null || !(options.get("collation") instanceof Document)) {
            return Optional.empty();
        }
        return Optional.of(((Document) options.get("collation")).toBsonDocument(BsonDocument.class, MongoClientSettings.getDefaultCodecRegistry()));
    }
}
