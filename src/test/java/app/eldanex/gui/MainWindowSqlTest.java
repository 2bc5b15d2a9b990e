/*
 * Drives the main window's SQL tabs end to end. Each test starts a MongoServer, opens the program,
 * connects to it and seeds shop.sql_orders with two documents and shop.sql_items with one, then
 * works the tabs through their widgets. Dialogs are answered by handlers registered with
 * whenShellOpens before the action that opens them, and events are pumped with spinUntil or
 * readAndDispatch loops. Runs that sit behind licence checks are reached through
 * MainWindows.belowTheGate and through reflection on private members. Results are checked by
 * counting rows over JDBC in PostgreSQL and MariaDB, and by counting documents in MongoDB.
 */
package app.eldanex.gui;

import static app.eldanex.gui.MainWindows.click;
import static app.eldanex.gui.MainWindows.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static t3.common.lic.ui.Widgets.find;
import static t3.common.lic.ui.Widgets.spinUntil;
import static t3.common.lic.ui.Widgets.whenShellOpens;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import mongo.MongoStandIn;
import t3.eldanex.gui.migrationsql.MigrationFromSqlTab;
import t3.eldanex.gui.migrationsql.MigrationToSqlTab;
import t3.sqlnosql.SqlFormat;
import t3.sqlnosql.SqlTestServer;
import t3.sqlnosql.connection.SqlConnection;
import t3.sqlnosql.connection.SqlConnectionDetails;
import t3.task.MigrationFromSqlTask;
import t3.task.MigrationToSqlTask;
import t3.utils.BtnName;
import t3.utils.connman.Connection;
import t3.utils.connman.SqlConnectionManager;
import t3.utils.connman.store.ConnectionStore;
import t3.utils.export.controls.SourcePanel;
import t3.utils.export.sqlimport.SqlImportTab;
import t3.utils.sqlmigration.MigrationFromSqlJob;
import t3.utils.state.StateHolder;
import t3.utils.state.StateManager;
import t3.utils.state.StateReader;
import t3.utils.tasks.TaskState;
import t3.utils.ui.tabs.TabArea;
import t3.utils.ui.tabs.TabContainer;
import t3.utils.ui.tabs.TabItemBase;

/** The SQL tabs of the main window, opened below their licence gates, against the MongoDB stand-in, PostgreSQL and MariaDB. */
class MainWindowSqlTest {

    /**
     * A fresh MongoServer for each test, shut down in close.
     */
    private MongoServer server;

    private AppContext app;

    private Connection connection;

    /**
     * Points the settings folder at a temporary folder once for the whole class, so the state the
     * program writes goes there; the restart test reads this property back.
     */
    @BeforeAll
    static void start(@TempDir Path settings) {
        System.setProperty("t3.settings.folder", settings.toString());
    }

    @BeforeEach
    void open() throws Exception {
        server = MongoStandIn.start();
        app = MainWindows.open();
        connection = MainWindows.connect(app, server);
        // a user's connection is a saved one: the runs find their connections by id among them
        ConnectionStore.getInstance().save(connection.getConnectionEntry());
        // Two orders and one item: the counts 2 and 1 that runInto expects in the SQL tables.
        connection.getDatabase("shop").getCollection("sql_orders").insertMany(List.of(new Document("_id", 1).append("item", "pen"),
                new Document("_id", 2).append("item", "ink")));
        connection.getDatabase("shop").getCollection("sql_items").insertOne(new Document("_id", 1).append("name", "nib"));
        // Refreshes the view for this connection so it knows of the collections just inserted.
        app.getView().refreshConnection(connection.getId());
    }

    @AfterEach
    void close() throws Exception {
        // Waits for every task to end before disconnecting, so no run still uses the connection or
        // server when they close; the empty loop then drains pending UI events.
        spinUntil(() -> app.getTaskExecutor().getTasks().stream().allMatch(task -> task.getState().isEnded()));
        while (Display.getDefault().readAndDispatch()) { }
        app.getConnectionManager().disconnect(connection);
        // Removes the entry that open saved in the connection store.
        ConnectionStore.getInstance().remove(connection.getId());
        app.getShell().dispose();
        server.shutdownNow();
    }

