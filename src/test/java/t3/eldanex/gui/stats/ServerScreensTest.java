/*
 * Opens the database statistics, collection statistics, server status, current operations, user,
 * index and saved task screens in a TabArea on a new shell for each test. All tests share one
 * MongoServer and connection created in BeforeAll. Screens fill their tables later, so the helpers
 * find direct children by type and wait up to 10 s by pumping the display. Tables are read as rows
 * of " | "-joined cells, and statistics are read as "name | value" rows. The index tests drive the
 * screens through their buttons and then check the index names stored on the server.
 */
package t3.eldanex.gui.stats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoCollection;

import de.bwaldvogel.mongo.MongoServer;
import mongo.MongoStandIn;
import t3.common.lic.ui.Widgets;
import t3.eldanex.gui.currentop.CurrentOperationsTab;
import t3.eldanex.gui.index.IndexTab;
import t3.eldanex.gui.users.UserManagementTab;
import t3.tasks.ExportTask;
import t3.tasks.ui.TasksTab;
import t3.utils.auth.model.User;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.model.ServerHost;
import t3.utils.ui.tabs.TabArea;

/** The server screens as the main window opens them (no window: a null AppContext), against the server stand-in. */
class ServerScreensTest {

    private static MongoServer server;
    private static Connection connection;
    private Shell shell;
    private TabArea area;

    @BeforeAll
    static void start(@TempDir Path settings) throws Exception {
        System.setProperty("t3.settings.folder", settings.toString());
        server = MongoStandIn.start();
        ConnectionEntry entry = new ConnectionEntry();
        entry.setHosts(List.of(new ServerHost("127.0.0.1", server.getLocalAddress().getPort())));
        connection = new Connection(entry);
        // shop gets 3 documents in 2 collections, which the statistics test expects as objects 3
        // and collections 2.
        connection.getDatabase("shop").getCollection("orders").insertMany(List.of(new Document("total", 5), new Document("total", 7)));
        connection.getDatabase("shop").getCollection("users").insertOne(new Document("name", "Ann"));
    }

    @AfterAll
    static void stop() {
        connection.close();
        server.shutdownNow();
    }

    @BeforeEach
    void open() {
        shell = new Shell(Display.getDefault());
        area = new TabArea(shell, SWT.NONE);
    }

    @AfterEach
    void close() {
        shell.dispose();
    }

    @Test
    void databaseAndCollectionStatisticsCountTheStoredData() {
        StatsTab database = DatabaseStatsTab.create(area, null, connection);
        // The database name is set before refresh(), which loads the statistics into the table.
        database.setDatabaseName("shop");
        database.refresh();
        assertEquals("3", value(database, "objects"));
        assertEquals("2", value(database, "collections"));

        StatsTab collection = CollectionStatsTab.create(area, null, connection);
        collection.setDatabaseName("shop");
        collection.setCollectionName("orders");
        collection.refresh();
        assertEquals("2", value(collection, "count"));
    }

    @Test
    void serverStatusAndCurrentOperationsAreShown() {
        StatsTab status = ServerStatusTab.create(area, null, connection);
        status.setDatabaseName("admin");
        status.refresh();
        // The count includes at least this test's own connection.
        assertTrue(Integer.parseInt(value(status, "connections.current")) >= 1);

        CurrentOperationsTab operations = CurrentOperationsTab.create(area, null, connection, null, null);
        operations.refresh();
        // the currentOp command itself is in progress while the server answers it
        assertTrue(rows(operations).stream().anyMatch(row -> row.contains("{\"currentOp\": 1")), rows(operations).toString());
    }

    @Test
    void listsTheUsersOfTheDatabase() {
        // Creates user ann in shop with the read role; the screen shows roles as role@db.
        new User("ann", "shop", List.of(new Document("role", "read").append("db", "shop"))).create(connection.getDatabase("shop"), "secret");
        UserManagementTab users = UserManagementTab.create(area, null, connection, "shop", "ann");
        users.refresh();
        assertEquals(List.of("ann | read@shop"), rows(users));
        // Removal is reported straight to the screen, and its table must empty without a refresh.
        // The count is read directly because rows() would wait the full 10 s on an empty table.
        users.onUsersRemoved(List.of("ann"));
        assertEquals(0, find(users, Table.class).get(0).getItemCount());
    }

