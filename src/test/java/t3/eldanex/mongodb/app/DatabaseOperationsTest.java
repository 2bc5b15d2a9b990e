/*
 * Exercises AppService and the connection, tree, index-import and copy-dialog classes against an
 * in-process MongoServer, checking the server, the connection's name cache and the navigation tree
 * after each operation. Setup points the settings folder at a temporary directory and opens a
 * connection through the ConnectionManager singleton. It seeds a shop database with orders and
 * customers and an hr database with staff, then builds the tree root and loads shop's folders. The
 * anonymous NodeChangeListener does the main window's work: it records each callback in told, and
 * for removals it updates the connection cache before detaching the node. Teardown disconnects
 * every managed connection, disposes the shell and stops the server.
 */
package t3.eldanex.mongodb.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import de.bwaldvogel.mongo.MongoServer;
import mongo.MongoStandIn;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.common.lic.ui.Widgets;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.model.ServerHost;
import t3.utils.export.CopyAction;
import t3.utils.export.CopyCollectionDialog;
import t3.utils.export.CopyDefaultMode;
import t3.utils.export.DuplicatePolicy;
import t3.utils.export.InsertionMode;
import t3.utils.index.transfer.importer.IndexImporter;
import t3.utils.index.transfer.importer.IndexWriter;
import t3.utils.listeners.NodeChangeListener;
import t3.utils.settings.Settings;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.IndexNode;
import t3.utils.tree.SelectableNode;

class DatabaseOperationsTest {

    /**
     * Used as the settings folder, so settings written during a test stay out of the user's real
     * folder.
     */
    @TempDir
    Path folder;

    private MongoServer server;
    private Shell shell;
    private Connection connection;
    private ConnectionNode root;
    private DatabaseNode shop;
    /**
     * Every node or error handed to the listener, in call order; tests compare it with exact
     * lists, so an extra or missing callback fails them.
     */
    private final List<Object> told = new ArrayList<>();

    /** What the main window does with the changes, on the tree's model. */
    private final NodeChangeListener tree = new NodeChangeListener() {
        @Override
        public void removeNodes(List<SelectableNode> items) {
            // Recorded before removal, so told keeps the nodes even after they leave the tree.
            told.addAll(items);
            items.forEach(i -> {
                // The cache is told first and the node is then detached, which lets
                // connection.getCollectionNames("shop", false) show the drop without reloading
                // from the server.
                connection.collectionRemoved(i.getDatabaseName(), i.getName());
                i.remove();
            });
        }

        @Override
        public void removeDatabases(List<DatabaseNode> items) {
            told.addAll(items);
            items.forEach(d -> {
                // Same order as for collections: the cached database names drop the name, then the
                // root loses the node.
                connection.databaseRemoved(d.getName());
                root.removeDatabase(d);
            });
        }

        @Override
        public void refreshCollectionEditors(CollectionNode collection) {
            // Only recorded; no editor is refreshed in these tests.
            told.add(collection);
        }

        @Override
        public void showCollectionError(Throwable e) {
            // A failed operation lands in told, so the exact-list assertions catch it.
            told.add(e);
        }

        @Override
        public void showDropDatabaseError(Throwable t) {
            told.add(t);
        }
    };

    @BeforeEach
    void connect() throws Exception {
        // Set before the connection manager or tree are used, so everything they read or write
        // through Settings goes to the temporary folder.
        System.setProperty(Settings.FOLDER_PROPERTY, folder.toString());
        server = MongoStandIn.start();
        ConnectionEntry entry = new ConnectionEntry();
        entry.setName("stand-in");
        // The port is read from the running server because MongoStandIn.start chooses it.
        entry.setHosts(List.of(new ServerHost("127.0.0.1", server.getLocalAddress().getPort())));
        connection = ConnectionManager.getInstance().open(entry);
        // Inserting one document creates the database and collection on the server, so shop ends
        // with orders and customers and hr with staff.
        connection.getDatabase("shop").getCollection("orders").insertOne(new Document("n", 1));
        connection.getDatabase("shop").getCollection("customers").insertOne(new Document("n", 2));
        connection.getDatabase("hr").getCollection("staff").insertOne(new Document("n", 3));
        shell = new Shell(Display.getDefault());
        // Built after seeding, so the root's database nodes include shop and hr.
        root = new ConnectionNode(connection);
        shop = root.getDatabaseNode("shop");
        // Loads shop's folders, with a callback that does nothing, so findCollection can find
        // orders and customers and new nodes are taken into the collections folder.
        shop.loadFolders(f -> { });
    }

    @AfterEach
    void stop() {
        // Disconnects every connection the singleton still holds, so the next test starts with
        // none open.
        ConnectionManager.getInstance().getConnections().forEach(ConnectionManager.getInstance()::disconnect);
        shell.dispose();
        server.shutdownNow();
    }

    /**
     * Maps nodes to their toString text so they can be compared with plain name lists.
     */
    private List<String> names(List<?> nodes) {
        return nodes.stream().map(Object::toString).collect(Collectors.toList());
    }

