package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static t3.common.lic.ui.Widgets.find;
import static t3.common.lic.ui.Widgets.press;
import static t3.common.lic.ui.Widgets.spinUntil;
import static t3.common.lic.ui.Widgets.whenShellOpens;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.MongoException;
import com.mongodb.client.MongoCollection;

import de.bwaldvogel.mongo.MongoServer;
import mongo.MongoStandIn;
import t3.eldanex.gui.migrationsql.MigrationToSqlTab;
import t3.sqlnosql.SqlFormat;
import t3.sqlnosql.SqlTestServer;
import t3.sqlnosql.connection.SqlConnectionDetails;
import t3.tasks.SqlImportTask;
import t3.utils.BtnName;
import t3.utils.connman.Connection;
import t3.utils.connman.SqlConnectionManager;
import t3.utils.export.sqlimport.SqlImportTab;
import t3.utils.ui.tabs.TabContainer;

/** The data jobs of the main window (copy and paste, SQL tabs, value search, views), against the MongoDB stand-in. */
class MainWindowDataTest {

    private MongoServer server;

    private AppContext app;

    private Connection connection;

    @BeforeAll
    static void start(@TempDir Path settings) {
        // Set once for the class, so all tests share one settings folder.
        System.setProperty("t3.settings.folder", settings.toString());
    }

    @BeforeEach
    void open() throws Exception {
        server = MongoStandIn.start();
        app = MainWindows.open();
        connection = MainWindows.connect(app, server);
        // Seeded after connect with fixed _id values, so the clipboard test can expect exact JSON
        // lines.
        collection("shop", "orders").insertMany(List.of(new Document("_id", 1).append("item", "pen"),
                new Document("_id", 2).append("item", "ink")));
        collection("shop", "orders").createIndex(new Document("item", 1));
        collection("archive", "kept").insertOne(new Document("_id", 1));
        // The collections and index were written after the window connected, so the tree is
        // refreshed to list them.
        app.getView().refreshConnection(connection.getId());
    }

    @AfterEach
    void close() {
        // the copies' last steps are queued UI work on the window: they run before it goes
        spinUntil(() -> app.getTaskExecutor().getTasks().stream().allMatch(task -> task.getState().isEnded()));
        // readAndDispatch answers false once the queue is empty, so this drains queued UI work
        // before the connection is dropped and the shell disposed.
        while (Display.getDefault().readAndDispatch()) { }
        app.getConnectionManager().disconnect(connection);
        app.getShell().dispose();
        server.shutdownNow();
    }

    private MongoCollection<Document> collection(String database, String name) {
        return connection.getDatabase(database).getCollection(name);
    }

    /** Selects along the tree with the tree focused, as a click does: the Database menu acts on the focused tree. */
    private void select(String... path) {
        // Focus is given after selecting, because the Database menu acts on the focused tree.
        MainWindows.select(app, path);
        app.getShell().forceActive();
        app.getView().getTree().setFocus();
    }

    /** Whether the collection has the two orders and their index; asked again while a copy writes it (the stand-in may fail a read meanwhile). */
    private boolean hasOrders(String database, String name) {
        try {
            // Requires exactly two documents and the item_1 index, so a copy that has inserted the
            // documents but not yet the index still reads false.
            return collection(database, name).countDocuments() == 2
                    && collection(database, name).listIndexes().map(d -> d.getString("name")).into(new ArrayList<>()).contains("item_1");
        } catch (MongoException e) {
            return false;
        }
    }

    @Test
    void aCopiedCollectionIsPastedIntoAnotherDatabaseWithItsIndexes() {
        select("shop", "Collections", "orders");
        // Copying a collection makes the Database menu offer a paste named after it, "&Paste
        // orders".
        MainWindows.choose(app, "&Edit", "&Copy");
        select("archive");
        MainWindows.choose(app, "&Database", "&Paste orders");
        assertTrue(spinUntil(() -> hasOrders("archive", "orders")), "archive.orders has the documents and the index");
    }

