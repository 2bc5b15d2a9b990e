/*
 * Copies collections through AppService.Operations.copyCollection, each copy as one task of a
 * TaskExecutor, and checks the target's data and indexes. Each test starts a fresh server and a
 * connection opened by ConnectionManager. shop.orders holds three items with an item index, and
 * shop.customers holds one document. The copy helper builds a task, adds the copy operation and
 * polls for up to 20 s until the task ends, then requires DONE. The mode test compares sorted
 * lists of item values after each copy.
 */
package t3.eldanex.mongodb.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import de.bwaldvogel.mongo.MongoServer;
import mongo.MongoStandIn;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoCollection;

import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.model.ServerHost;
import t3.utils.export.InsertionMode;
import t3.utils.importexport.ImportExportService;
import t3.utils.tasks.ProgressTask;
import t3.utils.tasks.TaskExecutor;
import t3.utils.tasks.TaskState;

/**
 * Collection copies through the application service's operations, as the main window's paste
 * runs them, against the server stand-in.
 */
class CopyOperationsTest {

    @TempDir
    Path settings;

    private MongoServer server;
    private Connection connection;
    /**
     * The executor is given a callback that does nothing with each task.
     */
    private final TaskExecutor executor = new TaskExecutor(task -> { });
    private AppService.Operations operations;

    @BeforeEach
    void start() throws Exception {
        System.setProperty("t3.settings.folder", settings.toString());
        server = MongoStandIn.start();
        ConnectionEntry entry = new ConnectionEntry();
        entry.setHosts(List.of(new ServerHost("127.0.0.1", server.getLocalAddress().getPort())));
        connection = ConnectionManager.getInstance().open(entry);
        collection("shop", "orders").insertMany(List.of(new Document("_id", 1).append("item", "pen"),
            new Document("_id", 2).append("item", "ink"), new Document("_id", 3).append("item", "pad")));
        collection("shop", "orders").createIndex(new Document("item", 1));
        collection("shop", "customers").insertOne(new Document("_id", 7).append("name", "Ann"));
        // Only the operations are used from here on. AppService gets null for its first two
        // arguments, and ImportExportService gets a supplier that returns null.
        operations = new AppService(null, null, new TransferOperations(new ImportExportService(executor,
            ConnectionManager.getInstance(), () -> null))).getOperations();
    }

    @AfterEach
    void stop() {
        ConnectionManager.getInstance().disconnect(connection);
        server.shutdownNow();
    }

    private MongoCollection<Document> collection(String db, String name) {
        return connection.getDatabase(db).getCollection(name);
    }

    /** Copies as the paste does, one task per copy, and waits until the task has ended. */
    private void copy(String sourceCollection, String targetDb, String targetCollection, InsertionMode mode, boolean replace)
            throws InterruptedException {
        ProgressTask task = executor.newTask().title(sourceCollection + " → " + targetCollection).build();
        // The same connection serves as both source and target; the source database is always
        // shop.
        task.addOperation(operations.copyCollection(connection, "shop", sourceCollection, task, connection, targetDb,
            targetCollection, mode, replace, true));
        long end = System.currentTimeMillis() + 20000;
        // The task runs off the test thread, so plain sleeping is enough while polling its state.
        while (System.currentTimeMillis() < end && !task.getState().isEnded()) {
            Thread.sleep(50);
        }
        // The task's status becomes the failure message if the copy did not finish as DONE.
        assertEquals(TaskState.DONE, task.getState(), task.getStatus());
    }

    private List<Object> items(String db, String name) {
        // Values are sorted so insertion order and new ids do not matter, and duplicates are kept.
        return collection(db, name).find().into(new ArrayList<>()).stream().map(d -> d.get("item")).sorted()
            .collect(Collectors.toList());
    }

    @Test
    void copiesTwoCollectionsWithTheirIndexesIntoAnotherDatabase() throws Exception {
        copy("orders", "archive", "orders", InsertionMode.INSERT_WITH_NEW_ID_ON_CLASH, false);
        copy("customers", "archive", "customers", InsertionMode.INSERT_WITH_NEW_ID_ON_CLASH, false);

        assertEquals(collection("shop", "orders").find().into(new ArrayList<>()), collection("archive", "orders").find().into(new ArrayList<>()));
        assertEquals(collection("shop", "customers").find().into(new ArrayList<>()),
            collection("archive", "customers").find().into(new ArrayList<>()));
        // The item_1 index is copied along with the documents.
        assertTrue(collection("archive", "orders").listIndexes().map(d -> d.getString("name")).into(new ArrayList<>()).contains("item_1"));
    }

    @Test
    void pastesIntoAnExistingCollectionWithEachInsertionModeOrReplacingIt() throws Exception {
        List<List<Object>> results = new ArrayList<>();
        for (InsertionMode mode : List.of(InsertionMode.ALWAYS_INSERT_WITH_NEW_ID, InsertionMode.INSERT_WITH_NEW_ID_ON_CLASH,
            InsertionMode.OVERWRITE_EXISTING)) {
            // Each mode starts from one document whose _id 1 clashes with pen's _id.
            collection("shop", "target").drop();
            collection("shop", "target").insertOne(new Document("_id", 1).append("item", "old"));
            copy("orders", "shop", "target", mode, false);
            results.add(items("shop", "target"));
        }
        // replace is true here, so the target ends up as an exact copy of orders.
        copy("orders", "shop", "target", InsertionMode.OVERWRITE_EXISTING, true);
        results.add(items("shop", "target"));
        // into itself: the copy goes through a temporary collection
        copy("orders", "shop", "orders", InsertionMode.ALWAYS_INSERT_WITH_NEW_ID, false);
        results.add(items("shop", "orders"));

        // Always new id: all three are added beside old. New id on clash: pen gets a new id, old
        // stays. Overwrite: pen replaces old. Replace: the target becomes orders. Copying into
        // itself doubles each item.
        assertEquals(List.of(List.of("ink", "old", "pad", "pen"), List.of("ink", "old", "pad", "pen"), List.of("ink", "pad", "pen"),
            List.of("ink", "pad", "pen"), List.of("ink", "ink", "pad", "pad", "pen", "pen")), results);
    }
}
