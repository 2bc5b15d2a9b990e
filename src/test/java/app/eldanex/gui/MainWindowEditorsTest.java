/*
 * Exercises the window's editor tabs against a test server: GridFS buckets, an aggregation
 * pipeline, the schema explorer, map-reduce and the view editor. Each test starts from a fresh
 * window connected to a database shop, which holds three orders and a view big that keeps the
 * orders with qty of at least 4. The helpers find an editor tab by its title and pick its
 * multi-line texts by editability: the editable stage editor or the read-only result. They also
 * parse that result back into BSON documents, so tests compare values and not formatting. Tabs
 * open from a tree selection followed by a tool item or menu command, so the selection must come
 * first.
 */
package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static t3.common.lic.ui.Widgets.find;
import static t3.common.lic.ui.Widgets.press;
import static t3.common.lic.ui.Widgets.spinUntil;
import static t3.common.lic.ui.Widgets.whenShellOpens;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoDatabase;
import com.mongodb.client.gridfs.GridFSBuckets;

import de.bwaldvogel.mongo.MongoServer;
import mongo.MongoStandIn;
import t3.eldanex.gui.gridfs.GridFsTab;
import t3.schema.SchemaDescriptor;
import t3.utils.BtnName;
import t3.utils.connman.Connection;
import t3.utils.ui.tabs.TabContainer;

/** The editors of the main window (GridFS, aggregation, schema, map-reduce, view editor) against the MongoDB stand-in. */
class MainWindowEditorsTest {

    /**
     * Serves both as the settings folder and as the place for the files the GridFS test stores and
     * reads back.
     */
    @TempDir
    Path folder;

    private MongoServer server;

    private AppContext app;

    private Connection connection;

    private MongoDatabase shop;

    @BeforeEach
    void open() throws Exception {
        System.setProperty("t3.settings.folder", folder.toString());
        server = MongoStandIn.start();
        app = MainWindows.open();
        connection = MainWindows.connect(app, server);
        shop = connection.getDatabase("shop");
        // Oslo appears twice (qty 2 and 4) and Bergen once (qty 5, the only order with a note);
        // the aggregation, map-reduce and schema tests rely on these figures.
        shop.getCollection("orders").insertMany(List.of(new Document("_id", 1).append("city", "Oslo").append("qty", 2),
                new Document("_id", 2).append("city", "Bergen").append("qty", 5).append("note", "gift"),
                new Document("_id", 3).append("city", "Oslo").append("qty", 4)));
        // big holds orders 2 and 3, the ones with qty 4 or more.
        shop.createView("big", "orders", List.of(new Document("$match", new Document("qty", new Document("$gte", 4)))));
        // Refreshed after the inserts and the view, so the tree lists orders and big.
        app.getView().refreshConnection(connection.getId());
    }

    @AfterEach
    void close() {
        app.getConnectionManager().disconnect(connection);
        app.getShell().dispose();
        server.shutdownNow();
    }

    /** The control of the window's tab with the title, once it shows. */
    private Control tab(String title) {
        // Waits for the tab before looking it up, so the lookup does not run ahead of the window
        // creating the tab.
        MainWindows.assertTabOpens(app, title);
        return Arrays.stream(app.getTabFolder().getTabs()).filter(tab -> tab.getText().equals(title)).findFirst()
                .map(TabContainer::getControl).orElseThrow();
    }

    /** The stage editor (editable) or result (read-only) of an editor tab. */
    private static Text text(Control tab, boolean editable, int index) {
        // Only multi-line texts count, and index counts among those with the same editability in
        // widget order, so (true, 0) is the first editable multi-line text.
        return find(tab, Text.class).stream().filter(t -> t.getEditable() == editable && (t.getStyle() & SWT.MULTI) != 0)
                .collect(Collectors.toList()).get(index);
    }

    /** The documents a result text shows, one JSON document after another. */
    private static List<Document> documents(Text result) {
        // Waits for the result to fill, since a run can finish after the Run click returns.
        assertTrue(spinUntil(() -> !result.getText().isBlank()), "a result shows");
        // The result prints documents one after another. Joining each closing and opening brace
        // across a line break with a comma, then wrapping everything in an array field r, makes
        // one parseable document: {a:1} followed by {b:2} on the next line becomes {r:
        // [{a:1},{b:2}]}.
        return Document.parse("{r: [" + result.getText().replaceAll("}\\s*\n\\s*\\{", "},{") + "]}").getList("r", Document.class);
    }

    private static void select(org.eclipse.swt.widgets.List list, int index) {
        // select fires no Selection event by itself, so the listeners are notified by hand and the
        // tab reacts as it would to a user's choice.
        list.select(index);
        list.notifyListeners(SWT.Selection, new Event());
    }

