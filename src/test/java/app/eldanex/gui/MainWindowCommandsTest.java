package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static t3.common.lic.ui.Widgets.spinUntil;
import static t3.common.lic.ui.Widgets.whenShellOpens;
import static t3.common.lic.ui.Widgets.whenTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import de.bwaldvogel.mongo.MongoServer;
import mongo.MongoStandIn;
import t3.common.lic.ui.Widgets;
import t3.schema.SchemaDescriptor;
import t3.utils.BtnName;
import t3.utils.connman.Connection;
import t3.utils.connman.store.ConnectionStore;
import t3.utils.mongoshell.ShellExecutables;
import t3.utils.settings.AppSettings;
import t3.utils.tasks.ProgressTask;
import t3.utils.tree.TreeNode;

/** The main window's tool items and menu commands open their screens; the tree's selection enables them. */
class MainWindowCommandsTest {

    /**
     * Shared by every test and shut down once in stop, so data a test writes (users, roles,
     * people, x) stays for later tests.
     */
    private static MongoServer server;

    private AppContext app;

    private Connection connection;

    @BeforeAll
    static void start() {
        server = MongoStandIn.start();
        try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort())) {
            client.getDatabase("shop").getCollection("orders").insertOne(new Document("item", "pen"));
        }
    }

    @AfterAll
    static void stop() {
        server.shutdownNow();
    }

    /** A window of its own settings folder (no tabs of an earlier window come back), connected. */
    @BeforeEach
    void open(@TempDir Path settings) throws Exception {
        // Set before MainWindows.open so the window built there uses this test's folder. It is
        // never cleared here; the next setup overwrites it.
        System.setProperty("t3.settings.folder", settings.toString());
        // the shell is mongosh from stubs/shell (README), not a bundled one
        AppSettings.getInstance().setShellExecutable(ShellExecutables.custom(Path.of("stubs", "shell", "mongosh").toString()), false);
        app = MainWindows.open();
        // The returned Connection is used to check server-side effects (users, roles, inserted
        // documents) independently of the UI.
        connection = MainWindows.connect(app, server);
    }

    @AfterEach
    void close() {
        app.getShell().dispose();
    }

    @Test
    void eachToolItemOpensItsScreen() {
        MainWindows.select(app, "shop", "Collections", "orders");
        // no collection tab is in front: Aggregate takes the tree's collection
        click(BtnName.AGGREGATE, "Aggregate: shop.orders");
        click(BtnName.COLLECTION, "orders");
        click(BtnName.MAPREDUCE, "Map-Reduce: shop.orders");
        click(BtnName.INTELLISHELL, "IntelliShell: stand-in");
        click(BtnName.TASKS, "Tasks");
        assertGate(BtnName.SQL, "SQL Query");
        assertGate(BtnName.COMPARE, "Compare and Sync");
        assertGate(BtnName.RESCHEMA, "Reschema");
        assertGate(BtnName.DATAMASKING, "Data Masking");
        assertGate(BtnName.SQLMIGRATION, "SQL Migration");
        assertGate(BtnName.SCHEMA, "Schema Explorer");
        // The Schema tool item only shows the licence gate, so the explorer is opened directly to
        // check that its tab itself comes up.
        app.openSchemaExplorer("Schema: shop.orders", SchemaDescriptor.forCollection(connection, true, "shop", "orders"));
        MainWindows.assertTabOpens(app, "Schema: shop.orders");
        // Export and Import answer with dialogs rather than tabs. Only prefixes are compared
        // because the export label continues after '@' with text the test does not pin.
        String export = dialog(() -> MainWindows.click(MainWindows.toolItem(app, BtnName.EXPORT)));
        assertTrue(export.startsWith("Export||Select the export format|Export source: shop.orders @"), export);
        String chooser = dialog(() -> MainWindows.click(MainWindows.toolItem(app, BtnName.IMPORT)));
        assertTrue(chooser.startsWith("Import|Documents from JSON files"), chooser);
        // The Connection Manager's dialog has no Label, so dialog answers its title plus one
        // separator: "Connection Manager|".
        assertEquals("Connection Manager|", dialog(() -> MainWindows.click(MainWindows.toolItem(app, BtnName.CONNECT))));

        // Users and Roles act on a database, so the tree goes back up to shop before them.
        MainWindows.select(app, "shop");
        click(BtnName.USERS, "Users: shop");
        click(BtnName.ROLES, "Roles: shop");
    }

    @Test
    void eachMenuCommandOpensItsScreen() {
        // Each command is preceded by select, because an opened tab or dialog may take the focus,
        // and the Database and Collection menus act on the focused tree.
        select("shop");
        choose("&Database", "Properties", "Stats: shop");
        select("shop", "Collections", "orders");
        choose("&Edit", "&Edit Selected", "orders");
        select("shop", "Collections", "orders");
        choose("&Collection", "Statistics", "Stats: shop.orders");
        // the tree has the focus: the tree's collection
        select("shop", "Collections", "orders");
        choose("&Collection", "Aggregate", "Aggregate: shop.orders");
        select("shop", "Collections", "orders");
        choose("&Collection", "Value Search", "Value Search: orders");
        // With the _id_ index node selected, Edit Selected opens a tab titled after the index
        // rather than the collection.
        select("shop", "Collections", "orders", "_id_");
        choose("&Edit", "&Edit Selected", "_id_");
        select("shop", "Collections", "orders");
        choose("&Index", "Add Index...", "Add Index");
        // With only a database selected, Add Index... opens a dialog that asks for the collection
        // instead of the Add Index tab.
        select("shop");
        assertTrue(dialog(() -> MainWindows.choose(app, "&Index", "Add Index...")).startsWith("Create Index in shop|"));
        select("shop", "Collections", "orders");
        assertEquals("Validator of shop.orders (stand-in (127.0.0.1:" + server.getLocalAddress().getPort() + "))|Validator:|Validation level:|Validation action:",
                dialog(() -> MainWindows.choose(app, "&Database", "Validator")));
        choose("&Tools", "Current Operations", "Current Operations");
        // Locks has no tab of its own; it brings up Server Status.
        choose("&Tools", "Locks", "Server Status");
        choose("&Tools", "Server Info", "Server Info");
        choose("&Tools", "Server Status Charts", "Server Status Charts");
        select("shop");
        choose("&Tools", "All Stats", "All Stats: shop");
        assertEquals("Find|Name:", dialog(() -> MainWindows.choose(app, "&Edit", "&Find...")));
        assertEquals("Preferences|", dialog(() -> MainWindows.choose(app, "&File", "&Preferences...")));
        assertTrue(dialog(() -> MainWindows.choose(app, "&Help", "&License...")).startsWith("My License|"));
        // Compared exactly: title, an empty label, the message, and a trailing empty label, joined
        // by '|'.
        assertEquals("Check for Updates||Could not check for updates: there is no update server.|", dialog(() -> MainWindows.choose(app, "&Help", "Check for Updates")));
        assertTrue(dialog(() -> MainWindows.choose(app, "&Help", "Keyboard Shortcuts")).startsWith("Keyboard Shortcuts|"));
    }

    @Test
    void intelliShellRunsAScriptInTheLegacyShellOfThePreferences() {
        // Replaces the mongosh stub set in setup with the legacy mongo stub before the
        // IntelliShell tab starts its process.
        AppSettings.getInstance().setShellExecutable(ShellExecutables.custom(Path.of("stubs", "shell", "mongo").toString()), false);
        select("shop", "Collections", "orders");
        click(BtnName.INTELLISHELL, "IntelliShell: stand-in");
        Control tab = MainWindows.selectedTab(app);
        Button run = Widgets.find(tab, Button.class).stream().filter(b -> "Run".equals(b.getText())).findFirst().orElseThrow();
        // A no-op action makes dialog wait until either a dialog shows or Run becomes enabled. ""
        // means Run was enabled without any error dialog.
        assertEquals("", dialog(() -> { }, run::getEnabled), "the legacy shell starts, with no error shown");
        Widgets.find(tab, StyledText.class).get(0).setText("db.people.insertMany([{name: 'Ann'}, {name: 'Bob'}]);\ndb.people.find({}, {_id: 0})");
        MainWindows.press(tab, "Run");
        Text output = Widgets.find(tab, Text.class).get(0);
        // The shell's output arrives from its process asynchronously, hence the long poll.
        assertTrue(spinUntil(() -> !output.getText().isEmpty(), 60_000));
        assertTrue(output.getText().contains("[ { name: 'Ann' }, { name: 'Bob' } ]"), output.getText());
        assertEquals(2, connection.getDatabase("shop").getCollection("people").countDocuments());
    }

    @Test
    void anUnfinishedStatementShowsTheShellsMessageAndTheNextRunWorks() {
        // Two equal documents make the expected result a two-element array with identical entries.
        connection.getDatabase("shop").getCollection("x").insertMany(List.of(new Document("n", 2), new Document("n", 2)));
        select("shop", "Collections", "orders");
        click(BtnName.INTELLISHELL, "IntelliShell: stand-in");
        Control tab = MainWindows.selectedTab(app);
        Button run = Widgets.find(tab, Button.class).stream().filter(b -> "Run".equals(b.getText())).findFirst().orElseThrow();
        // Run is only usable once the shell process has started.
        assertTrue(spinUntil(run::getEnabled, 60_000));
        Text output = Widgets.find(tab, Text.class).get(0);
        // The missing closing brace makes the shell report a SyntaxError. The second run on the
        // same tab then proves the shell still answers afterwards.
        Widgets.find(tab, StyledText.class).get(0).setText("db.x.find({n: 2");
        MainWindows.press(tab, "Run");
        assertTrue(spinUntil(() -> output.getText().contains("SyntaxError"), 30_000), output.getText());
        Widgets.find(tab, StyledText.class).get(0).setText("db.x.find({n: 2}, {_id: 0})");
        MainWindows.press(tab, "Run");
        assertTrue(spinUntil(() -> output.getText().contains("[ { n: 2 }, { n: 2 } ]"), 30_000), output.getText());
    }

    @Test
    void aShellThatCannotStartShowsWhyAndItsTabCloses() throws Exception {
        MongoServer gone = MongoStandIn.start();
        MainWindows.connect(app, gone);
        gone.shutdownNow();
        // Once the dead connection is listed, the tree has two top items; item 1 is that
        // connection, and it is selected and fired so IntelliShell targets it.
        spinUntil(() -> app.getView().getTree().getItemCount() == 2);
        app.getView().getTreeViewer().setSelection(new StructuredSelection(app.getView().getTree().getItem(1).getData()), true);
        app.getView().fireSelection(false);
        String shown = dialog(() -> MainWindows.click(MainWindows.toolItem(app, BtnName.INTELLISHELL)));
        // The dialog's text begins with the fixed explanation and then quotes the shell's own
        // network error.
        assertTrue(shown.startsWith("Unable to open shell|The 'mongo' shell executable, cannot be run due to the following reason:\n\n"), shown);
        assertTrue(shown.contains("MongoNetworkError: connect ECONNREFUSED"), shown);
        // Besides the dialog, the half-opened IntelliShell tab must go away.
        assertTrue(spinUntil(() -> !MainWindows.tabTitles(app.getTabFolder()).contains("IntelliShell: stand-in")));
    }

    @Test
    void aShellThatEndsAtOnceShowsWhatItPrintedAndItsTabCloses(@TempDir Path folder) throws Exception {
        // it answers the probes (--help, --version) as mongosh does, then prints its error and ends when started
        Path script = Files.writeString(folder.resolve("mongosh"), "#!/bin/sh\ncase $1 in --help|--version) exec "
                + Path.of("stubs", "shell", "mongosh").toAbsolutePath() + " $1;; esac\necho 'libcrypto.so.1.1: cannot open shared object file' >&2\nexit 1\n");
        // Files.writeString leaves no execute bit, and the shell is started as a program, so it is
        // set by hand.
        script.toFile().setExecutable(true);
        AppSettings.getInstance().setShellExecutable(ShellExecutables.custom(script.toString()), false);
        select("shop", "Collections", "orders");
        String shown = dialog(() -> MainWindows.click(MainWindows.toolItem(app, BtnName.INTELLISHELL)));
        // The stub's stderr line must reach the dialog after the "ended while connecting:" prefix.
        assertTrue(shown.contains("ended while connecting:\nlibcrypto.so.1.1: cannot open shared object file"), shown);
        assertTrue(spinUntil(() -> !MainWindows.tabTitles(app.getTabFolder()).contains("IntelliShell: stand-in")));
    }

    @Test
    void theTreeSelectionEnablesTheItemsThatApply() {
        select("shop", "Collections", "orders");
        // A collection enables only Add Index... in the Index menu, plus the Aggregate and
        // Map-Reduce tool items.
        assertEquals("Add Index...", enabled("&Index"));
        assertEquals("Aggregate, Map-Reduce", enabledTools(BtnName.AGGREGATE, BtnName.MAPREDUCE));
        assertTrue(enabled("&Database").contains("Validator"), enabled("&Database"));

        select("shop", "Collections", "orders", "_id_");
        // Copy Index appears twice with different mnemonics; enabled keeps the '&', so both
        // entries are listed.
        assertEquals("Copy Index, Cop&y Index, Drop Index", enabled("&Index"));
        assertEquals("", enabledTools(BtnName.AGGREGATE, BtnName.MAPREDUCE));

        // A database enables Copy Database and Properties but not Validator, which needs a
        // collection.
        select("shop");
        assertEquals("Add Index...", enabled("&Index"));
        assertEquals("", enabledTools(BtnName.AGGREGATE, BtnName.MAPREDUCE));
        String database = enabled("&Database");
        assertTrue(database.contains("Copy Database") && database.contains("Properties") && !database.contains("Validator"), database);
    }

    @Test
    void aUsersRolesAreEditedAndARoleIsAddedWithItsPrivilege() {
        // The user is created on the server with read on shop only, so the Users tab lists exactly
        // one row.
        connection.getDatabase("shop").runCommand(new Document("createUser", "ann").append("pwd", "secret")
                .append("roles", List.of(new Document("role", "read").append("db", "shop"))));
        select("shop");
        click(BtnName.USERS, "Users: shop");
        Table users = Widgets.find(MainWindows.selectedTab(app), Table.class).get(0);
        assertTrue(spinUntil(() -> users.getItemCount() == 1));
        users.setSelection(0);
        // Registered before the double-click that opens the dialog. The third Text takes the
        // roles, where a bare name means the tab's database: "readWrite" shows as readWrite@shop.
        whenShellOpens("Edit User ann of shop", dialog -> {
            Widgets.find(dialog, Text.class).get(2).setText("readWrite, read@admin");
            MainWindows.press(dialog, "OK");
        });
        // A DefaultSelection event on the table acts as a double-click on the selected row.
        users.notifyListeners(SWT.DefaultSelection, new Event());
        assertTrue(spinUntil(() -> "readWrite@shop, read@admin".equals(users.getItem(0).getText(1))), users.getItem(0).getText(1));
        // The roles are checked on the server too, as role/db documents in the order given.
        Document ann = connection.getDatabase("shop").runCommand(new Document("usersInfo", "ann")).getList("users", Document.class).get(0);
        assertEquals(List.of(new Document("role", "readWrite").append("db", "shop"), new Document("role", "read").append("db", "admin")),
                ann.getList("roles", Document.class));

        select("shop");
        click(BtnName.ROLES, "Roles: shop");
        // The third Text takes the privileges as an array of resource and actions, written in the
        // shell's relaxed JSON syntax.
        whenShellOpens("Add Role to shop", dialog -> {
            Widgets.find(dialog, Text.class).get(0).setText("auditor");
            Widgets.find(dialog, Text.class).get(2).setText("[{resource: {db: \"shop\", collection: \"orders\"}, actions: [\"find\"]}]");
            MainWindows.press(dialog, "OK");
        });
        // The dialog is opened from the Roles tab's own button, not from a menu.
        MainWindows.click(MainWindows.selectedTab(app), "Add Role...");
        Table roles = Widgets.find(MainWindows.selectedTab(app), Table.class).get(0);
        assertTrue(spinUntil(() -> roles.getItemCount() == 1));
        Document auditor = connection.getDatabase("shop").runCommand(new Document("rolesInfo", "auditor").append("showPrivileges", true))
                .getList("roles", Document.class).get(0);
        assertEquals(List.of(new Document("resource", new Document("db", "shop").append("collection", "orders"))
                .append("actions", List.of("find"))), auditor.getList("privileges", Document.class));
    }

    @Test
    void onACollectionTabStopEndsTheRunningOperationAndHistoryRunsAnEarlierQuery() {
        select("shop", "Collections", "orders");
        click(BtnName.COLLECTION, "orders");
        ResultView view = Widgets.find(MainWindows.selectedTab(app), ResultView.class).get(0);
        view.setQuery("{item: 'pen'}");
        view.go();
        // The second query matches nothing, so the grid empties, and the history now holds both
        // queries.
        view.setQuery("{item: 'ink'}");
        view.go();
        assertEquals(0, view.getTable().getItemCount());
        whenShellOpens("Query History", dialog -> {
            org.eclipse.swt.widgets.List queries = Widgets.find(dialog, org.eclipse.swt.widgets.List.class).get(0);
            // The earlier pen query sits at index 1 of the history list.
            assertEquals("{item: 'pen'}", queries.getItem(1));
            queries.select(1);
            // List.select sends no event, so Selection is notified by hand for the dialog to see
            // the choice.
            queries.notifyListeners(SWT.Selection, new Event());
            MainWindows.press(dialog, "Run");
        });
        MainWindows.choose(app, "D&ocument", "History");
        // Running the pen query again from history brings back its single document.
        assertTrue(spinUntil(() -> view.getTable().getItemCount() == 1), "the earlier query ran");

        // A cancellable task marked running stands for the operation that Document > Stop must
        // cancel.
        ProgressTask copy = app.getTaskExecutor().newTask().title("Copy").cancellable(true).build();
        copy.markRunning();
        MainWindows.choose(app, "D&ocument", "Stop");
        assertTrue(copy.isCancelled());
    }

    @Test
    void lockKeepsTheConnectionsPaneFromInputTillTheMapReduceButtonUnlocksIt() {
        select("shop", "Collections", "orders");
        MainWindows.choose(app, "&Edit", "&Lock");
        // Lock disables the connections tree.
        assertFalse(app.getView().getTree().isEnabled(), "the pane is locked");
        // While locked, clicking Map-Reduce only unlocks the pane, and no tab opens.
        MainWindows.click(MainWindows.toolItem(app, BtnName.MAPREDUCE));
        assertTrue(app.getView().getTree().isEnabled(), "unlocked");
        assertEquals(List.of(), MainWindows.tabTitles(app.getTabFolder()), "and nothing opened");
    }

    @Test
    void addIndexWithoutKeysAsksForThem() {
        select("shop");
        StringBuilder said = new StringBuilder();
        Widgets.whenShellOpens("Create Index in shop", dialog -> {
            Widgets.find(dialog, Combo.class).get(0).setText("orders");
            // The error dialog's handler is registered from inside the first dialog's handler,
            // before OK is pressed, so it is in place when OK raises the error. It closes both
            // shells.
            Widgets.whenShellOpens("Create Index", error -> {
                said.append(Widgets.find(error, Label.class).stream().map(Label::getText).collect(Collectors.joining("|")));
                error.close();
                dialog.close();
            });
            // A collection but no keys is given, which makes OK answer with the error instead of
            // creating an index.
            MainWindows.press(dialog, "OK");
        });
        MainWindows.choose(app, "&Index", "Add Index...");
        assertTrue(spinUntil(() -> said.length() > 0) && said.toString().contains("Please give the collection and the keys."), said.toString());
    }

    @Test
    void aCollectionTabEnablesTheDocumentItemsAsSoonAsItOpens() {
        // Tasks is opened first so there is another tab to bring forward later.
        click(BtnName.TASKS, "Tasks");
        select("shop", "Collections", "orders");
        click(BtnName.COLLECTION, "orders");
        // The Document items must be enabled right after the collection tab opens, without any
        // further selection.
        String items = enabled("D&ocument");
        assertTrue(items.contains("&Edit Document, &Add Document, &Delete") && items.contains("Tree View, Table View, JSON View"), items);
        assertTrue(enabled("&File").contains("&Export..."), enabled("&File"));
        // brought to the front again from the Tasks tab
        click(BtnName.TASKS, "Tasks");
        // With Tasks in front, Delete (which acts on a collection tab) is off.
        assertFalse(enabled("D&ocument").contains("&Delete"), enabled("D&ocument"));
        select("shop", "Collections", "orders");
        // Clicking Collection again brings the existing orders tab forward; the Document menu must
        // then match the first opening exactly.
        MainWindows.click(MainWindows.toolItem(app, BtnName.COLLECTION));
        assertEquals(items, enabled("D&ocument"));
        assertTrue(enabled("&File").contains("&Export..."), enabled("&File"));
    }

    /** Opens Database > Edit Connection... on the connection and sets its name; answers what the dialog then says. */
    private String editConnectionName(String name, String button) {
        MainWindows.select(app);
        StringBuilder said = new StringBuilder();
        // Waits for any other visible shell. If the dialog survives OK the name was refused: its
        // Text values are captured and the given button closes it. An accepted name disposes the
        // dialog, so the answer stays "".
        whenTrue(() -> other() != null, () -> {
            Shell dialog = other();
            Widgets.find(dialog, Text.class).get(0).setText(name);
            MainWindows.press(dialog, "OK");
            if (!dialog.isDisposed()) {
                said.append(Widgets.find(dialog, Text.class).stream().map(Text::getText).collect(Collectors.joining("|")));
                MainWindows.press(dialog, button);
            }
        });
        MainWindows.choose(app, "&Database", "Edit Connection...");
        return said.toString();
    }

    @Test
    void aRefusedConnectionEditLeavesTheSavedConnectionAsItWas() {
        // "renamed" is accepted, so the tree's first item now starts with it.
        assertEquals("", editConnectionName("renamed", "Cancel"));
        assertTrue(app.getView().getTree().getItem(0).getText().startsWith("renamed"), app.getView().getTree().getItem(0).getText());
        // An empty name is refused; after Cancel, both the stored entry and the live connection
        // must keep "renamed".
        assertTrue(editConnectionName("", "Cancel").contains("A connection needs a name."));
        assertEquals("renamed", ConnectionStore.getInstance().getEntry(connection.getId()).getName());
        assertEquals("renamed", connection.getConnectionEntry().getName());
    }

    /** Selects along the tree as a click does, which also gives the tree the focus. */
    private void select(String... path) {
        // Attempts 0 through 3, four in all. Each forces the window active, focuses the tree,
        // selects, and returns once the tree has the focus with the path's last name selected. A
        // fourth miss fails with what was selected.
        for (int attempt = 0;; attempt++) {
            // a closed dialog leaves the window inactive here
            app.getShell().forceActive();
            app.getView().getTree().setFocus();
            try {
                MainWindows.select(app, path);
            } catch (SWTException gone) {
                // a folder's first expansion reads its nodes again: an item looked for may go meanwhile
            }
            TreeNode node = app.getView().getSelectedNode();
            // Only the last path element's name is compared, so e.g. "orders" accepts any node
            // named orders.
            if (app.getView().isFocused() && node != null && node.getName().equals(path[path.length - 1])) {
                return;
            }
            assertTrue(attempt < 3, "selected " + node + ", focused " + app.getView().isFocused());
        }
    }

    private void click(BtnName item, String tab) {
        opens(() -> MainWindows.click(MainWindows.toolItem(app, item)), tab);
    }

    private void choose(String menu, String item, String tab) {
        opens(() -> MainWindows.choose(app, menu, item), tab);
    }

    /** The action opens the tab, and no dialog (such as a hint or an error) instead. */
    private void opens(Runnable action, String tab) {
        // The until condition lets dialog stop as soon as the tab title shows, so "" means the tab
        // came with no dialog at all.
        assertEquals("", dialog(action, () -> MainWindows.tabTitles(app.getTabFolder()).contains(tab)));
        MainWindows.assertTabOpens(app, tab);
    }

    /** The tool item shows the licence gate of its feature. */
    private void assertGate(BtnName item, String feature) {
        String gate = dialog(() -> MainWindows.click(MainWindows.toolItem(app, item)));
        // The gate's first label is empty, hence the "||" between the title and the message.
        assertTrue(gate.startsWith("Feature Unavailable||" + feature + " is not available with the current license."), gate);
    }

    /** Runs the action and closes the dialog it opens; answers the dialog's title and labels. */
    private String dialog(Runnable action) {
        // With a condition that never holds, the wait ends only when a dialog appears.
        return dialog(action, () -> false);
    }

    /** The same, while the condition does not hold; answers "" when no dialog opened. */
    private String dialog(Runnable action, BooleanSupplier until) {
        StringBuilder seen = new StringBuilder();
        // A one-element array, so the lambdas can see the flag flip after the wait.
        boolean[] done = {false};
        // Registered before the action, so a dialog the action opens synchronously is still
        // caught. Setting done afterwards makes the condition true while the body does nothing, so
        // a pending watcher cannot close a later dialog.
        whenTrue(() -> done[0] || other() != null, () -> {
            Shell dialog = other();
            if (!done[0] && dialog != null) {
                seen.append(dialog.getText()).append('|').append(Widgets.find(dialog, Label.class).stream().map(Label::getText)
                        .collect(Collectors.joining("|")));
                dialog.close();
            }
        });
        action.run();
        // Ends on the first captured text or the condition. For Connect the answer is "Connection
        // Manager|"; for an action that only opens a tab it is "".
        spinUntil(() -> seen.length() > 0 || until.getAsBoolean());
        done[0] = true;
        return seen.toString();
    }

    private Shell other() {
        // The first visible shell that is not the main window; hidden shells are skipped.
        return Arrays.stream(Display.getDefault().getShells()).filter(s -> s != app.getShell() && s.isVisible()).findFirst().orElse(null);
    }

    /** The items of the menu that are enabled once it is shown, as shown (without their shortcut). */
    private String enabled(String menu) {
        MenuItem header = Arrays.stream(app.getShell().getMenuBar().getItems()).filter(i -> menu.equals(i.getText())).findFirst().get();
        // Notifying Show runs the menu's show listeners as opening it would, so the enabled states
        // reflect the current selection and focus.
        header.getMenu().notifyListeners(SWT.Show, new Event());
        // Separators are dropped, and anything after a tab is cut: "Copy\tCtrl+C" becomes "Copy".
        return Arrays.stream(header.getMenu().getItems()).filter(i -> i.getEnabled() && (i.getStyle() & SWT.SEPARATOR) == 0)
                .map(i -> i.getText().split("\t")[0]).collect(Collectors.joining(", "));
    }

    private String enabledTools(BtnName... items) {
        // Answers the enabled items' texts in the order given, joined by ", "; "" when none is
        // enabled.
        return Arrays.stream(items).map(item -> MainWindows.toolItem(app, item)).filter(i -> i.getEnabled()).map(i -> i.getText())
                .collect(Collectors.joining(", "));
    }
}