    /** Saves the tab in front as a task of the name and answers the task the Tasks tab lists under it. */
    private Object saveAndListInTheTasksTab(String name) {
        MainWindows.saveTask(app, name);
        MainWindows.click(MainWindows.toolItem(app, BtnName.TASKS));
        MainWindows.assertTabOpens(app, "Tasks");
        click(MainWindows.selectedTab(app), "Refresh");
        Table tasks = find(MainWindows.selectedTab(app), Table.class).get(0);
        // The row is matched by its first column. getData gives the task object itself, and
        // orElseThrow fails the test if no row has the name.
        return Arrays.stream(tasks.getItems()).filter(i -> i.getText(0).equals(name)).findFirst().orElseThrow().getData();
    }

    /** Makes a connection in the chooser's form from the URL (host, port, database, user, password) and chooses it. */
    private static void chooseNewSqlConnection(String title, String type, String url) {
        // Groups 1 to 5 are host, port, database, user and password, filled into the form's Text
        // fields 1 to 5 in that order; the form's first Text is left as it is.
        Matcher parts = Pattern.compile("//([^:/]+):(\\d+)/([^?]+)\\?user=([^&]+)&password=(.+)").matcher(url);
        assertTrue(parts.find(), url);
        // The handlers nest in the order the shells open: the chooser, then the New SQL connection
        // form from its New... button, then the chooser again after OK. Each handler is registered
        // before the press that opens its shell.
        whenShellOpens(title, chooser -> {
            whenShellOpens("New SQL connection", form -> {
                Combo kind = find(form, Combo.class).get(0);
                kind.select(Arrays.asList(kind.getItems()).indexOf(type));
                List<Text> texts = find(form, Text.class);
                for (int i = 1; i <= 5; i++) {
                    texts.get(i).setText(parts.group(i));
                }
                press(form, "OK");
                whenShellOpens(title, again -> {
                    org.eclipse.swt.widgets.List list = find(again, org.eclipse.swt.widgets.List.class).get(0);
                    // The last entry is taken as the connection just made; select sends no event,
                    // so Selection is sent by hand for the chooser's listeners.
                    list.select(list.getItemCount() - 1);
                    list.notifyListeners(SWT.Selection, new Event());
                    press(again, "OK");
                });
            });
            press(chooser, "New...");
        });
    }

    /** The MariaDB server the tests use: the JDBC URL in T3_MARIADB_URL, else the t3test database of this machine. */
    private static SqlConnectionDetails mariaDb() {
        // Each call makes details with a new random id, named maria.
        String url = System.getenv().getOrDefault("T3_MARIADB_URL", "jdbc:mariadb://localhost:3306/t3test?user=t3&password=t3");
        return new SqlConnectionDetails(UUID.randomUUID(), "maria", SqlFormat.MARIADB, url, null, null);
    }

    /** The rows of the table in the SQL database. */
    private static long count(SqlConnectionDetails target, String table) throws Exception {
        // The table name goes through the format's own quoting, so mixed-case names such as
        // DB_sql_orders are matched as written.
        try (SqlConnection sql = new SqlConnection(target); Statement statement = sql.getJdbcConnection().createStatement();
             ResultSet rows = statement.executeQuery("SELECT count(*) FROM " + target.getSqlFormat().quote(table))) {
            rows.next();
            return rows.getLong(1);
        }
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the runtime class itself, and setAccessible lets a
        // private field be read.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static Object construct(String type, Object argument) throws ReflectiveOperationException {
        // Takes the first constructor the class declares, private or not, and calls it with the
        // one argument.
        java.lang.reflect.Constructor<?> made = Class.forName(type).getDeclaredConstructors()[0];
        made.setAccessible(true);
        return made.newInstance(argument);
    }

