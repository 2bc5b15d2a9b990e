/*
 * Drives the collection tab of the main window through its widgets. Each test gets a fresh window
 * whose settings go to a temporary folder, plus a test server holding two orders, plus the opened
 * orders tab, whose ResultView the tests query and switch between grid, tree and JSON displays.
 * The setup steps depend on their order: the settings property is set before the window opens, the
 * inserts happen before the connection tree is refreshed, and the tree selection comes before the
 * Collection tool item, which opens a tab for what is selected. Teardown disconnects, disposes the
 * shell and stops the server, so the next test starts from nothing.
 */
package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static t3.common.lic.ui.Widgets.find;
import static t3.common.lic.ui.Widgets.spinUntil;
import static t3.common.lic.ui.Widgets.whenShellOpens;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import mongo.MongoStandIn;
import t3.utils.BtnName;
import t3.utils.connman.Connection;

/** The collection tab of the main window (query options and the views of its documents), against the MongoDB stand-in. */
class MainWindowDocsTest {

    /**
     * Started per test in open and stopped in close; MainWindows.connect connects the window to
     * its port.
     */
    private MongoServer server;

    private AppContext app;

    private Connection connection;

    /**
     * The first ResultView found under the selected tab; every test works through it or through
     * the window's menus.
     */
    private ResultView view;

    /** A window of its own settings folder, connected, with the tab of shop.orders (two documents) open. */
    @BeforeEach
    void open(@TempDir Path settings) throws Exception {
        // Set before the window opens, so each test's window starts from its own empty settings
        // folder.
        System.setProperty("t3.settings.folder", settings.toString());
        server = MongoStandIn.start();
        app = MainWindows.open();
        connection = MainWindows.connect(app, server);
        connection.getDatabase("shop").getCollection("orders").insertMany(List.of(
                new Document("_id", 1).append("item", "pen").append("qty", 3), new Document("_id", 2).append("item", "ink")));
        // The documents were inserted after connecting, so the connection is refreshed before
        // shop.orders is looked up in the tree.
        app.getView().refreshConnection(connection.getId());
        MainWindows.select(app, "shop", "Collections", "orders");
        // Opens a tab for the selected collection; assertTabOpens then waits for the tab titled
        // orders.
        MainWindows.click(MainWindows.toolItem(app, BtnName.COLLECTION));
        MainWindows.assertTabOpens(app, "orders");
        view = find(MainWindows.selectedTab(app), ResultView.class).get(0);
    }

    @AfterEach
    void close() {
        // The connection is closed while the server still answers, and the server is stopped last.
        app.getConnectionManager().disconnect(connection);
        app.getShell().dispose();
        server.shutdownNow();
    }

    @Test
    void emptyingTheIndexSpecificationLeavesTheProgramRunning() {
        IndexHintComposite hint = find(view, IndexHintComposite.class).get(0);
        Button use = find(hint, Button.class).stream().filter(b -> b.getText().equals("Use index hint")).findFirst().orElseThrow();
        // setSelection fires no event by itself, so the Selection listeners are notified by hand,
        // as a user's click would notify them.
        use.setSelection(true);
        use.notifyListeners(SWT.Selection, new Event());
        MainWindows.choose(hint, "Provide index specification:");
        StyledText spec = find(hint, StyledText.class).get(0);
        // Typing x and then deleting it with the editor's own actions empties the specification by
        // the same steps a user takes, and the KeyUp event lets the listeners see the empty text.
        spec.setText("x");
        spec.invokeAction(ST.SELECT_ALL);
        spec.invokeAction(ST.DELETE_NEXT);
        spec.notifyListeners(SWT.KeyUp, new Event());
        assertEquals("", spec.getText());
        MainWindows.press(view, "Run");
        // Documents 1 to 2 shows that the query with the emptied hint still ran over both orders.
        assertEquals("Documents 1 to 2", view.getStatus());
    }

