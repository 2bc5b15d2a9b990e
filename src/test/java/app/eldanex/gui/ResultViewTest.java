/*
 * Runs ResultView against an in-memory MongoServer whose backend records each "find" command it
 * receives, so tests can check both the grid and the query the view actually sent. One server, one
 * connection and three orders documents are shared by the whole class, while each test gets a new
 * Shell and view. The list of recorded finds is emptied after each view is built, so finds.get(0)
 * is the first query the test itself runs. The tests drive the view through its public methods and
 * through SWT events sent directly to headers, menu items and buttons.
 */
package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import io.netty.channel.Channel;
import t3.common.lic.ui.Widgets;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionEntry;
import t3.utils.docsview.DocsTableViewState;
import t3.utils.connman.model.ServerHost;
import t3.utils.editor.script.ScriptEditor;

/** The result view against the MongoDB stand-in (a memory backend that also keeps the find commands it got). */
class ResultViewTest {

    /**
     * Static because the backend subclass writes to it from the server's handler; it holds the
     * query document of every find in arrival order.
     */
    private static final List<de.bwaldvogel.mongo.bson.Document> finds = new ArrayList<>();
    private static MongoServer server;
    private static Connection connection;
    private Shell shell;
    private ResultView view;

    @BeforeAll
    static void start(@TempDir Path settings) throws Exception {
        // The temporary folder is set before any view is built, so that saved view settings such
        // as the hint option are read from and written to this folder.
        System.setProperty("t3.settings.folder", settings.toString());
        server = new MongoServer(new MemoryBackend() {
            @Override
            public de.bwaldvogel.mongo.bson.Document handleCommand(Channel channel, String database, String command,
                    de.bwaldvogel.mongo.bson.Document query) {
                if (command.equals("find")) {
                    finds.add(query);
                }
                return super.handleCommand(channel, database, command, query);
            }
        });
        // Port 0 lets the OS pick a free port; the entries below read the real port back from
        // getLocalAddress.
        server.bind("127.0.0.1", 0);
        ConnectionEntry entry = new ConnectionEntry();
        entry.setHosts(List.of(new ServerHost("127.0.0.1", server.getLocalAddress().getPort())));
        connection = new Connection(entry);
        // The third document lists city before n, yet the grid's columns still come out as _id, n,
        // city, as the first test checks.
        connection.getDatabase("shop").getCollection("orders").insertMany(List.of(new Document("_id", 1).append("n", 3).append("city", "Oslo"),
                new Document("_id", 2).append("n", 1).append("city", "Rome"), new Document("_id", 3).append("city", "Oslo").append("n", 2)));
        // The default name of this index is n_1, which the hint test passes as a string hint.
        connection.getDatabase("shop").getCollection("orders").createIndex(new Document("n", 1));
    }

    @AfterAll
    static void stop() {
        // The client is closed before the server shuts down.
        connection.close();
        server.shutdownNow();
    }

    @BeforeEach
    void open() throws Exception {
        shell = new Shell(Display.getDefault());
        view = new ResultView(shell, connection, "shop", "orders", ResultViewType.COLLECTION, new DocsTableViewState());
        // Reset before finds.clear(), so a hint saved by an earlier test neither changes this
        // test's queries nor counts as one of its finds.
        find(view, IndexHintComposite.class).setHint(null); // the hint option is saved state that the next view restores
        finds.clear();
    }

    @AfterEach
    void close() {
        shell.dispose();
    }

    private Table grid() {
        // Returns the first Table found depth-first under the view.
        return find(view, Table.class);
    }

    private TableColumn header(String text) {
        for (TableColumn column : grid().getColumns()) {
            if (column.getText().equals(text)) {
                return column;
            }
        }
        throw new AssertionError("no column " + text);
    }

    private List<String> column(int index) {
        List<String> texts = new ArrayList<>();
        for (TableItem item : grid().getItems()) {
            texts.add(item.getText(index));
        }
        return texts;
    }

