/*
 * Runs the dump and restore tool wrappers with executables from stubs/shell against a MongoServer
 * started once for the class. One test dumps a database and restores it under another name, one
 * checks that an entry's credentials reach the tool, and one checks that the wrappers refuse a
 * missing executable and an option the tool does not have. A process's standard output is read in
 * full before waitFor, and that output is the message of the exit-code assertion.
 */
package app.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.MongoClient;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import de.bwaldvogel.mongo.MongoServer;
import mongo.MongoStandIn;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.CommandArgument;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.model.ServerHost;

/** The tools are the stand-ins in stubs/shell (README). */
class ToolExecutorTest {

    /**
     * Relative path, resolved against the working directory the tests run in.
     */
    private static final Path TOOLS = Paths.get("stubs", "shell");
    private static MongoServer server;

    @BeforeAll
    static void start() {
        server = MongoStandIn.start();
    }

    @AfterAll
    static void stop() {
        server.shutdownNow();
    }

    private static ConnectionEntry entry() {
        ConnectionEntry entry = new ConnectionEntry();
        // A new entry on each call, pointing at the port the server bound.
        entry.setHosts(List.of(new ServerHost("127.0.0.1", server.getLocalAddress().getPort())));
        return entry;
    }

    private static String output(ShellProcess process) throws IOException {
        // Reads until the process closes its output. Doing this before waitFor keeps a full pipe
        // from blocking the process.
        return new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    void dumpsAndRestoresACollectionOnTheConnectionsHost(@TempDir Path dir) throws Exception {
        try (MongoClient client = new MongoClient("127.0.0.1", server.getLocalAddress().getPort())) {
            client.getDatabase("shop").getCollection("orders").insertMany(List.of(new Document("n", 1), new Document("n", 2)));
            DumpTool dump = new DumpTool(TOOLS.resolve("mongodump").toString(), null);
            // The tool reports its own version, and the check needs at least 100.7.0.
            assertTrue(dump.isAtLeast(100, 7, 0));
            ShellProcess dumping = dump.builder(entry()).add(new CommandArgument("--db", "shop")).add(new CommandArgument("--out", dir.toString())).run();
            String dumped = output(dumping);
            assertEquals(0, dumping.waitFor(), dumped);

            RestoreTool restore = new RestoreTool(TOOLS.resolve("mongorestore").toString(), "100.7.0");
            // The dump writes one folder per database under --out, so the shop dump is restored
            // from dir/shop into the database copy.
            ShellProcess restoring = restore.run(entry(), new CommandArgument("--db", "copy"), new CommandArgument("--dir", dir.resolve("shop").toString()));
            String restored = output(restoring);
            assertEquals(0, restoring.waitFor(), restored);
            // Both inserted documents arrive in the copy, which shows the round trip went through
            // the server.
            assertEquals(2, client.getDatabase("copy").getCollection("orders").countDocuments());
        }
    }

    @Test
    void passesTheCredentialsToTheTool(@TempDir Path dir) throws Exception {
        ConnectionEntry entry = entry();
        // Setting the method, user and password makes the builder pass credentials to the tool.
        entry.setAuthenticationMethod(ConnectionEntry.AuthMethod.SHA256);
        entry.setUsername("reader");
        entry.setPassword("secret");
        ShellProcess dumping = new DumpTool(TOOLS.resolve("mongodump").toString(), null).builder(entry)
                .add(new CommandArgument("--out", dir.toString())).run();
        String dumped = output(dumping);
        // the server stand-in has no SASL: the tool's attempt to log in is refused
        assertNotEquals(0, dumping.waitFor());
        assertTrue(dumped.contains("saslStart"), dumped);
    }

    @Test
    void rejectsAMissingExecutableAndAnOptionTheToolLacks() {
        // The constructor rejects the path straight away with ToolException, before any process
        // runs.
        assertThrows(ToolException.class, () -> new DumpTool(TOOLS.resolve("mongoexport").toString(), null));
        CommandBuilder builder = new RestoreTool(TOOLS.resolve("mongorestore").toString(), null).builder(entry());
        // An option the restore tool does not support is refused when it is added to the builder,
        // not when the command runs.
        assertThrows(OptionException.class, () -> builder.add(new CommandArgument("--numParallelCollections", "2")));
    }
}
