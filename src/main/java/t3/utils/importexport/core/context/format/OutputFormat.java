package t3.utils.importexport.core.context.format;

import java.io.IOException;
import java.io.Writer;

import java.util.Date;
import java.util.List;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.bson.types.ObjectId;

/**
 * A text format documents are exported in: what comes before, each document, and what ends it.
 */
public abstract class OutputFormat {

    /**
     * The number of documents written so far. It counts up after writeDocument returns, so it is 0
     * during the first document.
     */
    protected int written;

    public void begin(Writer out) throws IOException {
    }

    /**
     * Final, so every format counts documents the same way.
     */
    public final void write(Writer out, Document document) throws IOException {
        writeDocument(out, document);
        written++;
    }

    protected abstract void writeDocument(Writer out, Document document) throws IOException;

    public void end(Writer out) throws IOException {
    }

    /**
     * A field value as one piece of text: embedded documents and arrays as JSON, an ObjectId as
     * its hex string, a date in ISO-8601.
     */
    protected static String plainText(Object value) {
        if (value instanceof Document || value instanceof List) {
            // Wrapped, then cut out of the JSON text in relaxed mode, e.g. [1, 2] gives [1, 2].
            String json = new Document("v", value).toJson(JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build());
            return json.substring(json.indexOf(':') + 1, json.lastIndexOf('}')).trim();
        } else if (value instanceof ObjectId) {
            return ((ObjectId) value).toHexString();
        } else if (value instanceof Date) {
            // The instant in UTC, ending in Z.
            return ((Date) value).toInstant().toString();
        }
        // Callers handle null before this point.
        return value.toString();
    }
}