    @Test
    void aGridFsBucketOpensFromTheTreeItsFilesAreStoredReadAndDeletedAndTheBucketDropped() throws Exception {
        // Creates a bucket photos with one file already in it, through the driver and before the
        // refresh, so the tree lists the bucket.
        GridFSBuckets.create(connection.getDatabase("media"), "photos").uploadFromStream("first.txt", new java.io.ByteArrayInputStream(new byte[] { 1 }));
        app.getView().refreshConnection(connection.getId());
        MainWindows.select(app, "media", "GridFS Buckets", "photos");
        // Firing the tree's selection with true opens the selected bucket in a tab titled GridFS:
        // photos.
        app.getView().fireSelection(true);
        Control tab = tab("GridFS: photos");
        // the Add File and Save File buttons' file dialogs are native: the test calls what they call with the chosen path
        Method store = GridFsTab.class.getDeclaredMethod("store", Path.class);
        Method read = GridFsTab.class.getDeclaredMethod("read", ObjectId.class, Path.class);
        // Both methods are private, so access is opened before they are invoked on the tab.
        store.setAccessible(true);
        read.setAccessible(true);
        store.invoke(tab, Files.writeString(folder.resolve("a.txt"), "alpha"));
        // store returns the new file's ObjectId, which is then used to read b.txt back into
        // copy.txt.
        ObjectId b = (ObjectId) store.invoke(tab, Files.writeString(folder.resolve("b.txt"), "beta"));
        read.invoke(tab, b, folder.resolve("copy.txt"));
        assertEquals("beta", Files.readString(folder.resolve("copy.txt")));

        Table files = find(tab, Table.class).get(0);
        // The three files are first.txt and the two stored here.
        assertTrue(spinUntil(() -> files.getItemCount() == 3), "the tab lists the three files");
        // The row is picked by whether its second to fourth columns mention a.txt, so the test
        // does not depend on which column holds the file name.
        files.select(Arrays.asList(files.getItems()).indexOf(Arrays.stream(files.getItems())
                .filter(item -> Arrays.asList(item.getText(1), item.getText(2), item.getText(3)).toString().contains("a.txt")).findFirst().orElseThrow()));
        // The tab takes focus before Document > Delete is chosen, and the Delete Files
        // confirmation is answered with OK as it opens.
        tab.setFocus();
        whenShellOpens("Delete Files", dialog -> press(dialog, "OK"));
        MainWindows.choose(app, "D&ocument", "&Delete");
        MongoDatabase media = connection.getDatabase("media");
        // Only a.txt is gone; first.txt and b.txt each keep one chunk, as each file is only a few
        // bytes.
        assertEquals(List.of("b.txt", "first.txt"), media.getCollection("photos.files").find().sort(new Document("filename", 1))
                .map(d -> d.getString("filename")).into(new ArrayList<>()));
        assertEquals(2, media.getCollection("photos.chunks").countDocuments());
        assertTrue(spinUntil(() -> files.getItemCount() == 2), "the tab lists the two files left");

        MainWindows.select(app, "media", "GridFS Buckets", "photos");
        // The window is activated and the tree focused, so that Database > Drop Bucket acts on the
        // bucket selected in the tree.
        app.getShell().forceActive();
        app.getView().getTree().setFocus();
        whenShellOpens("Drop Bucket", dialog -> MainWindows.press(dialog, "Drop Bucket"));
        MainWindows.choose(app, "&Database", "&Drop Bucket");
        // The drop may complete after the menu call returns, so the collection names are polled.
        assertTrue(spinUntil(() -> !media.listCollectionNames().into(new ArrayList<>()).contains("photos.files")), "the bucket is dropped");
        assertEquals(0, media.getCollection("photos.chunks").countDocuments());
    }

    @Test
    void aPipelineOfAMatchAndAGroupStageRunsAndResetLeavesAStageToEdit() {
        MainWindows.select(app, "shop", "Collections", "orders");
        MainWindows.click(MainWindows.toolItem(app, BtnName.AGGREGATE));
        Control tab = tab("Aggregate: shop.orders");
        // Entry 0 of the stage list is the Pipeline heading, so index 1 selects the first stage
        // for the editor.
        select(find(tab, org.eclipse.swt.widgets.List.class).get(0), 1);
        // The whole array is typed into the stage editor at once; the assertion on the list below
        // shows that it is split into one entry per stage.
        text(tab, true, 0).setText("[{$match: {qty: {$gt: 2}}}, {$group: {_id: '$city', total: {$sum: '$qty'}}}, {$sort: {_id: 1}}]");
        MainWindows.click(tab, "Run");
        // qty > 2 keeps Bergen 5 and Oslo 4, while Oslo 2 drops out, so each city's total is that
        // single quantity, sorted by city.
        assertEquals(List.of(new Document("_id", "Bergen").append("total", 5), new Document("_id", "Oslo").append("total", 4)),
                documents(text(tab, false, 0)));
        assertEquals(List.of("Pipeline", "{\"$match\": {\"qty\": {\"$gt\": 2}}}", "{\"$group\": {\"_id\": \"$city\", \"total\": {\"$sum\": \"$qty\"}}}",
                "{\"$sort\": {\"_id\": 1}}"), List.of(find(tab, org.eclipse.swt.widgets.List.class).get(0).getItems()));

        // After Reset, a single stage typed into the editor makes up the pipeline; only order 2,
        // from Bergen, matches.
        MainWindows.click(tab, "Reset");
        text(tab, true, 0).setText("{$match: {city: 'Bergen'}}");
        MainWindows.click(tab, "Run");
        assertEquals(List.of(2), documents(text(tab, false, 0)).stream().map(d -> d.get("_id")).collect(Collectors.toList()));
    }

