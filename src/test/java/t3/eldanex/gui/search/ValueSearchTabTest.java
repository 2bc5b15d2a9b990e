/*
 * Runs ValueSearchTab searches against a MongoServer from MongoStandIn and checks the rows of the
 * results table. Each test gets a fresh settings folder, server, connection and shell. The server
 * holds orders and many in shop, and users in crm. The search helper types the text, fires Search,
 * then spins the event loop until the button is enabled again, which marks the end of the search.
 * Rows are flattened to five cells, generated ObjectIds are masked and the rows are sorted, so
 * neither ids nor result order affect the assertions.
 */
package t3.eldanex.gui.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import mongo.MongoStandIn;
import t3.common.lic.ui.Widgets;
import t3.utils.QueryPanel;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.model.ServerHost;
import t3.utils.gui.EmptyStatePanel;
import t3.utils.settings.Settings;

class ValueSearchTabTest {

    @TempDir
    Path folder;
    private MongoServer server;
    private Connection connection;
    private Shell shell;
    private ValueSearchTab tab;

    @BeforeEach
    void open() throws Exception {
        // Settings are read from this test's temporary folder, so nothing carries over between
        // tests.
        System.setProperty(Settings.FOLDER_PROPERTY, folder.toString());
        server = MongoStandIn.start();
        ConnectionEntry entry = new ConnectionEntry();
        entry.setName("stand-in");
        entry.setHosts(List.of(new ServerHost(server.getLocalAddress().getHostString(), server.getLocalAddress().getPort())));
        connection = ConnectionManager.getInstance().open(entry);
        connection.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", "berlin").append("city", "Berlin")
                .append("lines", List.of(new Document("note", "to berlin office"))));
        connection.getDatabase("crm").getCollection("users").insertMany(List.of(new Document("name", "Ann").append("home", "Paris"),
                new Document("name", "Bob").append("home", "Berlin")));
        // The 100 "item N" documents give the cancel test a search that has many matches to stop
        // partway through.
        connection.getDatabase("shop").getCollection("many").insertMany(
                IntStream.range(0, 100).mapToObj(i -> new Document("n", "item " + i)).collect(Collectors.toList()));
        // Collection names are loaded up front for shop and crm only; the depot test depends on
        // its database not being loaded here.
        for (String database : List.of("shop", "crm")) {
            connection.loadCollectionNames(database, false, error -> { }, false);
        }
        shell = new Shell();
        shell.setLayout(new FillLayout());
        // The tab is created with no database or collection chosen, which the first two tests rely
        // on to search across both databases.
        tab = ValueSearchTab.createTab(connection, null, null, shell);
        shell.open();
    }

    @AfterEach
    void close() {
        shell.dispose();
        connection.close();
        server.shutdownNow();
    }

    private List<String> search(String text) {
        Button searchButton = Widgets.find(tab, Button.class).stream().filter(b -> b.getText().equals("Search")).findFirst().get();
        tab.searchText.setText(text);
        searchButton.notifyListeners(SWT.Selection, new Event());
        assertTrue(Widgets.spinUntil(searchButton::isEnabled));
        // Cells are database, collection, document id, path and value. For example, the nested
        // note yields "shop | orders | \"berlin\" | lines > 0 > note | \"to berlin office\"",
        // where 0 is the array index.
        return Arrays.stream(tab.resultsViewer.getTable().getItems())
                .map(item -> IntStream.range(0, 5).mapToObj(item::getText).collect(Collectors.joining(" | ")))
                .map(row -> row.replaceAll("ObjectId\\(\"[0-9a-f]{24}\"\\)", "id")).sorted().collect(Collectors.toList());
    }

    @Test
    void findsAValueInCollectionsOfTwoDatabasesWithTheirPaths() {
        // "berlin" matches "Berlin" regardless of case, and it matches inside the longer note. The
        // _id "berlin" only labels its rows and gives no row of its own, and shop.many has no
        // match.
        assertEquals(List.of("crm | users | id | home | \"Berlin\"", "shop | orders | \"berlin\" | city | \"Berlin\"",
                "shop | orders | \"berlin\" | lines > 0 > note | \"to berlin office\""), search("berlin"));
    }

    @Test
    void findsARegularExpression() {
        tab.regexButton.setSelection(true);
        // "^b" anchors at the start of the value: "Bob" and both "Berlin" values match, but "to
        // berlin office" does not.
        assertEquals(List.of("crm | users | id | home | \"Berlin\"", "crm | users | id | name | \"Bob\"",
                "shop | orders | \"berlin\" | city | \"Berlin\""), search("^b"));
    }

    @Test
    void searchesOneCollectionWithAFilter() {
        tab.databaseCombo.select(tab.databaseCombo.indexOf("crm"));
        // Calling select() fires no Selection event, so the listener is notified by hand to fill
        // the second combo with crm's collections.
        tab.databaseCombo.notifyListeners(SWT.Selection, new Event());
        Combo collections = Widgets.find(tab, Combo.class).get(1);
        collections.select(collections.indexOf("users"));
        collections.notifyListeners(SWT.Selection, new Event());
        // The query panel is searched for only after the advanced options are shown, and they are
        // opened only if hidden.
        if (!tab.advancedOptionsVisible) {
            tab.setAdvancedOptionsVisible(true);
        }
        // The filter keeps only Bob. "n" matches his "Berlin" but not "Bob", and Ann's "Ann" is
        // filtered out before matching.
        Widgets.find(tab, QueryPanel.class).get(0).setQuery("{ name: 'Bob' }", "", "", 0, 0);
        assertEquals(List.of("crm | users | id | home | \"Berlin\""), search("n"));
    }

    @Test
    void aTabOpenedOnACollectionWhoseNamesAreNotLoadedYetSelectsIt() {
        // depot is created after setup, so its collection names were never loaded; the new tab has
        // to load them itself before "tools" can be selected.
        connection.getDatabase("depot").getCollection("stock").insertOne(new Document("sku", "pen"));
        connection.getDatabase("depot").getCollection("tools").insertOne(new Document("sku", "saw"));
        Combo collections = Widgets.find(ValueSearchTab.createTab(connection, "depot", "tools", shell), Combo.class).get(1);
        // The wait is capped at 3000 ms, and the combo's text becomes the failure message.
        assertTrue(Widgets.spinUntil(() -> collections.getText().equals("tools"), 3000), collections.getText());
    }

    @Test
    void aCancelledSearchStopsAndKeepsNoLateMatches() {
        tab.searchText.setText("item");
        tab.startSearch();
        // The listener is fired right after the search starts, and the test expects it to end the
        // search with no rows, even though all 100 "item N" documents match.
        new ReloadListener(tab).widgetSelected(null);
        Button searchButton = Widgets.find(tab, Button.class).stream().filter(b -> b.getText().equals("Search")).findFirst().get();
        assertTrue(Widgets.spinUntil(searchButton::isEnabled));
        assertEquals(0, tab.resultsViewer.getTable().getItemCount());
    }

    @Test
    void anEmptySearchTextKeepsTheTabsMessage() {
        tab.startSearch();
        // The condition is never true, so this simply pumps events for 300 ms, giving a search
        // time to show any rows.
        Widgets.spinUntil(() -> false, 300);
        assertTrue(Widgets.find(tab, EmptyStatePanel.class).get(0).getVisible());
        assertFalse(tab.resultsViewer.getTable().getVisible());
    }
}