    @Test
    void aCutCollectionIsPastedIntoAnotherDatabaseAndLeavesItsOwn() {
        select("shop", "Collections", "orders");
        MainWindows.choose(app, "&Database", "Cut");
        select("archive");
        MainWindows.choose(app, "&Database", "&Paste orders");
        // A cut is complete only once the target holds everything and shop.orders has been
        // dropped.
        assertTrue(spinUntil(() -> hasOrders("archive", "orders")
                && !connection.getDatabase("shop").listCollectionNames().into(new ArrayList<>()).contains("orders")),
                "archive.orders has the documents, shop.orders is dropped");
        // After a cut has been pasted, the app's copied items are cleared.
        assertTrue(app.getAppService().getCopiedItems().isEmpty(), "the clipboard is empty");
    }

    @Test
    void duplicateCopiesTheSelectedCollectionUnderANewName() {
        select("shop", "Collections", "orders");
        // The dialog is accepted unchanged, and its default name gives Copy_of_orders.
        whenShellOpens("Copy Collection", dialog -> press(dialog, "OK"));
        MainWindows.choose(app, "&Database", "Duplicate");
        assertTrue(spinUntil(() -> hasOrders("shop", "Copy_of_orders")), "shop.Copy_of_orders has the documents and the index");
    }

    @Test
    void addViewOpensTheViewEditorOnThePickedCollection() {
        select("shop");
        whenShellOpens("Add View", dialog -> {
            // Picks the first entry in the list; shop's only collection is orders, which the tab
            // title confirms.
            find(dialog, org.eclipse.swt.widgets.List.class).get(0).select(0);
            press(dialog, "OK");
        });
        MainWindows.choose(app, "&Database", "Add View");
        MainWindows.assertTabOpens(app, "Create View on shop.orders");
    }

    @Test
    void dropDatabaseOnceConfirmedTakesItFromTheServerAndTheTree() {
        select("shop");
        whenShellOpens("Drop Database", dialog -> press(dialog, "OK"));
        MainWindows.choose(app, "&Database", "&Drop Database");
        assertTrue(spinUntil(() -> !connection.getClient().listDatabaseNames().into(new ArrayList<>()).contains("shop")));
        // The connection's children, minus any item starting with admin, must be exactly archive.
        assertEquals(List.of("archive"), List.of(app.getView().getTree().getItem(0).getItems()).stream()
                .map(org.eclipse.swt.widgets.TreeItem::getText).filter(text -> !text.startsWith("admin")).collect(java.util.stream.Collectors.toList()));
    }

    /** The control of the window's first tab with the title, null while there is none. */
    private Control tab(String title) {
        // Matches by prefix, so a title that continues after the given text is found too.
        return Arrays.stream(app.getTabFolder().getTabs()).filter(tab -> tab.getText().startsWith(title)).findFirst()
                .map(TabContainer::getControl).orElse(null);
    }

    @Test
    void aValueFoundByTheValueSearchOpensInItsCollectionTabWithTheDocument() {
        select("shop", "Collections", "orders");
        MainWindows.choose(app, "&Collection", "Value Search");
        assertTrue(spinUntil(() -> tab("Value Search") != null));
        Button search = find(tab("Value Search"), Button.class).stream().filter(b -> "Search".equals(b.getText())).findFirst().get();
        // The search field is the first Text inside the Search button's parent.
        find(search.getParent(), Text.class).get(0).setText("ink");
        search.notifyListeners(SWT.Selection, new Event());
        Table results = find(tab("Value Search"), Table.class).get(0);
        assertTrue(spinUntil(() -> results.getItemCount() == 1), "one match");
        results.select(0);
        // The context menu's item is fired directly, without showing the menu.
        Arrays.stream(results.getMenu().getItems()).filter(item -> "Open in Collection Tab".equals(item.getText())).findFirst().get()
                .notifyListeners(SWT.Selection, new Event());
        MainWindows.assertTabOpens(app, "orders");
        Table grid = find(tab("orders"), Table.class).get(0);
        // Accepts "ink" in either column 1 or column 2 of the single row.
        assertTrue(spinUntil(() -> grid.getItemCount() == 1 && List.of(grid.getItem(0).getText(1), grid.getItem(0).getText(2)).contains("ink")),
                "the grid shows the found document");
    }

