package t3.utils.export.csv;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import org.bson.Document;

import t3.utils.conversion.DocumentConverter;
import t3.utils.document.DocumentRecord;
import t3.utils.export.ClipboardSource;
import t3.utils.export.ColumnType;
import t3.utils.export.DataLocation;
import t3.utils.export.FileLocation;
import t3.utils.export.formatoptions.CsvOptions;

/**
 * Reads the rows of a CSV file or clipboard text as the options say (delimiter, text qualifier,
 * lines to skip, header row), and turns rows into documents (names, types, empty fields, trimming,
 * unescaping, dotted names as embedded documents and arrays).
 */
public class CsvReader implements Closeable {

    /**
     * Must be a ClipboardSource or a FileLocation; reopen casts to one or the other.
     */
    private final DataLocation source;
    private final CsvOptions options;
    private BufferedReader reader;
    private List<String> header;
    /**
     * The first record, read by reopen only to count columns when there is no header row; the next
     * readRows hands it out and clears it.
     */
    private List<String> pending;
    /**
     * Physical lines consumed so far, counting skipped lines and continuation lines inside
     * qualified fields; it feeds the unclosed-qualifier message.
     */
    private int line;
    /**
     * Once resetAfterError sets this, it holds for every later reopen; nothing in this class
     * clears it.
     */
    private boolean oneColumn;
    /**
     * Set by readDocuments on a read failure or by callers; nothing in this class clears it.
     */
    private Object parseError;

    public CsvReader(DataLocation source, CsvOptions options) throws IOException {
        this.source = source;
        this.options = options;
        reopen();
    }

    public CsvOptions getOptions() {
        return options;
    }

    /**
     * Starts reading from the top again: skips the lines to skip and reads the header row.
     */
    public void reopen() throws IOException {
        // Closing first keeps each reopen from leaving the previous stream open.
        close();
        reader = new BufferedReader(source instanceof ClipboardSource ? new StringReader(((ClipboardSource) source).getText())
            : Files.newBufferedReader(((FileLocation) source).getPath(), StandardCharsets.UTF_8));
        line = 0;
        for (int i = 0; i < options.skipLines && reader.readLine() != null; i++) {
            line++;
        }
        pending = null;
        header = new ArrayList<>();
        // With a header row, an empty text leaves the header empty.
        if (!options.noHeader) {
            List<String> names = readRow();
            if (names != null) {
                header.addAll(names);
            }
        } else if ((pending = readRow()) != null) {
            for (int c = 0; c < pending.size(); c++) {
                header.add("Field_" + c);
            }
        }
    }

    public void rewind() throws IOException {
        reopen();
    }

