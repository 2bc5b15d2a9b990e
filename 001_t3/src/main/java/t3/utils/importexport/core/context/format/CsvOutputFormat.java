package t3.utils.importexport.core.context.format;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.bson.types.ObjectId;

/**
 * Documents as comma-separated rows under a header row of their field names: the given fields,
 * or those of the first document. Embedded documents and arrays are written as JSON.
 */
public class CsvOutputFormat extends OutputFormat {

    private static final JsonWriterSettings JSON = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build();

    private List<String> fields;

    public CsvOutputFormat(List<String> fields) {
        this.fields = fields == null || fields.isEmpty() ? null : new ArrayList<>(fields);
    }

    @Override
    protected void writeDocument(Writer out, Document document) throws IOException {
        if (fields == null) {
            fields = new ArrayList<>(document.keySet());
        }
        if (written == 0) {
            out.write(fields.stream().map(CsvOutputFormat::quote).collect(Collectors.joining(",")) + "\n");
        }
        out.write(fields.stream().map(field -> quote(text(document.get(field)))).collect(Collectors.joining(",")) + "\n");
    }

    private static String text(Object value) {
        if (value == null) {
            return "";
        } else if (value instanceof Document) {
            return ((Document) value).toJson(JSON);
        } else if (value instanceof List) {
            String json = new Document("v", value).toJson(JSON);
            return json.substring(json.indexOf(':') + 1, json.lastIndexOf('}')).trim();
        } else if (value instanceof ObjectId) {
            return ((ObjectId) value).toHexString();
        } else if (value instanceof java.util.Date) {
            return ((java.util.Date) value).toInstant().toString();
        }
        return value.toString();
    }

    private static String quote(String value) {
        if (value.contains(",") || value.contains("\"") || value.contains("\n") || value.contains("\r")) {
            return "\"" + value.replace("\"", "\"\"") + "\"";
        }
        return value;
    }
}