    /** What the licence gate's dialog says once it shows (it is then closed). */
    private static List<String> gate() {
        // Registered before the action that shows the gate. The list is returned at once and fills
        // when the dialog appears, so callers poll it.
        List<String> said = new CopyOnWriteArrayList<>();
        whenShellOpens("Feature Unavailable", dialog -> {
            said.add(find(dialog, Label.class).stream().map(Label::getText).collect(Collectors.joining()));
            dialog.close();
        });
        return said;
    }

    private boolean hasTab(Class<?> type) {
        return Arrays.stream(app.getTabFolder().getTabs()).anyMatch(tab -> type.isInstance(tab.getControl()));
    }

    @Test
    void theImportChoosersSqlTableRowsPassTheGateToTheSqlImportTab() {
        select("shop", "Collections", "orders");
        List<String> said = gate();
        whenShellOpens("Import", dialog -> {
            Button sql = find(dialog, Button.class).stream().filter(b -> "SQL".equals(b.getText())).findFirst().get();
            // Every button's selection is set so that only SQL stays chosen, as after a radio
            // click, and then SQL's listeners are run.
            find(dialog, Button.class).forEach(b -> b.setSelection(b == sql));
            sql.notifyListeners(SWT.Selection, new Event());
            press(dialog, "OK");
        });
        MainWindows.click(MainWindows.toolItem(app, BtnName.IMPORT));
        assertTrue(spinUntil(() -> !said.isEmpty()) && said.get(0).contains("SQL Import is not available"), said.toString());
        // The gate stopped the import, so no SQL import tab exists.
        assertFalse(hasTab(SqlImportTab.class));

        // Built through the factory given to openBelowTheGate, the tab does open, which shows the
        // tab itself works once the gate is passed.
        MainWindows.openBelowTheGate(app, (slot, container) -> SqlImportTab.createForConnection(slot, container, connection, "shop", "orders"));
        assertTrue(spinUntil(() -> hasTab(SqlImportTab.class)));
    }

    @Test
    void sqlMigrationPassesTheGateToTheMigrationToSqlTab() {
        select("shop", "Collections", "orders");
        List<String> said = gate();
        MainWindows.click(MainWindows.toolItem(app, BtnName.SQLMIGRATION));
        assertTrue(spinUntil(() -> !said.isEmpty()) && said.get(0).contains("SQL Migration is not available"), said.toString());
        assertFalse(hasTab(MigrationToSqlTab.class));

        MainWindows.openBelowTheGate(app, (slot, container) -> MigrationToSqlTab.createForConnection(slot, container, connection,
                List.of(Pair.create("shop", "orders"))));
        assertTrue(spinUntil(() -> hasTab(MigrationToSqlTab.class)));
    }

