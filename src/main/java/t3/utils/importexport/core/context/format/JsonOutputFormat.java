/*
 * Writes each document as indented JSON in the chosen mode, putting a separator only between
 * documents, so no trailing comma appears.
 */
package t3.utils.importexport.core.context.format;

import java.io.IOException;
import java.io.Writer;

import org.bson.Document;
import org.bson.json.JsonWriterSettings;

import t3.utils.export.formatoptions.JsonFormatOptions;

/**
 * Documents as JSON, one after the other or as one array.
 */
public class JsonOutputFormat extends OutputFormat {

    private final JsonFormatOptions options;
    private final JsonWriterSettings settings;

    public JsonOutputFormat(JsonFormatOptions options) {
        this.options = options;
        this.settings = JsonWriterSettings.builder().outputMode(options.jsonFormat.mode).indent(true).build();
    }

    @Override
    public void begin(Writer out) throws IOException {
        if (options.exportAsArray) {
            out.write("[\n");
        }
    }

    @Override
    protected void writeDocument(Writer out, Document document) throws IOException {
        if (written > 0) {
            // Two documents give "[\n" d1 ",\n" d2 "\n]\n" as an array, d1 ",\n" d2 "\n" with
            // commas, and d1 "\n" d2 "\n" otherwise; an empty array gives "[\n\n]\n".
            out.write(options.exportAsArray || options.commasBetweenDocuments ? ",\n" : "\n");
        }
        out.write(document.toJson(settings));
    }

    @Override
    public void end(Writer out) throws IOException {
        out.write(options.exportAsArray ? "\n]\n" : "\n");
    }
}
