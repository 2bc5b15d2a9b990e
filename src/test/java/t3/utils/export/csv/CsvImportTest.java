/*
 * Exercises CsvReader on text from a ClipboardSource. It covers how CsvOptions shape generated
 * headers, skipped lines, trimming, escape handling, empty-field exclusion, and dotted names that
 * build arrays or flat keys. It also checks CsvTypeDetector's type guessing and field-name
 * validation, and how the reader carries on after an unclosed text qualifier.
 */
package t3.utils.export.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import t3.utils.conversion.DocumentConverter;
import t3.utils.export.ClipboardSource;
import t3.utils.export.ColumnType;
import t3.utils.export.formatoptions.CsvOptions;

class CsvImportTest {

    @Test
    void rowsBecomeDocumentsAsTheOptionsSay() throws Exception {
        CsvOptions options = new CsvOptions();
        // With noHeader the reader reports the generated names Field_0 to Field_3 even though
        // fieldNames are set, and skipLines 1 drops the line reading skipped.
        options.noHeader = true;
        options.skipLines = 1;
        // The numeric segments under tags turn the first two columns into an array, so the row "a,
        // b,  x\ny," yields tags [a, b], with trimLeading removing the spaces before b and x.
        options.fieldNames = List.of("tags.0", "tags.1", "note", "n");
        options.emptyFields = CsvOptions.EmptyFields.EXCLUDE;
        options.trimLeading = true;
        options.unescapeControlChars = true;
        // The fourth column is declared INT64, yet the expected document keeps seven as a string.
        options.columnTypes = new ColumnType[] { ColumnType.STRING, ColumnType.STRING, ColumnType.STRING, ColumnType.INT64 };
        // The first data row ends in an empty field and the second has an empty third field, and
        // EXCLUDE drops both, so neither document gets that key; the escaped backslash-n becomes a
        // real newline through unescapeControlChars.
        ClipboardSource text = new ClipboardSource("skipped\na, b,  x\\ny,\nc,d,,seven\n");
        try (CsvReader reader = new CsvReader(text, options)) {
            assertEquals(List.of("Field_0", "Field_1", "Field_2", "Field_3"), reader.getHeader());
            // Records are converted to org.bson Documents so they can be compared with equals.
            List<Document> documents = reader.readDocuments(10, 64).stream().map(DocumentConverter::convert).collect(Collectors.toList());
            assertEquals(List.of(new Document("tags", List.of("a", "b")).append("note", "x\ny"),
                new Document("tags", List.of("c", "d")).append("n", "seven")), documents);
        }

        // A new reader starts over on the same source; with inference and array detection off,
        // dotted names stay flat with dots turned into underscores, and tags.0 no longer forms an
        // array.
        options.doNotInferStructure = true;
        options.doNotDetectArrays = true;
        try (CsvReader reader = new CsvReader(text, options)) {
            assertEquals(new Document("tags_0", "a").append("tags_1", "b").append("note", "x\ny"),
                DocumentConverter.convert(reader.nextDocument()));
        }

        // An empty cell does not keep a column from INT32, one non-numeric value makes it STRING,
        // and a date-only value mixed with an ISO instant is still DATE.
        assertEquals(ColumnType.INT32, CsvTypeDetector.guessType(new String[] { "30", "" }));
        assertEquals(ColumnType.DATE, CsvTypeDetector.guessType(new String[] { "2024-01-02", "2023-05-06T10:00:00Z" }));
        assertEquals(ColumnType.STRING, CsvTypeDetector.guessType(new String[] { "30", "thirty" }));
        // A name that is both a leaf and a parent (a alongside a.b) is rejected, and so is an
        // empty path segment (a..b).
        assertTrue(CsvTypeDetector.isValidFieldNames(List.of("a.b", "a.c", "d")));
        assertFalse(CsvTypeDetector.isValidFieldNames(List.of("a", "a.b")));
        assertFalse(CsvTypeDetector.isValidFieldNames(List.of("a..b")));
    }

    @Test
    void anUnclosedQualifierIsAParseErrorAfterWhichEveryLineIsOneColumn() throws Exception {
        CsvReader reader = new CsvReader(new ClipboardSource("a,b\n\"x,1\ny,2\n"), new CsvOptions());
        RuntimeException error = assertThrows(RuntimeException.class, () -> reader.readRows(100));
        assertEquals("The text qualifier opened on line 2 is not closed", error.getMessage());
        // After resetAfterError, each remaining line comes back whole as one column with its quote
        // kept, while the header read before the error is still a,b.
        reader.resetAfterError();
        assertEquals(List.of(List.of("\"x,1"), List.of("y,2")), reader.readRows(100));
        assertEquals(List.of("a,b"), reader.getHeader());
    }
}
