package t3.utils.docsview;

import java.util.Date;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.bson.types.ObjectId;

import t3.utils.document.DocumentElement;

/**
 * The text of a value in a grid cell: strings as they are, other values in mongo shell notation.
 */
public class ValueFormatter {

    /**
     * Shell mode writes values the way the mongo shell shows them, with wrappers such as
     * ObjectId(...).
     */
    private static final JsonWriterSettings SHELL = JsonWriterSettings.builder().outputMode(JsonMode.SHELL).build();

    public String format(DocumentElement element) {
        Object value = element.getValue();
        if (value instanceof String) {
            return (String) value;
        }
        // The value is wrapped in a one-field document; for {"v": 5}, the text after the first
        // colon, without the closing brace, trims to 5.
        String json = new Document("v", value).toJson(SHELL);
        return json.substring(json.indexOf(':') + 1, json.length() - 1).trim();
    }

    /** When the object id was made; null for a value that is not an object id. */
    public String describeObjectId(Object value) {
        if (!(value instanceof ObjectId)) {
            return null;
        }
        // The id's timestamp holds whole seconds; the Instant prints in ISO-8601 UTC.
        Date created = ((ObjectId) value).getDate();
        return "Created " + created.toInstant();
    }
}