    @Test
    void droppedCollectionAndDatabaseLeaveServerAndTree() {
        AppService service = new AppService(shell, tree, null);
        CollectionNode orders = shop.findCollection("orders");
        // Registered before the call because the confirmation dialog blocks; pressing OK lets the
        // drop go ahead.
        Widgets.whenShellOpens("Drop", s -> Widgets.press(s, "OK"));
        service.deleteCollection(orders);
        // The listener was told exactly once, with the orders node.
        assertEquals(List.of(orders), told);
        // The server, the tree and the connection cache must each show only customers after the
        // drop.
        assertEquals(List.of("customers"), connection.getDatabase("shop").listCollectionNames().into(new ArrayList<>()));
        assertEquals(List.of("customers"), names(shop.getCollections()));
        assertEquals(List.of("customers"), connection.getCollectionNames("shop", false));

        Widgets.whenShellOpens("Drop Database", s -> Widgets.press(s, "OK"));
        // Deleting a database node goes through removeDatabases, which clears both the cache and
        // the root.
        service.deleteNodes(List.of(shop));
        assertFalse(connection.getDatabaseNames().contains("shop"));
        assertNull(root.getDatabaseNode("shop"));
        assertEquals(List.of("hr"), names(root.getDatabases()));
    }

    @Test
    void createdIndexIsOnServerAndInTree() {
        CollectionNode orders = shop.findCollection("orders");
        // the tree has loaded the collection's index nodes
        orders.clear();
        // Adds the default _id_ index node so the tree matches the server before the new index is
        // created.
        new IndexNode("_id_", orders);
        // Creates an index with keys {n: 1} named n_unique; the assertions below check that the
        // server marks it unique and that the tree gains its node.
        new AppService(shell, tree, null).createIndex(shop, "orders", true, false, false, new Document("n", 1),
            new Document("name", "n_unique"), null);
        // Picks the index by name because listIndexes also returns _id_.
        Document index = connection.getDatabase("shop").getCollection("orders").listIndexes().into(new ArrayList<>()).stream()
            .filter(d -> "n_unique".equals(d.getString("name"))).findFirst().orElseThrow();
        assertEquals(new Document("n", 1), index.get("key"));
        assertEquals(true, index.get("unique"));
        assertTrue(names(orders.getIndexes()).contains("n_unique"));
    }

    @Test
    void treeTakesInNewNodesAndConnectionCacheFollows() throws InterruptedException {
        // Creating the node attaches it to shop's loaded collections folder; the next call then
        // tells the cache about the collection and its index names.
        new CollectionNode("invoices", shop.getCollectionsFolder(), false);
        connection.collectionAdded("shop", "invoices", List.of("_id_"));
        // The tree appends the new node after the loaded ones, while the cache returns names
        // sorted, so the two lists differ in order: customers, orders, invoices against customers,
        // invoices, orders.
        assertEquals(List.of("customers", "orders", "invoices"), names(shop.getCollections()));
        assertEquals(List.of("customers", "invoices", "orders"), connection.getCollectionNames("shop", false));
        assertEquals(List.of("_id_"), connection.getIndexNames("shop", "invoices", "collection"));
        // A folder not yet loaded takes no node; asked for its items, it loads them from the server.
        DatabaseNode hr = root.getDatabaseNode("hr");
        new CollectionNode("payroll", hr.getCollectionsFolder(), false);
        // hr's folder is still unloaded, so it shows a placeholder item and payroll was not added.
        assertEquals(List.of("Loading..."), names(hr.getCollectionsFolder().getItems()));
        // Asking for the collections loads them from the server, where hr has only staff, so
        // payroll never appears.
        assertEquals(List.of("staff"), names(hr.getCollections()));

        new DatabaseNode(root, "sales");
        connection.databaseAdded("sales");
        // The new database node is appended after the loaded hr and shop.
        assertEquals(List.of("hr", "shop", "sales"), names(root.getDatabases()));
        assertTrue(connection.getCachedDatabaseNames().contains("sales"));
        assertTrue(connection.isSameServer(connection));
        assertTrue(connection.isConnected());

        // A copy reloads the names of a database whose names are cached, and is called back.
        connection.getDatabase("shop").getCollection("returns").insertOne(new Document("n", 4));
        // loadDatabaseContents answers through its callback, so the latch waits up to ten seconds
        // for it.
        CountDownLatch reloaded = new CountDownLatch(1);
        connection.loadDatabaseContents("shop", true, e -> reloaded.countDown());
        assertTrue(reloaded.await(10, TimeUnit.SECONDS));
        // The reload picked up returns, which was inserted directly on the server after the cache
        // was filled.
        assertTrue(connection.getCollectionNames("shop", true).contains("returns"));
    }