    /** Opens the migration tab on shop's two collections, with both mapped, and makes and chooses a connection to the target in the form. */
    private Control migrationInto(SqlConnectionDetails target) throws Exception {
        try (SqlConnection sql = new SqlConnection(target); Statement statement = sql.getJdbcConnection().createStatement()) {
            // Both target tables are dropped first, so the row counts that runInto checks come
            // only from this test's runs.
            statement.execute("DROP TABLE IF EXISTS " + target.getSqlFormat().quote("DB_sql_orders"));
            statement.execute("DROP TABLE IF EXISTS " + target.getSqlFormat().quote("DB_sql_items"));
        }
        Control tab = MainWindows.openBelowTheGate(app, (slot, container) -> MigrationToSqlTab.createForConnection(slot, container, connection,
                List.of(Pair.create("shop", "sql_orders"), Pair.create("shop", "sql_items"))));
        Table units = find(tab, Table.class).get(0);
        // The units are mapped in the background; the wait lasts until both rows of the units
        // table lose the "not mapped" text in their third column.
        assertTrue(spinUntil(() -> units.getItemCount() == 2 && !units.getItem(0).getText(2).contains("not mapped")
                && !units.getItem(1).getText(2).contains("not mapped")), "both units are mapped");
        // Makes the target connection in the chooser; chooseNewSqlConnection registers its handler
        // before Choose... opens the chooser.
        chooseNewSqlConnection("Choose the target SQL connection", target.getSqlFormat().getDisplayName(), target.getUri());
        press(find(tab, SourcePanel.class).get(0), "Choose...");
        return tab;
    }

    /** Runs the migration below the licence gate (PreviewRunner.dispatchExport's checks): both tables get their rows. */
    private void runInto(SqlConnectionDetails target, Object job, Object listener, String what) throws Exception {
        // getAllUnits is called by reflection on whichever job is passed: the tab's private job or
        // a saved task's job.
        Object all = job.getClass().getMethod("getAllUnits").invoke(job);
        // Calls the scheduler's exportToDatabase with the job, all its units, the listener and
        // true, the way the tab's run does once its checks pass.
        MainWindows.belowTheGate(app.getMigrationScheduler(), "exportToDatabase", job, all, listener, true);
        assertTrue(spinUntil(() -> app.getTaskExecutor().getTasks().stream().allMatch(task -> task.getState().isEnded())));
        assertTrue(app.getTaskExecutor().getTasks().stream().allMatch(task -> task.getState() == TaskState.DONE), what + " is done");
        // The counts are exact: a second run into the same tables must still leave 2 and 1 rows,
        // not 4 and 2.
        assertEquals(2, count(target, "DB_sql_orders"));
        assertEquals(1, count(target, "DB_sql_items"));
    }

    @Test
    void aPostgresConnectionMadeInTheProgramTakesTwoCollectionsTwice() throws Exception {
        Control tab = migrationInto(SqlTestServer.details());
        // the runs below the tab's licence gate: what runPreview does once its checks have passed
        for (int run = 0; run < 2; run++) {
            runInto(SqlTestServer.details(), field(tab, "job"), construct("t3.eldanex.gui.migrationsql.PreviewFunction", tab), "run " + run);
        }
    }

    @Test
    void twoCollectionsMoveIntoMariaDb() throws Exception {
        // the units are mapped when the tab opens, before the MariaDB target is chosen
        Control tab = migrationInto(mariaDb());
        runInto(mariaDb(), field(tab, "job"), construct("t3.eldanex.gui.migrationsql.PreviewFunction", tab), "the run");
    }

    @Test
    void addExportUnitsWithNoCollectionChosenAddsNothingAndThenAddsTwoCollections() throws Exception {
        // Opened with no collections, so the units table starts empty.
        Control tab = MainWindows.openBelowTheGate(app, (slot, container) -> MigrationToSqlTab.createForConnection(slot, container, connection, List.of()));
        Table units = find(tab, Table.class).get(0);
        // OK with no collection chosen adds no unit
        whenShellOpens("Select the source collection", picker -> press(picker, "OK"));
        press(tab, "Add export units");
        // Drains the events from the first press before the count is checked.
        while (Display.getDefault().readAndDispatch()) { }
        assertEquals(0, units.getItemCount());
        for (String collection : List.of("sql_orders", "sql_items")) {
            whenShellOpens("Select the source collection", picker -> {
                // Selection is sent after shop is picked, so the picker's listeners run for that
                // database before the collection is picked in the second combo.
                find(picker, Combo.class).get(0).select(find(picker, Combo.class).get(0).indexOf("shop"));
                find(picker, Combo.class).get(0).notifyListeners(SWT.Selection, new Event());
                find(picker, Combo.class).get(1).select(find(picker, Combo.class).get(1).indexOf(collection));
                press(picker, "OK");
            });
            press(tab, "Add export units");
        }
        assertTrue(spinUntil(() -> units.getItemCount() == 2 && !units.getItem(1).getText(2).contains("not mapped")), "both units are added and mapped");
        // Units are listed in the order they were added, named by database and collection.
        assertEquals(List.of("shop.sql_orders", "shop.sql_items"), List.of(units.getItem(0).getText(0), units.getItem(1).getText(0)));
    }