    @Test
    void showsTheDocumentsOfTheCollectionInTheGrid() {
        view.go();
        assertEquals("_id", grid().getColumn(0).getText());
        assertEquals("n", grid().getColumn(1).getText());
        assertEquals("city", grid().getColumn(2).getText());
        // The city column holds the rows in _id order 1, 2, 3.
        assertEquals(List.of("Oslo", "Rome", "Oslo"), column(2));
        assertEquals("Documents 1 to 3", view.getStatus());
    }

    @Test
    void showsTheMatchingDocumentsInTheOrderOfTheSortAndOfAHeaderClick() {
        view.getQueryPanel().setQuery("{city: 'Oslo'}", null, "{n: 1}", 0, 0);
        view.go();
        // The filter keeps _id 1 (n 3) and _id 3 (n 2); sorting on n ascending puts 3 before 1.
        assertEquals(List.of("3", "1"), column(0));

        view.setQuery("{}");
        // Clicking the header re-sorts the whole collection by n ascending: n 1, 2, 3 belong to
        // _id 2, 3, 1.
        header("n").notifyListeners(SWT.Selection, null);
        assertEquals(List.of("2", "3", "1"), column(0));
        // A sorted header's text gains a leading bullet, so the second click must find it under "•
        // n"; that click reverses the order to n 3, 2, 1 (_id 1, 3, 2) and writes the descending
        // sort back into the query panel.
        header("\u2022 n").notifyListeners(SWT.Selection, null);
        assertEquals(List.of("1", "3", "2"), column(0));
        assertEquals("{\"n\": -1}", view.getQueryPanel().getSort());
    }

    @Test
    void aCollapsedColumnShowsNothingUntilItsHeaderIsClickedWhichExpandsItWithoutSorting() {
        view.go();
        menuItem("Go to Last Column").notifyListeners(SWT.Selection, new Event());
        menuItem("Collapse Column").notifyListeners(SWT.Selection, new Event());
        assertEquals("", grid().getColumn(2).getText());
        assertEquals(List.of("", "", ""), column(2));

        // Clicking the header of a collapsed column expands it. Exactly one find (the one from go)
        // shows that this click did not sort or requery.
        grid().getColumn(2).notifyListeners(SWT.Selection, null);
        assertEquals("city", grid().getColumn(2).getText());
        assertEquals(List.of("Oslo", "Rome", "Oslo"), column(2));
        assertEquals(1, finds.size());
    }