    @Test
    void aSavedSqlImportWhoseConnectionCantBeOpenedHearsTheDriversFailure() throws Exception {
        SqlConnectionDetails saved = SqlTestServer.details();
        SqlConnectionDetails missing = new SqlConnectionDetails(saved.getId(), "missing", SqlFormat.POSTGRESQL,
                saved.getUri().replaceFirst("(//[^/]+/)[^?]*", "$1mwdata_missing"), null, null);
        SqlConnectionManager.getInstance().save(missing);
        List<String> said = gate();
        // Opening a saved SQL import task through the tab manager stops at the gate first.
        TabManager.getInstance().openSqlImportTab(new SqlImportTask("orders from SQL", null));
        assertTrue(spinUntil(() -> !said.isEmpty()) && said.get(0).contains("SQL Import is not available"), said.toString());

        // below the gate the tab manager opens the saved connection, and builds the tab without it on a failure
        List<Throwable> failure = new CopyOnWriteArrayList<>();
        // The failure callback collects the driver's exception, whose message must name the
        // missing database.
        app.openSqlConnection(missing.getId(), connection -> { }, failure::add);
        assertTrue(spinUntil(() -> !failure.isEmpty()));
        assertTrue(failure.get(0).getMessage().contains("database \"mwdata_missing\" does not exist"), failure.get(0).getMessage());
    }

    @Test
    void aViewOpenedFromTheTreeShowsItsDocuments() {
        // The view is created directly on the server, and the tree is refreshed to show it under
        // Views.
        connection.getDatabase("shop").createView("inks", "orders", List.of(new Document("$match", new Document("item", "ink"))));
        app.getView().refreshConnection(connection.getId());
        select("shop", "Views", "inks (on: orders)");
        // Firing the selection with true is what opens the view's tab here.
        app.getView().fireSelection(true);
        MainWindows.assertTabOpens(app, "inks");
        Table grid = find(tab("inks"), Table.class).get(0);
        assertTrue(spinUntil(() -> grid.getItemCount() == 1 && List.of(grid.getItem(0).getText(1), grid.getItem(0).getText(2)).contains("ink")),
                "the grid shows the view's document");
    }

    /** Opens shop.orders in its tab from the tree's Collection tool item; answers its grid once it shows both orders. */
    private Table ordersTab() {
        select("shop", "Collections", "orders");
        MainWindows.click(MainWindows.toolItem(app, BtnName.COLLECTION));
        MainWindows.assertTabOpens(app, "orders");
        Table grid = find(tab("orders"), Table.class).get(0);
        // Both seeded orders must be loaded before a caller selects or edits rows.
        assertTrue(spinUntil(() -> grid.getItemCount() == 2), "the grid shows the orders");
        return grid;
    }

    @Test
    void documentDeleteDeletesTheSelectedDocumentsOfTheTabInFront() {
        // All rows of the tab in front are selected; confirming the dialog deletes both documents.
        ordersTab().selectAll();
        whenShellOpens("Delete Documents", dialog -> press(dialog, "OK"));
        MainWindows.choose(app, "D&ocument", "&Delete");
        assertTrue(spinUntil(() -> collection("shop", "orders").countDocuments() == 0), "both orders are deleted");
        // The database itself must survive: Delete acts on documents only.
        assertTrue(connection.getClient().listDatabaseNames().into(new ArrayList<>()).contains("shop"));
    }

    @Test
    void documentAddDocumentInsertsTheWrittenDocument() {
        ordersTab();
        whenShellOpens("Insert Document", dialog -> {
            find(dialog, Text.class).get(0).setText("{\"_id\": 3, \"item\": \"cap\"}");
            press(dialog, "OK");
        });
        MainWindows.choose(app, "D&ocument", "&Add Document");
        assertTrue(spinUntil(() -> collection("shop", "orders").countDocuments(new Document("item", "cap")) == 1), "the cap is inserted");
    }

    @Test
    void editCopyPutsTheSelectedDocumentsOnTheClipboardAsJson() {
        Table grid = ordersTab();
        grid.selectAll();
        // Focusing the grid makes Edit > Copy act on its documents rather than on the tree's
        // collection.
        grid.setFocus();
        MainWindows.choose(app, "&Edit", "&Copy");
        Clipboard clipboard = new Clipboard(Display.getDefault());
        String copied = (String) clipboard.getContents(TextTransfer.getInstance());
        clipboard.dispose();
        // Each selected document becomes one JSON line in grid order, using the seeded _id values.
        assertEquals(List.of("{\"_id\": 1, \"item\": \"pen\"}", "{\"_id\": 2, \"item\": \"ink\"}"), List.of(copied.split("\n")));
    }