    /** Opens the migration from SQL tab on the saved SQL connection, adds a unit per query into shop.<collection> and runs them in one run. */
    private void migrateFromSql(SqlConnectionDetails source, String... queriesAndCollections) throws Exception {
        // The source is saved first so it shows in the tab's source combo, where it is found by
        // name.
        SqlConnectionManager.getInstance().save(source);
        Control tab = MainWindows.openBelowTheGate(app, (slot, container) -> MigrationFromSqlTab.create(slot, container, connection.getId(), "shop"));
        Combo sources = find(tab, Combo.class).get(0);
        sources.select(Arrays.asList(sources.getItems()).indexOf(source.getName()));
        sources.notifyListeners(SWT.Selection, new Event());
        List<Text> texts = find(tab, Text.class);
        // The varargs come in pairs, a query then its target collection; for each Add unit, Text 0
        // takes the query and Text 2 the collection name.
        for (int i = 0; i < queriesAndCollections.length; i += 2) {
            texts.get(0).setText(queriesAndCollections[i]);
            texts.get(2).setText(queriesAndCollections[i + 1]);
            press(tab, "Add unit");
        }
        // the run below the tab's licence gate: what migrateFromSql runs once its check has passed
        MigrationFromSqlJob job = ((MigrationFromSqlTab) tab).getJob();
        // All entries run in one call to runMigrationFromSql; the wait below lasts until every
        // task has ended.
        MainWindows.belowTheGate(app.getMigrationScheduler(), "runMigrationFromSql", job.getEntries(), job, true, true);
        assertTrue(spinUntil(() -> app.getTaskExecutor().getTasks().stream().allMatch(task -> task.getState().isEnded())));
    }

    @Test
    void twoPostgresTablesMoveIntoCollectionsInOneRunWithAllRows() throws Exception {
        // Makes 900 rows with ids 1 to 900, so the first unit copies 900 and the second, limited
        // to id <= 600, copies 600.
        SqlTestServer.execute("DROP TABLE IF EXISTS sql_many", "CREATE TABLE sql_many AS SELECT n AS id, 'row ' || n AS name FROM generate_series(1, 900) n");
        migrateFromSql(SqlTestServer.details(), "SELECT * FROM sql_many", "many", "SELECT * FROM sql_many WHERE id <= 600", "some");
        // (a restricted licence takes at most 1,000 rows per unit)
        assertEquals(900, connection.getDatabase("shop").getCollection("many").countDocuments());
        assertEquals(600, connection.getDatabase("shop").getCollection("some").countDocuments());
        // kept as a task: the Tasks tab lists it with both units
        MigrationFromSqlTask saved = (MigrationFromSqlTask) saveAndListInTheTasksTab("pg to shop");
        assertEquals(2, saved.getMigrationJob().getEntries().size());
        // Open shows it in its own tab, behind the SQL Migration gate
        List<String> said = new ArrayList<>();
        whenShellOpens("Feature Unavailable", gate -> {
            // The dialog's label texts are joined, so the check below finds the gate's message in
            // any of them.
            said.add(find(gate, Label.class).stream().map(Label::getText).reduce("", String::concat));
            press(gate, "OK");
        });
        MainWindows.fromTheTasksTab(app, "pg to shop", "Open");
        // Passes only if the gate dialog opened and its text says that SQL Migration is not
        // available.
        assertTrue(spinUntil(() -> !said.isEmpty()) && said.get(0).contains("SQL Migration is not available"), said.toString());
    }