    @Test
    void indexImportCopiesIndexesAndRefusesClashes() {
        // MongoDB names an index on {n: 1} n_1 by default, which the IndexNode and the filter
        // below rely on.
        connection.getDatabase("shop").getCollection("orders").createIndex(new Document("n", 1));
        CollectionNode orders = shop.findCollection("orders");
        CollectionNode customers = shop.findCollection("customers");
        IndexNode byN = new IndexNode("n_1", orders);
        // The source list holds only the n_1 specification, not _id_.
        List<Document> source = connection.getDatabase("shop").getCollection("orders").listIndexes().into(new ArrayList<>())
            .stream().filter(d -> "n_1".equals(d.getString("name"))).collect(Collectors.toList());
        List<String> messages = new ArrayList<>();

        // Imports into shop.customers with DuplicatePolicy.ABORT.
        IndexImporter importer = new IndexImporter(connection, "shop", "customers", DuplicatePolicy.ABORT);
        IndexWriter writer = importer.getWriter();
        // Both checks pass while customers has only _id_, and add no messages.
        assertTrue(writer.checkIndexes(List.of(byN), List.of("_id_"), messages::add));
        assertTrue(writer.accepts(source.get(0), customers, messages::add));
        // The import runs in order: begin, importIndexes, close.
        importer.begin();
        importer.importIndexes(source);
        importer.close();
        assertTrue(connection.getDatabase("shop").getCollection("customers").listIndexes().map(d -> d.getString("name"))
            .into(new ArrayList<>()).contains("n_1"));

        // Now the target has it: by name under ABORT, and by keys.
        assertFalse(writer.checkIndexes(List.of(byN), List.of("_id_", "n_1"), messages::add));
        assertFalse(writer.accepts(source.get(0), customers, messages::add));
        assertEquals(List.of("The index 'n_1' already exists in orders.",
            "The index 'n_1' is skipped: customers has the index 'n_1' on the same keys."), messages);
    }

    @Test
    void copyDialogRefusesBadNamesAndOffersInsertionModes() {
        // Opens a copy dialog proposing the name Copy_of_orders with CopyDefaultMode.DUPLICATE.
        CopyCollectionDialog dialog = new CopyCollectionDialog(shell, "Copy_of_orders", false, true, CopyDefaultMode.DUPLICATE);
        // Source and target are the same collection, which is why replacing the target is offered
        // disabled.
        dialog.setSourceAndTarget(connection, "shop", "orders", connection, "shop", "orders");
        List<Object> seen = new ArrayList<>();
        // The handler runs once the dialog opens; the finally block presses OK so open returns
        // even if a lookup throws.
        Widgets.whenShellOpens("Copy Collection", s -> {
            try {
                List<Button> buttons = Widgets.find(s, Button.class);
                Button ok = buttons.stream().filter(b -> "OK".equals(b.getText())).findFirst().orElseThrow();
                Text name = Widgets.find(s, Text.class).get(0);
                // The error label is taken by position, so this depends on the dialog's label
                // order.
                Label error = Widgets.find(s, Label.class).get(2);
                // a duplicate can't replace its own source
                seen.add(buttons.stream().filter(b -> CopyAction.REPLACE_TARGET.toString().equals(b.getText())).findFirst()
                    .orElseThrow().isEnabled());
                // Each name change triggers validation; the error text and OK's state are recorded
                // after each.
                name.setText("");
                seen.addAll(List.of(error.getText(), ok.isEnabled()));
                name.setText("a$b");
                seen.addAll(List.of(error.getText(), ok.isEnabled()));
                Button append = buttons.stream().filter(b -> CopyAction.APPEND.toString().equals(b.getText())).findFirst().orElseThrow();
                append.setSelection(true);
                // setSelection fires no event, so the selection is signalled by hand to make the
                // dialog react.
                append.notifyListeners(SWT.Selection, new Event());
                Combo modes = Widgets.find(s, Combo.class).get(0);
                seen.addAll(List.of(ok.isEnabled(), List.of(modes.getItems())));
                // Index 2 is the third mode offered, OVERWRITE_EXISTING, which getInsertionMode
                // returns afterwards.
                modes.select(2);
            } finally {
                Widgets.press(s, "OK");
            }
        });
        // open returns 0 after OK is pressed.
        assertEquals(0, dialog.open());
        assertEquals(List.of(false, "The collection name must not be empty", false,
            "The collection name must not contain '$' or a null character", false, true,
            List.of(InsertionMode.ALWAYS_INSERT_WITH_NEW_ID.toLongDescription(), InsertionMode.INSERT_WITH_NEW_ID_ON_CLASH.toLongDescription(),
                InsertionMode.OVERWRITE_EXISTING.toLongDescription())), seen);
        assertEquals(CopyAction.APPEND, dialog.getAction());
        assertEquals(InsertionMode.OVERWRITE_EXISTING, dialog.getInsertionMode());
        assertTrue(dialog.isMarkAsSync());
    }

    @Test
    void closingTheWindowClosesTheOpenConnections() {
        // shutdown closes every connection the manager holds.
        new AppService(shell, tree, null).shutdown();
        assertTrue(ConnectionManager.getInstance().getConnections().isEmpty());
    }
}