    @Test
    void refreshShowsACollectionAndAnIndexAddedBehindTheProgramsBack() {
        select("shop", "Collections", "orders");
        // Expanding orders down to _id_ reads its index list once, before the new collection and
        // index are written behind the window's back.
        select("shop", "Collections", "orders", "_id_");
        collection("shop", "added").insertOne(new Document("_id", 1));
        collection("shop", "orders").createIndex(new Document("qty", 1));
        select("shop");
        // The test has no assertions of its own: it relies on select failing when a path is
        // missing, first for "added" after Edit > Refresh.
        MainWindows.choose(app, "&Edit", "&Refresh");
        select("shop", "Collections", "added");
        select("shop", "Collections", "orders");
        // Database > Refresh on orders must then bring qty_1 into the tree.
        MainWindows.choose(app, "&Database", "Refresh");
        select("shop", "Collections", "orders", "qty_1");
    }

    private List<String> collections(String database) {
        return connection.getDatabase(database).listCollectionNames().into(new ArrayList<>());
    }

    @Test
    void databaseRenameRenamesTheSelectedCollectionAndDropNamesIt() {
        select("shop", "Collections", "orders");
        whenShellOpens("Rename Collection", dialog -> {
            find(dialog, Text.class).get(0).setText("sales");
            press(dialog, "OK");
        });
        MainWindows.choose(app, "&Database", "Rename...");
        // The rename happens on the server, and the tree is then selected by the new name.
        assertTrue(spinUntil(() -> collections("shop").contains("sales")), collections("shop").toString());
        select("shop", "Collections", "sales");
        whenShellOpens("Drop", dialog -> press(dialog, "OK"));
        MainWindows.choose(app, "&Database", "&Drop Collection");
        // After the drop, shop has no collections left.
        assertTrue(spinUntil(() -> collections("shop").isEmpty()), collections("shop").toString());
    }

    private List<String> indexes(String database, String name) {
        return collection(database, name).listIndexes().map(d -> d.getString("name")).into(new ArrayList<>());
    }

    @Test
    void anIndexIsCopiedOntoAnotherCollectionAndDropped() {
        select("shop", "Collections", "orders");
        select("shop", "Collections", "orders", "item_1");
        // Copy Index on item_1 makes the Database menu offer "&Paste item_1" on another
        // collection.
        MainWindows.choose(app, "&Index", "Copy Index");
        select("archive", "Collections", "kept");
        MainWindows.choose(app, "&Database", "&Paste item_1");
        assertTrue(spinUntil(() -> indexes("archive", "kept").contains("item_1")), indexes("archive", "kept").toString());

        select("shop", "Collections", "orders", "item_1");
        whenShellOpens("Drop Index", dialog -> press(dialog, "OK"));
        MainWindows.choose(app, "&Index", "Drop Index");
        assertTrue(spinUntil(() -> !indexes("shop", "orders").contains("item_1")), indexes("shop", "orders").toString());
    }

    @Test
    void aCopiedDatabaseTakesACollectionAddedSinceTheTreeListedIt() {
        select("shop", "Collections", "orders");
        // "added" is written after shop's collections were listed by selecting orders; Copy
        // Database must still take it.
        collection("shop", "added").insertOne(new Document("_id", 1));
        select("shop");
        MainWindows.choose(app, "&Database", "Copy Database");
        select();
        // The dialog is accepted unchanged, and its default name gives Copy_of_shop.
        whenShellOpens("Copy Database", dialog -> press(dialog, "OK"));
        MainWindows.choose(app, "&Database", "Paste Database");
        assertTrue(spinUntil(() -> hasOrders("Copy_of_shop", "orders") && collection("Copy_of_shop", "added").countDocuments() == 1),
                collections("Copy_of_shop").toString());
    }
}