    /**
     * After a parse error: reads again from the top, every line as one column.
     */
    public void resetAfterError() {
        // The flag is set before reopen so the header row is also read as one column; the
        // IOException is rethrown unchecked because this method declares none.
        oneColumn = true;
        try {
            reopen();
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public void setParseError(Object parseError) {
        this.parseError = parseError;
    }

    public boolean hasParseError() {
        return parseError != null;
    }

    public Object getParseError() {
        return parseError;
    }

    /**
     * The header row's names, or Field_0, Field_1... for a text without one.
     */
    public List<String> getHeader() {
        return header;
    }

    public List<List<String>> readRows(int maxRows) throws IOException {
        List<List<String>> rows = new ArrayList<>();
        // Stops at maxRows or at the end of the text; a maxRows of 0 or less reads nothing and
        // leaves pending untouched.
        while (rows.size() < maxRows) {
            List<String> row = pending != null ? pending : readRow();
            pending = null;
            if (row == null) {
                break;
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * The next row as a document, or null at the end.
     */
    public DocumentRecord nextDocument() throws IOException {
        // Rows are taken one at a time from the same stream, so repeated calls walk the text; the
        // end gives null.
        List<List<String>> rows = readRows(1);
        return rows.isEmpty() ? null : toDocument(rows.get(0));
    }

    /**
     * At most maxRows rows as documents; columns without a type are typed by their first
     * sampleRows values.
     */
    public List<DocumentRecord> readDocuments(int maxRows, int sampleRows) {
        List<DocumentRecord> documents = new ArrayList<>();
        try {
            List<List<String>> rows = readRows(maxRows);
            // Sampling runs only when no types are set, and it writes into the shared options, so
            // later calls and nextDocument reuse the guessed types. Only rows read in this call
            // are sampled, so a sampleRows above maxRows has no effect, and short rows add ""
            // values.
            if (options.columnTypes == null) {
                options.columnTypes = new ColumnType[header.size()];
                for (int c = 0; c < header.size(); c++) {
                    List<String> values = new ArrayList<>();
                    for (int r = 0; r < rows.size() && r < sampleRows; r++) {
                        values.add(c < rows.get(r).size() ? rows.get(r).get(c) : "");
                    }
                    options.columnTypes[c] = CsvTypeDetector.guessType(values.toArray(new String[0]));
                }
            }
            for (List<String> row : rows) {
                documents.add(toDocument(row));
            }
        } catch (IOException e) {
            // Only readRows throws here, and it throws before any conversion, so the returned list
            // is then empty; an unclosed qualifier raises IllegalStateException, which is not
            // caught.
            setParseError(e);
        }
        return documents;
    }

    private DocumentRecord toDocument(List<String> row) {
        // fieldNames, when set, replace the header names column by column.
        List names = options.fieldNames != null ? options.fieldNames : header;
        Document document = new Document();
        for (int c = 0; c < names.size(); c++) {
            String name = (String) names.get(c);
            // A null or empty name skips its column, as does a TRUE flag in emptyColumns; columns
            // past the end of emptyColumns are kept.
            if (name == null || name.isEmpty() || options.emptyColumns != null && c < options.emptyColumns.length
                && Boolean.TRUE.equals(options.emptyColumns[c])) {
                continue;
            }
            // A row shorter than the names gives "" for the missing columns, so the empty-field
            // rule applies to them; fields beyond the names are dropped.
            String text = c < row.size() ? clean(row.get(c)) : "";
            Object value;
            if (text.isEmpty()) {
                // EXCLUDE omits the field, MAKE_NULL stores null, and any other setting stores "".
                if (options.emptyFields == CsvOptions.EmptyFields.EXCLUDE) {
                    continue;
                }
                value = options.emptyFields == CsvOptions.EmptyFields.MAKE_NULL ? null : "";
            } else {
                // An untyped column is read as STRING; parse keeps text that does not fit its
                // type, so "abc" in an INT32 column stays "abc".
                ColumnType type = options.columnTypes != null && c < options.columnTypes.length ? options.columnTypes[c] : ColumnType.STRING;
                value = CsvTypeDetector.parse(type, text).getSecond();
            }
            // Name a.b becomes {a: {b: value}}, or with doNotInferStructure the flat field a_b.
            put(document, options.doNotInferStructure ? new String[] { name.replace('.', '_') } : name.split("\\."), value);
        }
        if (!options.doNotDetectArrays) {
            // Arrays are detected only after every column is placed, so tags.0 and tags.1 from
            // separate columns become tags: [x, y].
            document.entrySet().forEach(entry -> entry.setValue(withArrays(entry.getValue())));
        }
        return DocumentConverter.convert(document);
    }

    private String clean(String text) {
        // Trimming runs before unescaping, so an escaped newline at either end survives.
        if (options.trimLeading) {
            text = text.stripLeading();
        }
        if (options.trimTrailing) {
            text = text.stripTrailing();
        }
        // Text without a backslash is returned without copying.
        if (!options.unescapeControlChars || text.indexOf('\\') < 0) {
            return text;
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '\\' && i + 1 < text.length()) {
                char next = text.charAt(++i);
                // \n and \r become line breaks, any other escaped character is kept as itself (\\
                // gives one backslash), and a lone trailing backslash is kept.
                out.append(next == 'n' ? '\n' : next == 'r' ? '\r' : next);
            } else {
                out.append(ch);
            }
        }
        return out.toString();
    }

    private static void put(Document document, String[] path, Object value) {
        Document parent = document;
        // Missing intermediate documents are created, and a non-document value in the way is
        // replaced: column a = 5 followed by a.b = 6 leaves a as {b: 6}.
        for (int i = 0; i < path.length - 1; i++) {
            Object child = parent.get(path[i]);
            if (!(child instanceof Document)) {
                child = new Document();
                parent.put(path[i], child);
            }
            parent = (Document) child;
        }
        // A later column with the same path overwrites the earlier value.
        parent.put(path[path.length - 1], value);
    }

    /**
     * Embedded documents whose names are 0, 1, 2... become arrays.
     */
    private static Object withArrays(Object value) {
        if (!(value instanceof Document)) {
            return value;
        }
        Document document = (Document) value;
        // Children are converted first; an empty document stays a document, and the keys must be
        // exactly 0, 1, 2... in insertion order, so {1: x} or {0: x, 2: y} stay documents.
        boolean array = !document.isEmpty();
        int index = 0;
        for (Map.Entry<String, Object> entry : document.entrySet()) {
            entry.setValue(withArrays(entry.getValue()));
            array &= entry.getKey().equals(String.valueOf(index++));
        }
        return array ? new ArrayList<>(document.values()) : document;
    }

    /**
     * One record: fields split at the delimiter; a qualified field may hold delimiters, line
     * breaks and doubled qualifiers. Null at the end of the text.
     */
    private List<String> readRow() throws IOException {
        String text = reader.readLine();
        if (text == null) {
            return null;
        }
        // Counts every physical line, including the continuation lines read below.
        line++;
        List<String> fields = new ArrayList<>();
        if (oneColumn) {
            fields.add(text);
            return fields;
        }
        // quoted only becomes true when the qualifier is non-null, so the comparisons in the
        // quoted branch never unbox null.
        Character qualifier = options.textQualifier;
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        // The line where this record began, named in the error if its qualifier never closes.
        int start = line;
        for (int i = 0;; i++) {
            if (i == text.length()) {
                if (!quoted) {
                    break;
                }
                // Inside quotes, the record goes on into the next physical line, joined by a
                // newline; setting i to -1 makes the loop's i++ restart at 0.
                String next = reader.readLine();
                if (next == null) {
                    // The end of the text inside quotes raises an unchecked exception rather than
                    // an IOException.
                    throw new IllegalStateException("The text qualifier opened on line " + start + " is not closed");
                }
                line++;
                field.append('\n');
                text = next;
                i = -1;
                continue;
            }
            char ch = text.charAt(i);
            if (quoted) {
                // A doubled qualifier inside quotes gives one literal qualifier, so "say ""hi"""
                // reads as say "hi".
                if (ch == qualifier && i + 1 < text.length() && text.charAt(i + 1) == qualifier) {
                    field.append(ch);
                    i++;
                } else if (ch == qualifier) {
                    quoted = false;
                } else {
                    field.append(ch);
                }
            } else if (qualifier != null && ch == qualifier) {
                // A qualifier opens quoting anywhere in a field and is itself dropped, so ab"c,d"
                // reads as abc,d.
                quoted = true;
            } else if (ch == options.delimiter) {
                fields.add(field.toString());
                field.setLength(0);
            } else {
                field.append(ch);
            }
        }
        // The last field is added after the loop, so an empty line gives one empty field and a,b,
        // gives a, b and "".
        fields.add(field.toString());
        return fields;
    }

    /** Closes the file; callers close in finally blocks, so a failure to close is only logged. */
    @Override
    public void close() {
        // Setting reader to null afterwards makes a second close do nothing.
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                Logger.warn(e, "Closing the CSV file failed");
            }
            reader = null;
        }
    }
}
