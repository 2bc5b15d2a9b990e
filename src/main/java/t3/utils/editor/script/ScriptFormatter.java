package t3.utils.editor.script;

import org.bson.BsonDocument;
import org.bson.BsonInvalidOperationException;
import org.bson.json.JsonParseException;
import org.bson.json.JsonWriterSettings;

/**
 * Lays out JSON text for a script editor.
 */
public final class ScriptFormatter {

    private ScriptFormatter() {
    }

    /**
     * The document rewritten with the options (indent, shell or extended JSON); text that is not
     * a JSON document is returned as it is.
     */
    public static String format(String json, JsonWriterSettings options) {
        try {
            // Only these two exceptions fall back to the input; any other failure reaches the
            // caller.
            return BsonDocument.parse(json).toJson(options);
        } catch (JsonParseException | BsonInvalidOperationException e) {
            return json;
        }
    }
}