    @Test
    void aFieldHiddenByAProjectionComesBackWhenItIsCleared() {
        // A wide window gives the grid room for all three columns; the check below compares widths
        // with the table's client area.
        app.getShell().setSize(1600, 1000);
        Text projection = find(view.getQueryPanel(), Text.class).get(1);
        // {qty: 0} hides the qty field, so the first run shows only _id and item.
        projection.setText("{qty: 0}");
        MainWindows.press(view, "Run");
        spinUntil(() -> false, 500); // the grid's layout settles (GTK stretches the last column)
        // Clearing the projection and running again must bring qty back as the third column.
        projection.setText("");
        MainWindows.press(view, "Run");
        spinUntil(() -> false, 500);
        TableColumn[] columns = view.getTable().getColumns();
        assertEquals("qty", columns[2].getText());
        // The first two columns must leave room in the client area, and qty must be wider than
        // zero; if the check fails, the message lists each column's text and width and the area's
        // width.
        assertTrue(columns[0].getWidth() + columns[1].getWidth() < view.getTable().getClientArea().width && columns[2].getWidth() > 0,
                Arrays.stream(columns).map(c -> c.getText() + " " + c.getWidth()).collect(Collectors.joining(", ")) + " in " + view.getTable().getClientArea().width);
    }

    @Test
    void theDocumentsShowAsATreeAndAsJsonAndAgainInTheGrid() {
        // The menu is named by its text with the mnemonic ampersand, the item by its plain text.
        MainWindows.choose(app, "D&ocument", "Tree View");
        Tree tree = find(view, Tree.class).get(0);
        assertTrue(tree.isVisible());
        // Each top item's first column is the document's _id and its children are the fields; the
        // _id child is skipped, so the rows read 1 pen 3 and 2 ink, the second order having no
        // qty.
        assertEquals("1 pen 3 | 2 ink", Arrays.stream(tree.getItems()).map(d -> d.getText(0) + Arrays.stream(d.getItems())
                .filter(f -> !f.getText(0).equals("_id")).map(f -> " " + f.getText(1)).collect(Collectors.joining())).collect(Collectors.joining(" | ")));
        // The third column of a field row holds its BSON type; qty was inserted as a Java int,
        // hence INT32.
        assertEquals("qty 3 INT32", Arrays.stream(tree.getItem(0).getItems()).map(f -> f.getText(0) + " " + f.getText(1) + " " + f.getText(2))
                .filter(f -> f.startsWith("qty")).findFirst().orElseThrow());

        MainWindows.choose(app, "D&ocument", "JSON View");
        // The JSON editor is looked up under the tree's parent, the container that swaps between
        // the displays.
        StyledText json = find(tree.getParent(), StyledText.class).get(0);
        assertTrue(json.isVisible() && !tree.isVisible());
        // Line breaks and the indentation around them are removed so the comparison does not
        // depend on pretty-printing; the spaces after colons stay.
        assertEquals("{\"_id\": 1,\"item\": \"pen\",\"qty\": 3}{\"_id\": 2,\"item\": \"ink\"}", json.getText().replaceAll("\\s*\\n\\s*", ""));

        MainWindows.choose(app, "D&ocument", "Table View");
        // Back in the grid, both orders are rows again and the other two displays are hidden.
        assertTrue(view.getTable().isVisible() && !tree.isVisible() && !json.isVisible());
        assertEquals(2, view.getTable().getItemCount());
    }

    @Test
    void afterADialogClosesTheDocumentItemsAreEnabledForTheCollectionTab() {
        // Registered before the menu item is chosen, so the Insert Document dialog is cancelled as
        // soon as it opens.
        whenShellOpens("Insert Document", dialog -> MainWindows.press(dialog, "Cancel"));
        MainWindows.choose(app, "D&ocument", "&Add Document");
        // the window is active again once the dialog has closed (no window manager here to give it back)
        app.getShell().forceActive();
        // The condition never holds, so this only runs the event loop for up to a second while
        // activation and the menu update are processed.
        spinUntil(() -> false, 1000);
        MenuItem[] items = Arrays.stream(app.getShell().getMenuBar().getItems()).filter(i -> i.getText().equals("D&ocument")).findFirst().orElseThrow().getMenu().getItems();
        // Accelerators after the tab and mnemonic ampersands are stripped, and only items ending
        // in Document, Delete or View are kept, so the expected string lists the enabled items of
        // those kinds in menu order.
        assertEquals("Edit Document Add Document Delete Tree View Table View JSON View", Arrays.stream(items).filter(MenuItem::getEnabled)
                .map(i -> i.getText().split("\t")[0].replace("&", "")).filter(t -> t.matches(".*(Document|Delete|View)")).collect(Collectors.joining(" ")));
    }
}
