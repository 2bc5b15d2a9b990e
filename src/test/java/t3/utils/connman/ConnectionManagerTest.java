/*
 * Tests the shared ConnectionManager: opening saved entries against a local MongoServer, the open
 * and recent connection lists, and disconnecting. It also covers refusing a host that can't be
 * resolved and reporting a SQL connect failure. Settings go to a temporary folder for each test,
 * so saved entries don't carry over between tests.
 */
package t3.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.MongoException;

import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import de.bwaldvogel.mongo.MongoServer;
import mongo.MongoStandIn;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.sqlnosql.SqlFormat;
import t3.sqlnosql.connection.SqlConnectionDetails;
import t3.utils.connman.model.ServerHost;
import t3.utils.connman.store.ConnectionStore;
import t3.utils.settings.Settings;

class ConnectionManagerTest {

    @TempDir
    Path folder;

    private MongoServer server;
    /**
     * A single shared instance, so state left by one test would be seen by the next.
     */
    private final ConnectionManager manager = ConnectionManager.getInstance();

    @BeforeEach
    void start() {
        // Set before any entry is saved, so ConnectionStore writes into this test's folder.
        System.setProperty(Settings.FOLDER_PROPERTY, folder.toString());
        server = MongoStandIn.start();
    }

    @AfterEach
    void stop() {
        // Closes whatever a test left open, since the manager outlives each test.
        manager.getConnections().forEach(manager::disconnect);
        server.shutdownNow();
    }

    private ConnectionEntry entry(String name, String host, int port) throws Exception {
        ConnectionEntry entry = new ConnectionEntry();
        entry.setName(name);
        entry.setHosts(List.of(new ServerHost(host, port)));
        ConnectionStore.getInstance().save(entry);
        return entry;
    }

    @Test
    void openedConnectionsAreListedAndRecentUntilDisconnected() throws Exception {
        InetSocketAddress address = server.getLocalAddress();
        Connection first = manager.open(entry("first", "127.0.0.1", address.getPort()));
        Connection second = manager.open(entry("second", "127.0.0.1", address.getPort()));
        // Both connections reach the same server, so a database made through the first is seen
        // through the second.
        first.getDatabase("shop").getCollection("orders").insertOne(new org.bson.Document("n", 1));
        assertTrue(second.getDatabaseNames().contains("shop"));
        assertEquals(List.of(first, second), manager.getConnections());
        // The recent list puts the entry opened last first.
        assertEquals("second", ((ConnectionEntry) manager.getRecentConnections().get(0)).getName());

        manager.disconnect(first);
        assertEquals(List.of(second), manager.getConnections());
        // A disconnected connection refuses further use instead of reconnecting.
        assertThrows(IllegalStateException.class, first::getDatabaseNames);
        manager.disconnect(second);
        assertTrue(manager.getConnections().isEmpty());
    }

    @Test
    void unknownHostIsRefused() throws Exception {
        // The .invalid domain never resolves, so the failure happens at name lookup, not while
        // connecting.
        ConnectionEntry entry = entry("nowhere", "no-such-host.invalid", 27017);
        ConnectionException e = assertThrows(ConnectionException.class, () -> manager.open(entry));
        assertTrue(e.getMessage().contains("Unknown host"));
        assertTrue(manager.getConnections().isEmpty());
    }

    @Test
    void aSqlConnectionThatCantBeOpenedFailsWithTheDriversMessage() {
        SqlConnectionDetails details = new SqlConnectionDetails(UUID.randomUUID(), "gone", SqlFormat.POSTGRESQL,
            "jdbc:postgresql://localhost:1/t3test", "t3", "t3");
        ConnectionRequest request = new ConnectionRequest(null);
        // connect returns a future whose failure reaches the test wrapped in ExecutionException;
        // the wait is capped so that a hang fails the test.
        ExecutionException e = assertThrows(ExecutionException.class,
            () -> manager.connect(details, ConnectOperation.CONNECT, request).get(30, TimeUnit.SECONDS));
        // Nothing listens on port 1, so the driver's refusal becomes the message, and the request
        // holds the very same exception object.
        assertTrue(e.getCause().getMessage().startsWith("Connection to localhost:1 refused"), e.getCause().getMessage());
        assertEquals(e.getCause(), request.getError());
    }
}
