/*
 * Imports CSV and JSON files into shop collections through ImportExportService.startImport on a
 * MongoServer started by MongoStandIn, then reads them back without _id. The connection entry is
 * saved in ConnectionStore and opened through ConnectionManager, and units name it by connection
 * id. run waits on a latch that the service's completion callback counts down, and fails if that
 * takes over 20 seconds.
 */
package t3.utils.importexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import mongo.MongoStandIn;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.model.ServerHost;
import t3.utils.connman.store.ConnectionStore;
import t3.utils.export.ColumnType;
import t3.utils.export.ExportJob;
import t3.utils.export.FileLocation;
import t3.utils.export.InsertionMode;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.imports.CsvImportUnit;
import t3.utils.export.imports.ExportSource;
import t3.utils.export.imports.JsonImportUnit;
import t3.utils.tasks.TaskExecutor;
import t3.utils.transfer.run.ExportRunOptions;

/** Imports as the import tabs run them: ImportExportService.startImport with the tab's units. */
class ImportServiceTest {

    @TempDir
    static Path settings;

    static MongoServer server;
    static Connection connection;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("t3.settings.folder", settings.toString());
        server = MongoStandIn.start();
        ConnectionEntry entry = new ConnectionEntry();
        entry.setHosts(List.of(new ServerHost("127.0.0.1", server.getLocalAddress().getPort())));
        entry.setName("local");
        ConnectionStore.getInstance().save(entry);
        connection = ConnectionManager.getInstance().open(entry);
    }

    @AfterAll
    static void stop() {
        ConnectionManager.getInstance().disconnect(connection);
        server.shutdownNow();
    }

    private static void run(Object... units) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        new ImportExportService(new TaskExecutor(task -> { }), ConnectionManager.getInstance(), () -> null)
            .startImport(new ExportJob(List.of(units)), new ExportRunOptions(), done::countDown, true);
        // await returns false on timeout, which assertTrue turns into a failure.
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    private static List<Document> read(String collection) {
        // _id is projected away because ALWAYS_INSERT_WITH_NEW_ID gives each document a generated
        // id that the expected documents cannot know.
        return connection.getDatabase("shop").getCollection(collection).find().projection(new Document("_id", 0)).into(new ArrayList<>());
    }

    @Test
    void aCsvFileWithAHeaderIsImportedWithTypedColumnsAndAnEmptyFieldAsNull(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("people.csv");
        // The file is semicolon-delimited with a header. The quoted Berlin; Mitte keeps its
        // semicolon, the doubled quotes in Bob's name become single quotes, and Bob's age field is
        // empty.
        Files.writeString(file, "name;age;joined;city.name\nAnn;30;2024-01-02;\"Berlin; Mitte\"\n\"Bob \"\"B\"\"\";;2023-05-06;Paris\n");
        CsvOptions options = new CsvOptions();
        options.delimiter = ';';
        // Types are applied by position: name STRING, age INT32, joined DATE, city.name STRING,
        // and the dotted header makes city a subdocument.
        options.columnTypes = new ColumnType[] { ColumnType.STRING, ColumnType.INT32, ColumnType.DATE, ColumnType.STRING };
        run(new CsvImportUnit(new ExportSource(connection.getId(), "shop", "people", InsertionMode.ALWAYS_INSERT_WITH_NEW_ID),
            FileLocation.of(file), options));
        // Ann's age is an Integer because of INT32, and Bob's empty age is stored as an explicit
        // null rather than left out.
        assertEquals(List.of(new Document("name", "Ann").append("age", 30).append("joined", new Date(1704153600000L))
                .append("city", new Document("name", "Berlin; Mitte")),
            new Document("name", "Bob \"B\"").append("age", null).append("joined", new Date(1683331200000L))
                .append("city", new Document("name", "Paris"))), read("people"));
    }

    @Test
    void twoJsonFilesGoIntoTwoCollections(@TempDir Path dir) throws Exception {
        Path orders = dir.resolve("orders.json");
        Files.writeString(orders, "{\"total\": 12.5}\n{\"total\": 3}\n");
        Path users = dir.resolve("users.json");
        Files.writeString(users, "{\"name\": \"Ann\"}\n");
        // Each unit names its own target collection, so the two files land apart although they run
        // in one job.
        run(new JsonImportUnit(true, new ExportSource(connection.getId(), "shop", "orders", InsertionMode.ALWAYS_INSERT_WITH_NEW_ID),
                FileLocation.of(orders)),
            new JsonImportUnit(false, new ExportSource(connection.getId(), "shop", "users", InsertionMode.ALWAYS_INSERT_WITH_NEW_ID),
                FileLocation.of(users)));
        // The 12.5 stays a double and 3 is an Integer, so each JSON number keeps its type.
        assertEquals(List.of(new Document("total", 12.5), new Document("total", 3)), read("orders"));
        assertEquals(List.of(new Document("name", "Ann")), read("users"));
    }
}