    @Test
    void aMariaDbTableMovesIntoACollection() throws Exception {
        SqlConnectionDetails maria = mariaDb();
        try (SqlConnection sql = new SqlConnection(maria); Statement statement = sql.getJdbcConnection().createStatement()) {
            statement.execute("DROP TABLE IF EXISTS sql_pens");
            statement.execute("CREATE TABLE sql_pens (id INT PRIMARY KEY, name VARCHAR(20))");
            statement.execute("INSERT INTO sql_pens VALUES (1, 'quill'), (2, 'nib')");
        }
        migrateFromSql(maria, "SELECT * FROM sql_pens", "pens");
        // The names are expected in insertion order: quill, then nib.
        assertEquals(List.of("quill", "nib"), connection.getDatabase("shop").getCollection("pens").find()
                .map(d -> d.getString("name")).into(new ArrayList<>()));
    }

    /** Opens the tab as its opener does below its licence gate and gives it the title. */
    private Control openBelowTheGate(String title, BiFunction<TabArea, TabContainer, Control> tab) {
        Control opened = MainWindows.openBelowTheGate(app, tab);
        // The tab just opened is the last in the folder; it is renamed so tabs can be told apart
        // by title.
        app.getTabFolder().getTabs()[app.getTabFolder().getTabs().length - 1].setText(title);
        return opened;
    }

