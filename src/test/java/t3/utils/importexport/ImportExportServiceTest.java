/*
 * Runs export jobs through ImportExportService.execute against a MongoServer started by
 * MongoStandIn, seeded once with three shop.orders documents that every test reads. The run
 * helpers pass the units to the service with a TaskExecutor, then poll its task list until every
 * task has ended or 20 seconds pass, and return the tasks for state and description checks. Tests
 * cover JSON, CSV and SQL files, copies into other collections under each insertion mode,
 * mongodump via the scripts in stubs/shell, a missing target folder, cancellation during
 * preparation, and an incremental export resumed through SettingsProvider.
 */
package t3.utils.importexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import de.bwaldvogel.mongo.MongoServer;
import mongo.MongoStandIn;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.client.ClientConnection;
import t3.utils.connman.client.ClientConnections;
import t3.utils.connman.model.ServerHost;
import t3.utils.export.ExportJob;
import t3.utils.export.ExportSettings;
import t3.utils.export.FileTarget;
import t3.utils.export.InsertionMode;
import t3.utils.export.source.CollectionSource;
import t3.utils.export.source.DatabaseSource;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.FindQuerySource;
import t3.utils.export.target.CollectionRef;
import t3.utils.export.target.ExportTarget;
import t3.utils.export.unit.CollectionExportUnit;
import t3.utils.export.unit.CsvExportUnit;
import t3.utils.export.unit.ExportUnit;
import t3.utils.export.unit.JsonExportUnit;
import t3.utils.export.unit.MongoDumpExportUnit;
import t3.utils.export.unit.SqlExportUnit;
import t3.utils.tasks.ProgressTask;
import t3.utils.tasks.TaskExecutor;
import t3.utils.tasks.TaskState;
import t3.utils.transfer.importexport.runners.RunListener;
import t3.utils.transfer.importexport.runners.SampleRunner;
import t3.utils.transfer.importexport.sinks.ObservedSink;
import t3.utils.transfer.importexport.sources.DocumentSource;
import t3.utils.transfer.run.ExportRunOptions;

/**
 * Exports through ImportExportService.execute, as the export tab runs them, against the server
 * stand-in.
 */