    @Test
    void createsAnIndexAndReplacesItWhenEdited() {
        // This tab is opened with true and no index name and creates an index. The edit tab below
        // uses false with the name "total_1".
        IndexTab tab = IndexTab.create(area, null, true, connection, "shop", "orders", null, area.createTab(area));
        tab.initialize();
        // The second Text takes the key document; the first holds the index name, as the later
        // waits show.
        find(tab, Text.class).get(1).setText("{ \"total\": 1 }");
        click(tab, "Create Index");
        waitFor(() -> indexes().contains("total_1"));

        IndexTab edit = IndexTab.create(area, null, false, connection, "shop", "orders", "total_1", area.createTab(area));
        edit.initialize();
        // Index 1 is total_1, because _id_ is listed first.
        edit.setIndex(connection.getDatabase("shop").getCollection("orders").listIndexes().into(new ArrayList<>()).get(1));
        // setIndex fills the form later, so the test waits until the name field shows the index.
        waitFor(() -> find(edit, Text.class).get(0).getText().equals("total_1"));
        find(edit, Text.class).get(0).setText("by_total");
        click(edit, "Save Index");
        waitFor(() -> indexes().contains("by_total"));
        // Saving under a new name replaced total_1 rather than adding a third index.
        assertEquals(List.of("_id_", "by_total"), indexes());
    }

    @Test
    void anEditedIndexTheServerRefusesLeavesTheOldIndex() {
        MongoCollection<Document> stock = connection.getDatabase("depot").getCollection("stock");
        // Two equal sku values. With the form's first button selected, the test expects the server
        // to refuse the edited index and sku_1 to survive.
        stock.insertMany(List.of(new Document("sku", "pen"), new Document("sku", "pen")));
        stock.createIndex(new Document("sku", 1));
        IndexTab edit = IndexTab.create(area, null, false, connection, "depot", "stock", "sku_1", area.createTab(area));
        edit.initialize();
        edit.setIndex(stock.listIndexes().into(new ArrayList<>()).get(1));
        waitFor(() -> find(edit, Text.class).get(0).getText().equals("sku_1"));
        find(edit, Button.class).get(0).setSelection(true);
        List<String> errors = new ArrayList<>();
        // The "Index" dialog is answered with OK so it cannot block; its recorded title shows the
        // refusal was reported.
        Widgets.whenShellOpens("Index", dialog -> {
            errors.add(dialog.getText());
            Widgets.press(dialog, "OK");
        });
        click(edit, "Save Index");
        waitFor(() -> !errors.isEmpty());
        assertEquals(List.of("_id_", "sku_1"), stock.listIndexes().map(d -> d.getString("name")).into(new ArrayList<>()));
    }

    @Test
    void listsTheSavedTasks() {
        assertTrue(new ExportTask("weekly orders", null).save());
        TasksTab tasks = TasksTab.create(area);
        // Only the first two cells of each row, the name and the type, are compared.
        assertEquals(List.of("weekly orders | ExportTask"), rows(tasks).stream().map(row -> String.join(" | ", List.of(row.split(" \\| ")).subList(0, 2))).collect(Collectors.toList()));
    }

    private static List<String> indexes() {
        return connection.getDatabase("shop").getCollection("orders").listIndexes().map(d -> d.getString("name")).into(new ArrayList<>());
    }

    /** The rows of the screen's table (cells joined by " | "), once the screen has filled it. */
    private static List<String> rows(Composite screen) {
        Table table = find(screen, Table.class).get(0);
        // If no row appears within 10 s, the wait just ends and an empty list is returned.
        waitFor(() -> table.getItemCount() > 0);
        List<String> rows = new ArrayList<>();
        for (TableItem item : table.getItems()) {
            List<String> cells = new ArrayList<>();
            for (int i = 0; i < table.getColumnCount(); i++) {
                cells.add(item.getText(i));
            }
            rows.add(String.join(" | ", cells));
        }
        return rows;
    }

    private static String value(StatsTab tab, String name) {
        // A row "objects | 3" gives "3", since the + 3 skips " | ". null means no row has that
        // name.
        return rows(tab).stream().filter(row -> row.startsWith(name + " | ")).map(row -> row.substring(name.length() + 3)).findFirst().orElse(null);
    }

    private static void click(Composite screen, String text) {
        // SWT accepts a null event here and builds one.
        find(screen, Button.class).stream().filter(b -> text.equals(b.getText())).findFirst().get().notifyListeners(SWT.Selection, null);
    }

    private static <T extends Control> List<T> find(Composite parent, Class<T> type) {
        // Only direct children are searched, so controls nested in inner composites are not found.
        return Arrays.stream(parent.getChildren()).filter(type::isInstance).map(type::cast).collect(Collectors.toList());
    }

    private static void waitFor(BooleanSupplier condition) {
        Display display = Display.getDefault();
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                // The empty 20 ms timer wakes sleep() so the condition is checked again even when
                // no other event arrives.
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
    }
}