    @Test
    void theSqlTabsComeBackAfterARestartWhereTheirGatesLetThemOpen(@TempDir Path folder) throws Exception {
        // A collection tab on shop.sql_orders is opened first; it is the one tab expected back
        // after the restart.
        MainWindows.select(app, "shop", "Collections", "sql_orders");
        MainWindows.click(MainWindows.toolItem(app, BtnName.COLLECTION));
        MainWindows.assertTabOpens(app, "sql_orders");
        Control toSql = openBelowTheGate("Migration To SQL", (slot, container) -> MigrationToSqlTab.createForConnection(slot, container, connection,
                List.of(Pair.create("shop", "sql_orders"))));
        Table units = find(toSql, Table.class).get(0);
        assertTrue(spinUntil(() -> units.getItemCount() == 1 && !units.getItem(0).getText(2).contains("not mapped")), "the unit is mapped");
        openBelowTheGate("SQL Import", (slot, container) -> SqlImportTab.createForConnection(slot, container, connection, "shop", "sql_items"));
        Control fromSql = openBelowTheGate("Migration From SQL", (slot, container) -> MigrationFromSqlTab.create(slot, container, connection.getId(), "shop"));
        find(fromSql, Text.class).get(0).setText("SELECT 1");
        find(fromSql, Text.class).get(2).setText("one");
        press(fromSql, "Add unit");
        while (Display.getDefault().readAndDispatch()) { }
        // Exit saves the tab session into the settings folder.
        MainWindows.choose(app, "&File", "E&xit");

        // the next run reads the state from the file: the same folder under another name, without the SQL features
        String settings = System.getProperty("t3.settings.folder");
        // A symbolic link in the test's own temporary folder points at the same settings folder,
        // so the next open reads the saved state through a new path.
        System.setProperty("t3.settings.folder", Files.createSymbolicLink(folder.resolve("again"), Path.of(settings)).toString());
        try {
            // The saved states of the first tab list are kept by type, so each SQL tab can later
            // be reopened from its own state.
            Map<String, StateHolder> saved = new HashMap<>();
            ((List<List<StateHolder>>) StateManager.getInstance().getHolder("TabSession").get("states")).get(0).forEach(state -> saved.put(state.getType(), state));
            app = MainWindows.open();
            MainWindows.assertTabOpens(app, "sql_orders");
            // Only the collection tab is restored at start; no SQL tab is among the titles.
            assertEquals(List.of("sql_orders"), MainWindows.tabTitles(app.getTabFolder()));
            // below their gates the SQL tabs come back from their saved states, as at a start with no connection open: the SQL import with its target
            TabItemBase collectionTab = (TabItemBase) app.getTabFolder().getTabs()[0].getControl();
            assertTrue(spinUntil(() -> collectionTab.getConnection() != null), "the collection tab's connection is open again");
            while (Display.getDefault().readAndDispatch()) { }
            // The restored tab's connection is closed, so the SQL tabs come back as at a start
            // with no connection open.
            app.getConnectionManager().disconnect(collectionTab.getConnection());
            Map<String, Control> restored = new HashMap<>();
            for (String type : List.of("MigrationToSqlTab", "SqlImportTab", "MigrationFromSqlTab")) {
                restored.put(type, openBelowTheGate(type, (slot, container) -> {
                    try {
                        // Calls the saved state's open method through belowTheGate with a
                        // StateReader that carries the tab slot and container.
                        return (Control) MainWindows.belowTheGate(saved.get(type), "open", new StateReader("parent", slot, "tabItem", container));
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                }));
            }
            assertTrue(restored.get("MigrationToSqlTab") instanceof MigrationToSqlTab);
            Link target = find(restored.get("SqlImportTab"), Link.class).stream().filter(link -> link.getText().contains("target")).findFirst().orElseThrow();
            assertTrue(spinUntil(() -> target.getText().contains("shop > sql_items")), target.getText());
            // The unit added before the exit comes back, listed as its collection with the target
            // shop.one.
            assertEquals(List.of("one → shop.one"), Arrays.asList(find(restored.get("MigrationFromSqlTab"), org.eclipse.swt.widgets.List.class).get(0).getItems()));
        } finally {
            // Restores the settings folder property even when an assertion fails.
            System.setProperty("t3.settings.folder", settings);
        }
    }

    @Test
    void sqlImportsChangeTargetOnATabOpenedOnADatabasePicksACollection() throws Exception {
        // Opened on the shop database with no target collection.
        Control tab = MainWindows.openBelowTheGate(app, (slot, container) -> SqlImportTab.createForConnection(slot, container, connection, "shop", null));
        Link target = find(tab, Link.class).stream().filter(link -> link.getText().contains("target")).findFirst().orElseThrow();
        whenShellOpens("Connection Manager", manager -> {
            Table entries = find(manager, Table.class).get(0);
            // The first connection entry is selected and its Selection is sent; Connect then opens
            // the target picker.
            entries.setSelection(0);
            entries.notifyListeners(SWT.Selection, new Event());
            whenShellOpens("Select the target collection", picker -> {
                find(picker, Combo.class).get(0).select(find(picker, Combo.class).get(0).indexOf("shop"));
                find(picker, Combo.class).get(0).notifyListeners(SWT.Selection, new Event());
                // The collection name is typed, not chosen, so the target can be a name not yet
                // among shop's collections.
                find(picker, Combo.class).get(1).setText("sql_imported");
                press(picker, "OK");
            });
            press(manager, "Connect");
        });
        // Sending Selection to the target link starts the chain of dialogs handled above.
        target.notifyListeners(SWT.Selection, new Event());
        assertTrue(spinUntil(() -> target.getText().contains("shop > sql_imported")), target.getText());
    }

    @Test
    void theSqlImportsMaskingEditorOpensBeforeASourceConnectionIsChosen() {
        Control tab = MainWindows.openBelowTheGate(app, (slot, container) -> SqlImportTab.createForConnection(slot, container, connection, "shop", null));
        List<String> opened = new ArrayList<>();
        whenShellOpens("Field masking", editor -> {
            opened.add(editor.getText());
            press(editor, "Close");
        });
        // No source connection has been chosen, yet the editor opens; its handler records the
        // title and closes it.
        click(tab, "Open field masking editor");
        assertEquals(List.of("Field masking"), opened);
    }

    @Test
    void aMigrationToSqlSavedAsATaskRunsFromTheTasksTab() throws Exception {
        migrationInto(SqlTestServer.details());
        MigrationToSqlTask saved = (MigrationToSqlTask) saveAndListInTheTasksTab("shop to pg");
        // Run tells of the limit and asks; below its licence gate the saved job runs (PreviewRunner.migrateToSql)
        whenShellOpens("This migration is limited to 1,000 documents per collection/view", notice -> press(notice, "OK"));
        // Both the notice and the confirmation handlers are in place before Run is pressed, and
        // Yes lets the run go ahead.
        whenShellOpens("Run migration to SQL", confirm -> press(confirm, "Yes"));
        MainWindows.fromTheTasksTab(app, "shop to pg", "Run");
        // Runs the saved task's job with no listener and checks the same tables and counts as the
        // tab's runs.
        runInto(SqlTestServer.details(), saved.getMigrationJob(), null, "the saved task's run");
    }
}
