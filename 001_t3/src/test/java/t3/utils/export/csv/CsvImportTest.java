package t3.utils.export.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import mongo.MongoStandIn;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingContext;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.model.ServerHost;
import t3.utils.connman.client.ClientConnections;
import t3.utils.conversion.DocumentConverter;
import t3.utils.export.ClipboardSource;
import t3.utils.export.ColumnType;
import t3.utils.export.FileLocation;
import t3.utils.export.InsertionMode;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.imports.CsvImportUnit;
import t3.utils.export.imports.ExportSource;
import t3.utils.transfer.importexport.runners.RunListener;
import t3.utils.transfer.importexport.runners.SampleRunner;
import t3.utils.transfer.importexport.sinks.CollectionSink;
import t3.utils.transfer.importexport.sources.CsvDocumentSource;

class CsvImportTest {

    /** The column types as the CSV tab guesses them from the first rows. */
    private static void guessTypes(CsvImportUnit unit) throws Exception {
        CsvOptions options = unit.getCsvOptions();
        try (CsvReader reader = new CsvReader(unit.getSource(), options)) {
            List<List<String>> rows = reader.readRows(100);
            options.columnTypes = new ColumnType[reader.getHeader().size()];
            for (int c = 0; c < options.columnTypes.length; c++) {
                final int column = c;
                options.columnTypes[c] = CsvTypeDetector.guessType(rows.stream().map(row -> row.get(column)).toArray(String[]::new));
            }
        }
    }

    @Test
    void aCsvFileWithAHeaderIsImportedWithTypedColumnsAndAnEmptyFieldAsNull(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("people.csv");
        Files.writeString(file, "name;age;joined;city.name\nAnn;30;2024-01-02;\"Berlin; Mitte\"\n\"Bob \"\"B\"\"\";;2023-05-06;Paris\n");
        MongoServer server = MongoStandIn.start();
        ConnectionEntry entry = new ConnectionEntry();
        entry.setHosts(List.of(new ServerHost("127.0.0.1", server.getLocalAddress().getPort())));
        Connection connection = new Connection(entry);
        try {
            CsvOptions options = new CsvOptions();
            options.delimiter = ';';
            CsvImportUnit unit = new CsvImportUnit(new ExportSource(null, "shop", "people", InsertionMode.ALWAYS_INSERT_WITH_NEW_ID),
                FileLocation.of(file), options);
            guessTypes(unit);
            assertEquals(List.of(ColumnType.STRING, ColumnType.INT32, ColumnType.DATE, ColumnType.STRING), List.of(options.columnTypes));

            // as ImportExportService.importFromCsv joins them, without masking rules
            CollectionSink sink = new CollectionSink(ClientConnections.open(entry, null), "shop", "people",
                unit.getTargetSpec().getInsertionMode());
            SampleRunner runner = new SampleRunner(new CsvDocumentSource(unit.getSource(), unit.getCsvOptions(), -1),
                new MaskingContext(sink, new ArrayList<>(), null));
            List<Object> outcome = new ArrayList<>();
            runner.setListener(new RunListener() {
                public void onStarted(long total) { }
                public void onProgress(long done, long total) { }
                public void onFinished(long done) { outcome.add(done); }
                public void onFailed(Throwable error) { outcome.add(error); }
            });
            runner.run();
            assertEquals(List.of(2L), outcome);

            List<Document> people = connection.getDatabase("shop").getCollection("people").find()
                .projection(new Document("_id", 0)).into(new ArrayList<>());
            assertEquals(new Document("name", "Ann").append("age", 30).append("joined", new Date(1704153600000L))
                .append("city", new Document("name", "Berlin; Mitte")), people.get(0));
            assertEquals(new Document("name", "Bob \"B\"").append("age", null).append("joined", new Date(1683331200000L))
                .append("city", new Document("name", "Paris")), people.get(1));
        } finally {
            connection.close();
            server.shutdownNow();
        }
    }

    @Test
    void rowsBecomeDocumentsAsTheOptionsSay() throws Exception {
        CsvOptions options = new CsvOptions();
        options.noHeader = true;
        options.skipLines = 1;
        options.fieldNames = List.of("tags.0", "tags.1", "note", "n");
        options.emptyFields = CsvOptions.EmptyFields.EXCLUDE;
        options.trimLeading = true;
        options.unescapeControlChars = true;
        options.columnTypes = new ColumnType[] { ColumnType.STRING, ColumnType.STRING, ColumnType.STRING, ColumnType.INT64 };
        ClipboardSource text = new ClipboardSource("skipped\na, b,  x\\ny,\nc,d,,seven\n");
        try (CsvReader reader = new CsvReader(text, options)) {
            assertEquals(List.of("Field_0", "Field_1", "Field_2", "Field_3"), reader.getHeader());
            List<Document> documents = reader.readDocuments(10, 64).stream().map(DocumentConverter::convert).collect(Collectors.toList());
            assertEquals(List.of(new Document("tags", List.of("a", "b")).append("note", "x\ny"),
                new Document("tags", List.of("c", "d")).append("n", "seven")), documents);
        }

        options.doNotInferStructure = true;
        options.doNotDetectArrays = true;
        try (CsvReader reader = new CsvReader(text, options)) {
            assertEquals(new Document("tags_0", "a").append("tags_1", "b").append("note", "x\ny"),
                DocumentConverter.convert(reader.nextDocument()));
        }

        assertTrue(CsvTypeDetector.isValidFieldNames(List.of("a.b", "a.c", "d")));
        assertFalse(CsvTypeDetector.isValidFieldNames(List.of("a", "a.b")));
        assertFalse(CsvTypeDetector.isValidFieldNames(List.of("a..b")));
    }

    @Test
    void anUnclosedQualifierIsAParseErrorAfterWhichEveryLineIsOneColumn() throws Exception {
        CsvReader reader = new CsvReader(new ClipboardSource("a,b\n\"x,1\ny,2\n"), new CsvOptions());
        RuntimeException error = assertThrows(RuntimeException.class, () -> reader.readRows(100));
        assertEquals("The text qualifier opened on line 2 is not closed", error.getMessage());
        reader.resetAfterError();
        assertEquals(List.of(List.of("\"x,1"), List.of("y,2")), reader.readRows(100));
        assertEquals(List.of("a,b"), reader.getHeader());
    }
}