class ImportExportServiceTest {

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
        // It is opened through the ConnectionManager singleton, which the service also receives,
        // so units can refer to it by getId.
        connection = ConnectionManager.getInstance().open(entry);
        MongoCollection<Document> orders = connection.getDatabase("shop").getCollection("orders");
        // The value ink, blue contains the CSV delimiter, and the CSV test expects it quoted.
        orders.insertMany(List.of(new Document("_id", 1).append("item", "pen").append("qty", 1),
                new Document("_id", 2).append("item", "ink, blue").append("qty", 5),
                new Document("_id", 3).append("item", "pad").append("qty", 2)));
    }

    @AfterAll
    static void stop() {
        ConnectionManager.getInstance().disconnect(connection);
        server.shutdownNow();
    }

    /** Runs the job as the export tab does and waits until every task of it has ended. */
    private static List<ProgressTask> run(ExportUnit... units) throws InterruptedException {
        // The executor's callback receives each task as it appears; this one does nothing with it.
        return run(new TaskExecutor(task -> { }), units);
    }

    private static List<ProgressTask> run(TaskExecutor executor, ExportUnit... units) throws InterruptedException {
        new ImportExportService(executor, ConnectionManager.getInstance(), () -> null)
                .execute(new ExportJob(new ExportSettings(), List.of(units)), new ExportRunOptions(), true);
        // Tasks are polled every 50 ms for up to 20 seconds; on timeout they are returned as they
        // are, and the caller's state checks fail.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && !executor.getTasks().stream().allMatch(t -> t.getState().isEnded())) {
            Thread.sleep(50);
        }
        return executor.getTasks();
    }

    /**
     * source is typed Object so callers can pass CollectionSource, DatabaseSource or
     * FindQuerySource directly; the cast throws at run time if a value is not an ExportSource.
     */
    private static <U extends ExportUnit> U unit(U unit, Object source, ExportTarget target) {
        unit.setSource((ExportSource) source);
        unit.setTarget(target);
        return unit;
    }

    @Test
    void exportsACollectionToJsonAndToCsvFilesTheDateInTheNameFilled(@TempDir Path dir) throws Exception {
        JsonExportUnit json = unit(new JsonExportUnit(), new CollectionSource(connection.getId(), "shop", "orders"),
                FileTarget.of(dir.resolve("orders.json")));
        // With exportAsArray the file holds one JSON array, which is wrapped in an object under v
        // so Document.parse can read it.
        json.setExportAsArray(true);
        CsvExportUnit csv = unit(new CsvExportUnit(), new CollectionSource(connection.getId(), "shop", "orders"),
                FileTarget.of(dir.resolve("orders " + PlaceholderNames.DATE + ".csv")));

        run(json, csv);

        String text = Files.readString(dir.resolve("orders.json"));
        List<Document> read = Document.parse("{\"v\": " + text + "}").getList("v", Document.class);
        assertEquals(connection.getDatabase("shop").getCollection("orders").find().into(new ArrayList<>()), read);
        // The header lists the field names, and only the value containing a comma is quoted.
        assertEquals(List.of("_id,item,qty", "1,pen,1", "2,\"ink, blue\",5", "3,pad,2"),
                Files.readAllLines(dir.resolve("orders " + LocalDate.now() + ".csv"), StandardCharsets.UTF_8));
    }

    @Test
    void exportsAFindQueryResultAsAnSqlScript(@TempDir Path dir) throws Exception {
        // The query keeps qty greater than 1, projects item, and sorts by qty descending, so the
        // rows expected are _id 2 (qty 5) and then _id 3 (qty 2), with _id kept beside item.
        SqlExportUnit sql = unit(new SqlExportUnit(), new FindQuerySource(connection.getId(), "shop", "orders",
                "{qty: {$gt: 1}}", "{item: 1}", "{qty: -1}", 0, 0), FileTarget.of(dir.resolve("orders.sql")));
        // The table name contains a single quote, which the expected script keeps unchanged inside
        // the double-quoted identifier.
        sql.getSqlOptions().defaultTableName = "order's";

        run(sql);

        // The script opens with a comment naming the query's namespace.
        assertEquals(List.of("-- Find query: shop.orders", "INSERT INTO \"order's\" (\"_id\", \"item\") VALUES (2, 'ink, blue');",
                        "INSERT INTO \"order's\" (\"_id\", \"item\") VALUES (3, 'pad');"),
                Files.readAllLines(dir.resolve("orders.sql"), StandardCharsets.UTF_8));
    }

    @Test
    void exportsIntoAnotherCollection() throws Exception {
        CollectionExportUnit copy = unit(new CollectionExportUnit(), new CollectionSource(connection.getId(), "shop", "orders"),
                new ExportTarget(new CollectionRef(connection.getId(), "backup", "orders")));

        run(copy);

        assertEquals(connection.getDatabase("shop").getCollection("orders").find().into(new ArrayList<>()),
                connection.getDatabase("backup").getCollection("orders").find().into(new ArrayList<>()));
    }

    @Test
    void theInsertionModeDecidesWhatACopyDoesWithDocumentsAlreadyThere() throws Exception {
        MongoCollection<Document> copies = connection.getDatabase("backup").getCollection("modes");
        List<Long> counts = new ArrayList<>();
        // The same three orders are copied five times into backup.modes. The first run fills it to
        // 3, and OVERWRITE_EXISTING again replaces by _id, leaving 3. INSERT_WITH_NEW_ID_ON_CLASH
        // adds three with new ids because every id clashes, giving 6. ALWAYS_INSERT_WITH_NEW_ID
        // adds three more, giving 9. DROP_EXISTING_COLLECTION empties it first, leaving 3.
        for (InsertionMode mode : List.of(InsertionMode.OVERWRITE_EXISTING,
                InsertionMode.OVERWRITE_EXISTING, InsertionMode.INSERT_WITH_NEW_ID_ON_CLASH,
                InsertionMode.ALWAYS_INSERT_WITH_NEW_ID, InsertionMode.DROP_EXISTING_COLLECTION)) {
            CollectionExportUnit copy = unit(new CollectionExportUnit(), new CollectionSource(connection.getId(), "shop", "orders"),
                    new ExportTarget(new CollectionRef(connection.getId(), "backup", "modes")));
            copy.setInsertionMode(mode);
            run(copy);
            counts.add(copies.countDocuments());
        }
        assertEquals(List.of(3L, 3L, 6L, 9L, 3L), counts);
    }

    @Test
    void dumpsADatabaseThroughMongodump(@TempDir Path dir) throws Exception {
        // The tools folder property is pointed at the absolute stubs/shell path before the run.
        System.setProperty("t3.mongo.tools", Path.of("stubs", "shell").toAbsolutePath().toString());
        MongoDumpExportUnit dump = unit(new MongoDumpExportUnit(), new DatabaseSource(connection.getId(), "shop"),
                FileTarget.of(dir.resolve("dump")));

        List<ProgressTask> tasks = run(dump);

        // tasks.get(1) is the unit's task; its description is also the failure message, so any
        // output it reports shows up there.
        assertEquals("Done", tasks.get(1).getDescription(), tasks.get(1).getDescription());
        assertTrue(Files.exists(dir.resolve("dump").resolve("shop").resolve("orders.bson")));
    }

    @Test
    void aMissingTargetFolderFailsTheUnitWithItsPath(@TempDir Path dir) throws Exception {
        // The parent folder is never created, so the write fails and the unit's task description
        // must contain this path.
        Path missing = dir.resolve("no such folder").resolve("orders.json");
        JsonExportUnit json = unit(new JsonExportUnit(), new CollectionSource(connection.getId(), "shop", "orders"),
                FileTarget.of(missing));

        List<ProgressTask> tasks = run(json);

        assertEquals(TaskState.FAILED, tasks.get(1).getState());
        assertTrue(tasks.get(1).getDescription().contains(missing.toString()), tasks.get(1).getDescription());
    }

    @Test
    void anExportCancelledBeforeItsUnitHasMadeItsCollectionTaskEndsCancelledAndWritesNoFileInFull(@TempDir Path dir) throws Exception {
        // Twenty thousand documents give the unit enough work to still be in progress when it is
        // cancelled; the file check at the end uses the same count.
        connection.getDatabase("big").getCollection("c1").insertMany(IntStream.range(0, 20_000).mapToObj(i -> new Document("n", i)).collect(Collectors.toList()));
        JsonExportUnit json = unit(new JsonExportUnit(), new CollectionSource(connection.getId(), "big", "c1"), FileTarget.of(dir.resolve("c1.json")));
        // the operations pane's Cancel on the Export row as the unit's row comes, while the unit is still being prepared
        TaskExecutor[] executor = {null};
        executor[0] = new TaskExecutor(task -> {
            // A task whose parent has no parent of its own sits one level below the top; as soon
            // as one arrives, its parent, the job's top task, is cancelled while the unit is still
            // being prepared.
            if (task.getParent() != null && task.getParent().getParent() == null) {
                executor[0].cancel(task.getParent());
            }
        });

        List<ProgressTask> tasks = run(executor[0], json);

        long end = System.currentTimeMillis() + 20000;
        // Tasks may still be added after run returns, so it waits for three tasks and then another
        // second for their states to settle.
        while (System.currentTimeMillis() < end && tasks.size() < 3) {
            Thread.sleep(50);
        }
        Thread.sleep(1000);
        // All three levels must end CANCELLED rather than failed or done.
        assertEquals(List.of(TaskState.CANCELLED, TaskState.CANCELLED, TaskState.CANCELLED), tasks.stream().map(ProgressTask::getState).collect(Collectors.toList()));
        Path file = dir.resolve("c1.json");
        // Either no file or a file with fewer lines than there are documents passes; only a
        // complete file fails.
        assertTrue(!Files.exists(file) || Files.readAllLines(file).size() < 20_000, "the file is written in full");
    }

    @Test
    void anIncrementalExportNeedsItsLicenceAndResumesAfterTheLastDocument(@TempDir Path dir) throws Exception {
        MongoDatabase shop = connection.getDatabase("shop");
        shop.getCollection("events").insertMany(List.of(new Document("n", 1), new Document("n", 2)));
        JsonExportUnit json = unit(new JsonExportUnit(), new CollectionSource(connection.getId(), "shop", "events"),
                FileTarget.of(dir.resolve("events.json")));
        // With setActive and the display name n set, execute treats the unit as incremental and
        // refuses it below.
        json.setActive(true);
        json.setDisplayName("n");

        // without the incremental execution feature the whole export is refused
        List<ProgressTask> refused = run(json);
        // The refusal shows on the top task, index 0, whose description begins with Incremental
        // execution.
        assertEquals(TaskState.FAILED, refused.get(0).getState());
        assertTrue(refused.get(0).getDescription().startsWith("Incremental execution"), refused.get(0).getDescription());

        // below the licence gate, as the service runs a unit: record each written value, store the last when done
        assertEquals(List.of(1, 2), exportOnce(json));
        shop.getCollection("events").insertOne(new Document("n", 3));
        assertEquals(List.of(3), exportOnce(json));
        // The stored resume point is the last recorded n, held as text.
        assertEquals("3", SettingsProvider.getInstance().getResumePoint(json.getUnitId()).getFieldValue());
    }

    private static List<Integer> exportOnce(JsonExportUnit unit) throws Exception {
        // A new client is opened with default run options for each call.
        ClientConnection client = ClientConnections.open(connection, new ExportRunOptions().getConnectionOptions());
        // Each pair holds a name and a DocumentSource, and only the source is used here.
        for (Pair<String, DocumentSource> source : unit.createSources(client, new ExportSettings(), false, true)) {
            // ObservedSink passes each record to the file sink and to the callback, which records
            // the record's n as the unit's latest value.
            SampleRunner runner = new SampleRunner(source.getSecond(), new ObservedSink(
                    unit.createSink(unit.getTarget(), StandardCharsets.UTF_8),
                    record -> SettingsProvider.getInstance().recordValue(unit.getUnitId(), "n", record.getElement("n"))));
            runner.setListener(new RunListener() {
                public void onStarted(long total) { }
                public void onProgress(long done, long total) { }
                public void onFinished(long done) { }
                // A failure is turned into an AssertionError thrown from the listener.
                public void onFailed(Throwable error) {
                    throw new AssertionError(error);
                }
            });
            runner.run();
        }
        // onExportDone runs once after every source has finished, turning the recorded value into
        // the resume point that the test reads.
        SettingsProvider.getInstance().onExportDone(unit.getUnitId());
        String text = Files.readString(unit.getTarget().getPath());
        // The file holds one document per line, so each line break between two documents becomes a
        // comma, and the lines are wrapped as a JSON array under v.
        return Document.parse("{\"v\": [" + text.trim().replace("}\n{", "},{") + "]}").getList("v", Document.class)
                .stream().map(d -> d.getInteger("n")).collect(Collectors.toList());
    }
}
