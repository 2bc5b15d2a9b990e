/*
 * Turns the optional options document of a shell aggregate call into driver AggregationOptions, a
 * collation value and printable JSON. Keys that are absent keep the driver's defaults, and a value
 * of the wrong type comes out as an ExecutionException instead of a ClassCastException.
 */
package t3.utils;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.bson.BsonDocument;
import org.bson.BsonValue;
import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import com.mongodb.AggregationOptions;

/**
 * Reads the options document of a shell aggregate call.
 */
public final class AggregationHelper {

    private AggregationHelper() {
    }

    /**
     * Takes allowDiskUse, maxTimeMS, bypassDocumentValidation and cursor.batchSize; a null
     * document gives the defaults.
     */
    public static AggregationOptions getAggregationOptions(Document options) throws ExecutionException {
        AggregationOptions.Builder builder = AggregationOptions.builder();
        if (options == null) {
            return builder.build();
        }
        // getBoolean and the Number and Document casts throw ClassCastException on a wrong type,
        // for example allowDiskUse given as a string; the catch reports it with that message.
        try {
            if (options.containsKey("allowDiskUse")) {
                builder.allowDiskUse(options.getBoolean("allowDiskUse"));
            }
            if (options.containsKey("maxTimeMS")) {
                // Any numeric type works: a maxTimeMS of 1500.7 becomes 1500 ms through longValue.
                builder.maxTime(((Number) options.get("maxTimeMS")).longValue(), TimeUnit.MILLISECONDS);
            }
            if (options.containsKey("bypassDocumentValidation")) {
                builder.bypassDocumentValidation(options.getBoolean("bypassDocumentValidation"));
            }
            Document cursor = (Document) options.get("cursor");
            if (cursor != null && cursor.containsKey("batchSize")) {
                // intValue truncates, so a batchSize of 10.9 gives 10.
                builder.batchSize(((Number) cursor.get("batchSize")).intValue());
            }
        } catch (ClassCastException e) {
            throw new ExecutionException("Invalid aggregate options: " + e.getMessage());
        }
        return builder.build();
    }

    /**
     * The "collation" document of the options, if given.
     */
    public static Optional<BsonValue> getCollation(Document options) {
        // A collation that is absent or not a document gives an empty result rather than an error.
        if (options == null || !(options.get("collation") instanceof Document)) {
            return Optional.empty();
        }
        // Round-trips through JSON to turn the driver Document into a BsonDocument.
        return Optional.of(BsonDocument.parse(((Document) options.get("collation")).toJson()));
    }

    /**
     * The document as indented shell-style JSON.
     */
    public static String formatDocument(Document document) {
        return document.toJson(JsonWriterSettings.builder().outputMode(JsonMode.SHELL).indent(true).build());
    }
}
