/*
 * When fields were given, rows are written at once, with the header before the first row. Without
 * fields, every document is buffered; end derives the header as all keys in first-seen order,
 * resets the count and replays the buffer through write.
 */
package t3.utils.importexport.core.context.format;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;

/**
 * Documents as comma-separated rows under a header row of their field names: the given fields,
 * or (none given) those of all the documents, written at the end. Embedded documents and arrays
 * are written as JSON.
 */
public class CsvOutputFormat extends OutputFormat {

    private List<String> fields;

    private final List<Document> documents = new ArrayList<>();

    public CsvOutputFormat(List<String> fields) {
        // An empty list counts as no fields; a given list is copied.
        this.fields = fields == null || fields.isEmpty() ? null : new ArrayList<>(fields);
    }

    @Override
    protected void writeDocument(Writer out, Document document) throws IOException {
        if (fields == null) {
            documents.add(document);
            return;
        }
        if (written == 0) {
            out.write(fields.stream().map(CsvOutputFormat::quote).collect(Collectors.joining(",")) + "\n");
        }
        out.write(fields.stream().map(field -> quote(text(document.get(field)))).collect(Collectors.joining(",")) + "\n");
    }

    @Override
    public void end(Writer out) throws IOException {
        if (fields == null && !documents.isEmpty()) {
            // {a:1,b:2} and {b:3,c:"x,y"} give the header a,b,c and the rows 1,2, and ,3,"x,y"; a
            // missing field becomes empty text.
            fields = documents.stream().flatMap(document -> document.keySet().stream()).distinct().collect(Collectors.toList());
            written = 0;
            for (Document document : documents) {
                write(out, document);
            }
        }
    }

    private static String text(Object value) {
        return value == null ? "" : plainText(value);
    }

    private static String quote(String value) {
        // A field with a comma, quote or line break is quoted, with inner quotes doubled: say "hi"
        // becomes "say ""hi""".
        if (value.contains(",") || value.contains("\"") || value.contains("\n") || value.contains("\r")) {
            return "\"" + value.replace("\"", "\"\"") + "\"";
        }
        return value;
    }
}
