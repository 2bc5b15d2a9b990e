/*
 * Runs scripts in shell sessions against a MongoServer from MongoStandIn, reached through one
 * shared Connection. Setup points the settings folder at a temporary directory, starts the server
 * and seeds shop.orders with two documents; teardown closes the connection and shuts the server
 * down. The started helper blocks until a session's start callbacks report success or failure.
 * Each test starts its own session and stops it in finally, then checks the printed text, the
 * database in the reported shell status, or what ResultParser builds from the output. All tests
 * share the orders collection, so documents one test inserts are seen by the others.
 */
package t3.utils.shell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import de.bwaldvogel.mongo.MongoServer;
import mongo.MongoStandIn;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.tool.ShellStatusFactory;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.model.ServerHost;
import t3.utils.document.DocumentRecord;
import t3.utils.exec.result.CollectionResult;
import t3.utils.exec.result.FindQueryRedirect;
import t3.utils.exec.result.RawTextResult;
import t3.utils.exec.result.ResultParser;
import t3.utils.query.builder.FindQueryBuilder;

/** The shells are mongosh from npm and the legacy-shell stand-in, both in stubs/shell (README). */
class ShellSessionTest {

    /**
     * Relative, so it resolves against the working directory the tests run in.
     */
    private static final Path SHELLS = Paths.get("stubs", "shell");
    private static MongoServer server;
    private static Connection connection;

    @BeforeAll
    static void start(@TempDir Path settings) throws Exception {
        // Set before the server and connection exist, so nothing in this class runs with the
        // default folder.
        System.setProperty("t3.settings.folder", settings.toString());
        server = MongoStandIn.start();
        ConnectionEntry entry = new ConnectionEntry();
        // The port is read from the server's bound address rather than fixed.
        entry.setHosts(List.of(new ServerHost("127.0.0.1", server.getLocalAddress().getPort())));
        connection = new Connection(entry);
        // Two orders, n = 1 and n = 2; the mongosh test adds a third, and test order isn't fixed,
        // so later assertions must hold with two or three documents.
        connection.getDatabase("shop").getCollection("orders").insertMany(List.of(new Document("n", 1), new Document("n", 2)));
    }

    @AfterAll
    static void stop() {
        connection.close();
        server.shutdownNow();
    }

    /**
     * Success completes the future and failure completes it exceptionally, so get() returns,
     * throws ExecutionException, or throws TimeoutException after 60 seconds.
     */
    private static ShellSessionBase started(ShellSessionBase session) throws Exception {
        CompletableFuture<Void> started = new CompletableFuture<>();
        session.start(() -> started.complete(null), started::completeExceptionally);
        started.get(60, TimeUnit.SECONDS);
        return session;
    }

    private static ShellSessionBase mongosh() throws Exception {
        // A fresh AtomicInteger per call, so each session's supplier counts 1, 2, 3… on its own.
        return started(new MongoshShell(connection, "shop", () -> { }, new ShellStatusFactory(SHELLS.resolve("mongosh").toString(), null), new AtomicInteger()::incrementAndGet));
    }

    @Test
    void runsAScriptInAMongoshSession() throws Exception {
        ShellSessionBase session = mongosh();
        try {
            // Two seeded orders plus the one inserted here make the count 3; the status still
            // names shop, the database the session was opened on.
            ShellOutput output = session.execute(new ShellCommand("db.orders.insertOne({n: 3}); db.orders.countDocuments()", true));
            assertEquals("3", output.getText().strip());
            assertEquals("shop", output.getShellStatus().getDatabase());
        } finally {
            session.stop();
        }
    }

    @Test
    void runsAScriptInALegacyShellSession() throws Exception {
        // app.tool.MongoShell is written out in full because the simple name MongoShell in this
        // package is the session class being constructed.
        ShellSessionBase session = started(new MongoShell(connection, "shop", () -> { }, app.tool.MongoShell.fromPath(SHELLS.resolve("mongo").toString()), new AtomicInteger()::incrementAndGet));
        try {
            // Switching to audit before executing: the printed name keeps its newline, and the
            // shell status follows the switch instead of the opening database shop.
            session.useDatabase("audit", false);
            ShellOutput output = session.execute(new ShellCommand("db.getName()", true));
            assertEquals("audit\n", output.getText());
            assertEquals("audit", output.getShellStatus().getDatabase());
        } finally {
            session.stop();
        }
    }

    @Test
    void parsesAFindReplyIntoAQueryAndARawTextReplyIntoDocuments() throws Exception {
        ShellSessionBase session = mongosh();
        try {
            // The five-argument form; the parser turns this chain into a FindQueryRedirect whose
            // builder carries the filter, the sort and the limit of 5.
            ShellCommand find = new ShellCommand("db.orders.find({n: {$gt: 1}}, {n: 1}).sort({n: -1}).limit(5)", 0, true, true, false);
            // Any message the parser reports fails the test.
            List<?> results = ResultParser.parse(true, find, session.execute(find), connection, 100, (title, message) -> fail(String.valueOf(message)));
            FindQueryBuilder query = assertInstanceOf(FindQueryRedirect.class, results.get(0)).getFindQuery();
            assertEquals(new Document("n", new Document("$gt", 1)), query.getFilter());
            assertEquals(new Document("n", -1), query.getSort());
            assertEquals(5, query.getLimit());

            // An _id-free find with the two-argument form comes back as raw text followed by a
            // CollectionResult of parsed documents.
            ShellCommand raw = new ShellCommand("db.orders.find({}, {_id: 0}).sort({n: 1})", true);
            results = ResultParser.parse(true, raw, session.execute(raw), connection, 100, (title, message) -> fail(String.valueOf(message)));
            assertInstanceOf(RawTextResult.class, results.get(0));
            List<?> documents = assertInstanceOf(CollectionResult.class, results.get(1)).getDocuments();
            // Sorted ascending, n = 1 and n = 2 come first whether or not the n = 3 order exists,
            // so only the first two are compared.
            assertEquals(List.of(1, 2), documents.stream().map(d -> ((DocumentRecord) d).getField("n").getValue()).toList().subList(0, 2));
        } finally {
            session.stop();
        }
    }
}
