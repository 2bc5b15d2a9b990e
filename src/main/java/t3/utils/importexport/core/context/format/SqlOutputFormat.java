/*
 * Begins with an SQL comment line holding the label, then writes one INSERT for each document.
 * Each statement lists that document's own keys, so documents with different fields give different
 * column lists, and the values follow the keys in the document's order.
 */
package t3.utils.importexport.core.context.format;

import java.io.IOException;
import java.io.Writer;
import java.util.stream.Collectors;

import org.bson.Document;

import t3.utils.export.formatoptions.SqlFormatOptions;

/**
 * Documents as an SQL script: one INSERT statement a document into the options' table, its
 * top-level fields as columns. Identifiers are quoted; embedded documents and arrays are written
 * as JSON text.
 */
public class SqlOutputFormat extends OutputFormat {

    private final String label;
    private final SqlFormatOptions options;

    public SqlOutputFormat(String label, SqlFormatOptions options) {
        this.label = label;
        this.options = options;
    }

    @Override
    public void begin(Writer out) throws IOException {
        // Newlines in the label become spaces so it stays within the one comment line.
        out.write("-- " + label.replace("\n", " ") + "\n");
    }

    @Override
    protected void writeDocument(Writer out, Document document) throws IOException {
        out.write("INSERT INTO " + identifier(options.defaultTableName) + " ("
                + document.keySet().stream().map(SqlOutputFormat::identifier).collect(Collectors.joining(", "))
                + ") VALUES ("
                + document.values().stream().map(SqlOutputFormat::literal).collect(Collectors.joining(", "))
                + ");\n");
    }

    static String identifier(String name) {
        // Embedded double quotes are doubled: a"b becomes "a""b".
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Null, numbers and booleans are written bare; everything else goes through plainText and
     * becomes a quoted string, so a date becomes its ISO text in quotes.
     */
    static String literal(Object value) {
        if (value == null) {
            return "NULL";
        } else if (value instanceof Number) {
            return value.toString();
        } else if (value instanceof Boolean) {
            return (Boolean) value ? "TRUE" : "FALSE";
        }
        return text(plainText(value));
    }

    private static String text(String value) {
        // Single quotes are doubled: it's becomes 'it''s'.
        return "'" + value.replace("'", "''") + "'";
    }
}
