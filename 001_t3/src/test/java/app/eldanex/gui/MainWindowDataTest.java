package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static t3.common.lic.ui.Widgets.find;
import static t3.common.lic.ui.Widgets.press;
import static t3.common.lic.ui.Widgets.spinUntil;
import static t3.common.lic.ui.Widgets.whenShellOpens;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoCollection;

import de.bwaldvogel.mongo.MongoServer;
import mongo.MongoStandIn;
import t3.utils.connman.Connection;
import t3.utils.ui.tabs.TabContainer;

/** The data jobs of the main window (copy and paste, SQL tabs, value search, views), against the MongoDB stand-in. */
class MainWindowDataTest {

    private MongoServer server;

    private AppContext app;

    private Connection connection;

    @BeforeAll
    static void start(@TempDir Path settings) {
        System.setProperty("t3.settings.folder", settings.toString());
    }

    @BeforeEach
    void open() throws Exception {
        server = MongoStandIn.start();
        app = MainWindows.open();
        connection = MainWindows.connect(app, server);
        collection("shop", "orders").insertMany(List.of(new Document("_id", 1).append("item", "pen"),
                new Document("_id", 2).append("item", "ink")));
        collection("shop", "orders").createIndex(new Document("item", 1));
        collection("archive", "kept").insertOne(new Document("_id", 1));
        app.getView().refreshConnection(connection.getId());
    }

    @AfterEach
    void close() {
        // the copies' last steps are queued UI work on the window: they run before it goes
        spinUntil(() -> app.getTaskExecutor().getTasks().stream().allMatch(task -> task.getState().isEnded()));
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
        MainWindows.select(app, path);
        app.getShell().forceActive();
        app.getView().getTree().setFocus();
    }

    private boolean hasOrders(String database, String name) {
        return collection(database, name).countDocuments() == 2
                && collection(database, name).listIndexes().map(d -> d.getString("name")).into(new ArrayList<>()).contains("item_1");
    }

    @Test
    void aCopiedCollectionIsPastedIntoAnotherDatabaseWithItsIndexes() {
        select("shop", "Collections", "orders");
        MainWindows.choose(app, "&Edit", "&Copy");
        select("archive");
        MainWindows.choose(app, "&Database", "&Paste orders");
        assertTrue(spinUntil(() -> hasOrders("archive", "orders")), "archive.orders has the documents and the index");
    }

    @Test
    void aCopiedDatabaseIsPastedIntoTheConnection() {
        select("shop");
        MainWindows.choose(app, "&Database", "Copy Database");
        select();
        whenShellOpens("Copy Database", dialog -> press(dialog, "OK"));
        MainWindows.choose(app, "&Database", "Paste Database");
        assertTrue(spinUntil(() -> hasOrders("Copy_of_shop", "orders")), "Copy_of_shop.orders has the documents and the index");
    }

    @Test
    void duplicateCopiesTheSelectedCollectionUnderANewName() {
        select("shop", "Collections", "orders");
        whenShellOpens("Copy Collection", dialog -> press(dialog, "OK"));
        MainWindows.choose(app, "&Database", "Duplicate");
        assertTrue(spinUntil(() -> hasOrders("shop", "Copy_of_orders")), "shop.Copy_of_orders has the documents and the index");
    }

    @Test
    void addViewOpensTheViewEditorOnThePickedCollection() {
        select("shop");
        whenShellOpens("Add View", dialog -> {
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
        assertEquals(List.of("archive"), List.of(app.getView().getTree().getItem(0).getItems()).stream()
                .map(org.eclipse.swt.widgets.TreeItem::getText).filter(text -> !text.startsWith("admin")).collect(java.util.stream.Collectors.toList()));
    }

    /** The control of the window's first tab with the title, null while there is none. */
    private Control tab(String title) {
        return Arrays.stream(app.getTabFolder().getTabs()).filter(tab -> tab.getText().startsWith(title)).findFirst()
                .map(TabContainer::getControl).orElse(null);
    }

    @Test
    void aValueFoundByTheValueSearchOpensInItsCollectionTabWithTheDocument() {
        select("shop", "Collections", "orders");
        MainWindows.choose(app, "&Collection", "Value Search");
        assertTrue(spinUntil(() -> tab("Value Search") != null));
        Button search = find(tab("Value Search"), Button.class).stream().filter(b -> "Search".equals(b.getText())).findFirst().get();
        find(search.getParent(), Text.class).get(0).setText("ink");
        search.notifyListeners(SWT.Selection, new Event());
        Table results = find(tab("Value Search"), Table.class).get(0);
        assertTrue(spinUntil(() -> results.getItemCount() == 1), "one match");
        results.select(0);
        Arrays.stream(results.getMenu().getItems()).filter(item -> "Open in Collection Tab".equals(item.getText())).findFirst().get()
                .notifyListeners(SWT.Selection, new Event());
        MainWindows.assertTabOpens(app, "orders");
        Table grid = find(tab("orders"), Table.class).get(0);
        assertTrue(spinUntil(() -> grid.getItemCount() == 1 && List.of(grid.getItem(0).getText(1), grid.getItem(0).getText(2)).contains("ink")),
                "the grid shows the found document");
    }
}
