/*
 * Runs a connection tree against an in-memory MongoDB server started by MongoStandIn. It checks
 * that a connection node lists its databases at once, while a database's collections are fetched
 * only when that database is expanded. Connections are opened through the ConnectionManager
 * singleton, so the after-each step disconnects all of them before it disposes the shell and stops
 * the server. The settings folder property points at a JUnit temporary folder. waitFor pumps the
 * SWT event loop because collections may arrive after setExpandedState returns.
 */
package t3.utils.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import de.bwaldvogel.mongo.MongoServer;
import mongo.MongoStandIn;

import org.bson.Document;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.model.ServerHost;
import t3.utils.connman.store.ConnectionStore;
import t3.utils.settings.Settings;

class ConnectionTreeContentProviderTest {

    @TempDir
    Path folder;

    private MongoServer server;
    private Shell shell;

    @AfterEach
    void stop() {
        // The manager is shared by every test in the run, so each connection opened here is
        // disconnected before the next test.
        ConnectionManager.getInstance().getConnections().forEach(ConnectionManager.getInstance()::disconnect);
        shell.dispose();
        server.shutdownNow();
    }

    /**
     * Pumps events for up to ten seconds until the condition holds, then asserts it, so a timeout
     * fails with the condition still false.
     */
    private static void waitFor(BooleanSupplier condition) {
        Display display = Display.getDefault();
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // With no event pending, a 20 ms timer is queued so that sleep() wakes again and the
            // deadline and condition are rechecked at least that often.
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    private static List<String> texts(TreeItem item) {
        return Arrays.stream(item.getItems()).map(TreeItem::getText).collect(Collectors.toList());
    }

    @Test
    void treeShowsDatabasesThenLoadsCollectionsWhenExpanded() throws Exception {
        System.setProperty(Settings.FOLDER_PROPERTY, folder.toString());
        server = MongoStandIn.start();
        ConnectionEntry entry = new ConnectionEntry();
        entry.setName("stand-in");
        entry.setHosts(List.of(new ServerHost("127.0.0.1", server.getLocalAddress().getPort())));
        Connection connection = ConnectionManager.getInstance().open(entry);
        // These inserts create the databases shop and hr and their collections, so the tree has
        // something to list.
        connection.getDatabase("shop").getCollection("orders").insertOne(new Document("n", 1));
        connection.getDatabase("shop").getCollection("customers").insertOne(new Document("n", 2));
        connection.getDatabase("hr").getCollection("staff").insertOne(new Document("n", 3));

        shell = new Shell(Display.getDefault());
        TreeViewer viewer = new TreeViewer(shell);
        ConnectionTreeContentProvider provider = new ConnectionTreeContentProvider(viewer, ConnectionTreeContentProvider.SHOW_INDEXES);
        viewer.setContentProvider(provider);
        viewer.setLabelProvider(new ConnectionLabelProvider());
        ConnectionNode node = new ConnectionNode(connection);
        viewer.setInput(List.of(node));
        // Expanding the connection node makes the provider list its databases.
        viewer.setExpandedState(node, true);

        TreeItem connectionItem = viewer.getTree().getItem(0);
        // The connection's label is the entry name followed by host and port in parentheses.
        assertEquals("stand-in (127.0.0.1:" + server.getLocalAddress().getPort() + ")", connectionItem.getText());
        assertTrue(texts(connectionItem).containsAll(List.of("shop", "hr")));
        DatabaseNode shop = provider.findDatabaseNode(connection, "shop");
        // Nothing below a database is asked of the server before it is expanded.
        assertFalse(shop.isCollectionsLoaded());
        assertFalse(provider.findDatabaseNode(connection, "hr").isCollectionsLoaded());

        viewer.setExpandedState(shop, true);
        waitFor(shop::isCollectionsLoaded);
        // Expanding a database is expected to expand its Collections folder too; both states are
        // awaited before the items are read.
        waitFor(() -> viewer.getExpandedState(shop.getCollectionsFolder()));
        TreeItem shopItem = (TreeItem) viewer.testFindItem(shop);
        TreeItem collections = (TreeItem) viewer.testFindItem(shop.getCollectionsFolder());
        assertEquals("Collections", texts(shopItem).get(0));
        // The names come back sorted, customers before orders, although orders was inserted first.
        assertEquals(List.of("customers", "orders"), texts(collections));
        // Expanding shop leaves hr's collections unloaded.
        assertFalse(provider.findDatabaseNode(connection, "hr").isCollectionsLoaded());
    }

}