    private MenuItem menuItem(String text) {
        for (MenuItem item : grid().getMenu().getItems()) {
            if (item.getText().equals(text)) {
                return item;
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    @Test
    void pagesThroughTheDocuments() {
        // Pages of two from offset 0: the three documents give pages {1, 2} and {3}.
        view.setPaging(2, 0);
        view.load(false);
        assertEquals(List.of("1", "2"), column(0));
        view.goForward(false);
        assertEquals(List.of("3"), column(0));
        assertEquals("Documents 3 to 3", view.getStatus());
        view.goBack(false);
        assertEquals(List.of("1", "2"), column(0));
        view.goForward(true);
        assertEquals(List.of("3"), column(0));

        // After this query change, goForward(true) shows 1 and 2 and one further step forward
        // shows no rows, reported as "No documents".
        view.getQueryPanel().setQuery("{}", null, null, 0, 2);
        view.goForward(true);
        assertEquals(List.of("1", "2"), column(0));
        view.goForward(false);
        assertEquals(List.of(), column(0));
        assertEquals("No documents", view.getStatus());
    }

    @Test
    void runsTheQueryWithTheChosenIndexHint() throws Exception {
        find(view, IndexHintComposite.class).setHint(new BsonString("n_1"));
        view.go();
        // Each go adds one find, so index i is the query of the i-th go in this test; a string
        // hint is sent as a plain string.
        assertEquals("n_1", finds.get(0).get("hint"));

        find(view, IndexHintComposite.class).setHint(BsonDocument.parse("{n: 1}"));
        view.go();
        // A document hint comes back from the server as a nested document, so it is cast before
        // its field is read.
        assertEquals(1, ((de.bwaldvogel.mongo.bson.Document) finds.get(1).get("hint")).get("n"));

        find(view, IndexHintComposite.class).setHint(BsonDocument.parse("{$natural: -1}"));
        view.go();
        assertEquals(-1, ((de.bwaldvogel.mongo.bson.Document) finds.get(2).get("hint")).get("$natural"));
    }

    @Test
    void aMalformedFilterOrHintSpecGetsItsMessageAndRunsNothing() throws Exception {
        view.setQuery("{city: ");
        view.go();
        assertTrue(view.getStatus().startsWith("Query: "), view.getStatus());

        view.setQuery("{}");
        find(view, IndexHintComposite.class).setHint(BsonDocument.parse("{n: 1}"));
        // The ScriptEditor inside the hint composite holds the hint spec text.
        ScriptEditor spec = find(find(view, IndexHintComposite.class), ScriptEditor.class);
        spec.setText("{n: ");
        // KeyUp is sent to the editor's text widget, as typing would send it, so that the edited
        // spec "{n: " is picked up before go runs.
        spec.getSourceViewer().getTextWidget().notifyListeners(SWT.KeyUp, new Event());
        view.go();
        assertTrue(view.getStatus().startsWith("Index hint: "), view.getStatus());
        assertEquals(0, finds.size());
    }

    @Test
    void aFilterThatIsAnArrayGetsItsMessageAndRunsNothing() {
        // "[1]" parses but is not a document, so it is refused before any find is sent.
        view.setQuery("[1]");
        view.go();
        assertTrue(view.getStatus().startsWith("Query: "), view.getStatus());
        assertEquals(0, finds.size());
    }

    @Test
    void choosingAnIndexNameOnACollectionWithoutIndexesRunsTheQueryWithoutHint() {
        ResultView empty = new ResultView(shell, connection, "shop", "empty", ResultViewType.COLLECTION, new DocsTableViewState());
        IndexHintComposite hint = find(empty, IndexHintComposite.class);
        // SWT's setSelection sends no event, so the Selection event is sent by hand for the
        // composite to react to the checkbox change.
        hint.indexHintCheckbox.setSelection(true);
        hint.indexHintCheckbox.notifyListeners(SWT.Selection, new Event());
        hint.indexNameButton.notifyListeners(SWT.Selection, new Event());
        empty.go();
        assertEquals("No documents", empty.getStatus());
        // The collection has no indexes, so choosing an index name leaves the query without a hint
        // field.
        assertEquals(null, finds.get(0).get("hint"));
    }

    @Test
    void editingADocumentShownWithAProjectionKeepsItsOtherFields() {
        view.getQueryPanel().setQuery("{_id: 2}", "{city: 1}", null, 0, 0);
        view.go();
        grid().setSelection(0);
        // The handler must be registered before editDocument opens the dialog, because the dialog
        // blocks until it closes.
        Widgets.whenShellOpens("Edit Document", dialog -> Widgets.press(dialog, "OK"));
        view.editDocument();
        // The grid showed only _id and city, yet pressing OK without changes leaves n: 1 in the
        // stored document.
        assertEquals(new Document("_id", 2).append("n", 1).append("city", "Rome"),
                connection.getDatabase("shop").getCollection("orders").find(new Document("_id", 2)).first());
    }

    /**
     * Depth-first search that counts the control itself; it returns the first match in child
     * order, or null when nothing under the control is of the type.
     */
    private static <T> T find(Control control, Class<T> type) {
        if (type.isInstance(control)) {
            return type.cast(control);
        }
        if (control instanceof org.eclipse.swt.widgets.Composite) {
            for (Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