    @Test
    void aDoubleClickedSchemaFieldOpensTheDocumentsThatHaveIt() {
        // below the licence gate of Collection > Schema, as the window opens it once the check passed
        app.openSchemaExplorer("Schema: shop.orders", SchemaDescriptor.forCollection(connection, true, "shop", "orders"));
        Control tab = tab("Schema: shop.orders");
        press(tab, "Analyze");
        Tree fields = find(tab, Tree.class).get(0);
        // The field tree fills after Analyze returns, hence the wait for the note field.
        assertTrue(spinUntil(() -> Arrays.stream(fields.getItems()).anyMatch(item -> item.getText().equals("note"))), "the fields show");
        // In SWT, a DefaultSelection event whose item is set is how a double-click or Enter on a
        // tree item is reported.
        Event doubleClick = new Event();
        doubleClick.item = Arrays.stream(fields.getItems()).filter(item -> item.getText().equals("note")).findFirst().orElseThrow();
        fields.notifyListeners(SWT.DefaultSelection, doubleClick);
        // The documents open in a second tab next to the schema tab; the message lists the tab
        // titles if it never opens.
        assertTrue(spinUntil(() -> MainWindows.tabTitles(app.getTabFolder()).size() == 2), MainWindows.tabTitles(app.getTabFolder()).toString());
        Table grid = find(MainWindows.selectedTab(app), Table.class).get(0);
        // Only order 2 has a note.
        assertTrue(spinUntil(() -> grid.getItemCount() == 1), "the grid shows the one order with a note");
    }

    @Test
    void aMapReduceSumsTheQuantitiesPerCityInline() {
        MainWindows.select(app, "shop", "Collections", "orders");
        MainWindows.click(MainWindows.toolItem(app, BtnName.COLLECTION));
        MainWindows.assertTabOpens(app, "orders");
        MainWindows.click(MainWindows.toolItem(app, BtnName.MAPREDUCE));
        Control tab = tab("Map-Reduce: shop.orders");
        List<Text> fields = find(tab, Text.class);
        // The tab's texts are addressed by their widget order: index 2 is emptied and index 3
        // receives the map function.
        fields.get(2).setText("");
        fields.get(3).setText("function () { emit(this.city, this.qty); }");
        press(tab, "Run");
        // Oslo sums 2 + 4 = 6 and Bergen has 5; the sums come back as doubles, so the expected
        // values are written as 6.0 and 5.0.
        List<Document> sums = List.of(new Document("_id", "Bergen").append("value", 5.0), new Document("_id", "Oslo").append("value", 6.0));
        assertEquals(sums, documents(text(tab, false, 0)));
    }

    @Test
    void anEditedViewPipelineIsSavedAndTheViewGivesItsNewDocuments() {
        // A view's tree label includes the collection it is defined on.
        MainWindows.select(app, "shop", "Views", "big (on: orders)");
        app.getShell().forceActive();
        app.getView().getTree().setFocus();
        MainWindows.choose(app, "&Edit", "&Edit Selected");
        Control tab = tab("Edit View shop.big");
        org.eclipse.swt.widgets.List stages = find(tab, org.eclipse.swt.widgets.List.class).get(0);
        // The editor loads the view's stored pipeline: the Pipeline heading plus its one $match
        // stage.
        assertEquals(List.of("Pipeline", "{\"$match\": {\"qty\": {\"$gte\": 4}}}"), List.of(stages.getItems()));
        select(stages, 1);
        text(tab, true, 0).setText("{$match: {city: 'Oslo'}}");
        press(tab, "Save View");
        // Saving redefines the view, so reading big now gives the Oslo orders 1 and 3 instead of
        // orders 2 and 3.
        assertEquals(List.of(1, 3), shop.getCollection("big").find().sort(new Document("_id", 1)).map(d -> d.get("_id")).into(new ArrayList<>()));
    }
}
