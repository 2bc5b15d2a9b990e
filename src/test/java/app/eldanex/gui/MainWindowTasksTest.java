/*
 * Drives the main window through its own widgets to check that open tabs survive a restart, that
 * the Tasks tab opens, schedules and runs each saved kind of task, and that the gated kinds stop
 * at a "Feature Unavailable" dialog unless reached below the gate. Each test first points the
 * settings folder property at a fresh temporary directory, so tabs, tasks and schedules saved
 * there are read back by a later window opened under the same setting. Dialog answers are
 * registered with whenShellOpens before the click that opens the dialog. Due runs are started by
 * calling the app's task scheduler for a chosen time window, not by waiting for the clock, and
 * outcomes are awaited by spinning the event loop until a condition holds.
 */
package app.eldanex.gui;

import static app.eldanex.gui.MainWindows.choose;
import static app.eldanex.gui.MainWindows.click;
import static app.eldanex.gui.MainWindows.fromTheTasksTab;
import static app.eldanex.gui.MainWindows.openImport;
import static app.eldanex.gui.MainWindows.press;
import static app.eldanex.gui.MainWindows.selectedTab;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;
import static t3.common.lic.ui.Widgets.find;
import static t3.common.lic.ui.Widgets.spinUntil;
import static t3.common.lic.ui.Widgets.whenShellOpens;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZonedDateTime;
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
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoCollection;

import app.tool.DumpTool;
import app.tool.ShellProcess;
import de.bwaldvogel.mongo.MongoServer;
import mongo.MongoStandIn;
import t3.datacompare.gui.DataCompareTab;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingTab;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnitFactory;
import t3.eldanex.mongodb.app.AppService;
import t3.scheduling.OnceSchedule;
import t3.scheduling.RecurringSchedule;
import t3.scheduling.Schedule;
import t3.sqlnosql.SqlTestServer;
import t3.sqlnosql.connection.SqlConnectionDetails;
import t3.task.MigrationToSqlTask;
import t3.task.Task;
import t3.tasks.DataMaskingDesign;
import t3.tasks.SqlImportTask;
import t3.tasks.TaskDocument;
import t3.tasks.TaskScheduler;
import t3.utils.BtnName;
import t3.utils.CommandArgument;
import t3.utils.connman.Connection;
import t3.utils.connman.SqlConnectionManager;
import t3.utils.connman.store.ConnectionStore;
import t3.utils.document.FieldType;
import t3.utils.export.ExportJob;
import t3.utils.export.InsertionMode;
import t3.utils.export.formatoptions.FormatOptionsList;
import t3.utils.export.imports.ArchiveImportUnit;
import t3.utils.export.imports.ExportSource;
import t3.utils.export.sqlimport.ColumnMapping;
import t3.utils.export.sqlimport.SqlImportOptions;
import t3.utils.export.unit.ImportUnit;

/** The saved tabs and tasks of the main window, worked as a user would, against the MongoDB stand-in. */
class MainWindowTasksTest {

    /**
     * One in-memory MongoDB server shared by every test in the class; each test connects a window
     * to it and works in its own database names.
     */
    private static MongoServer server;

    @BeforeAll
    static void start() {
        // Started once before any test, so connections made by the tests have a server to reach.
        server = MongoStandIn.start();
    }

    @AfterAll
    static void stop() {
        // Stops the shared server after the last test, dropping everything the tests wrote.
        server.shutdownNow();
    }

    /**
     * Runs a menu command on a tree node: the shell is activated and the tree focused first so the
     * command acts on the tree's selection, then the node is selected by its path and the menu
     * item chosen.
     */
    private static void menu(AppContext app, String menu, String item, String... path) {
        app.getShell().forceActive();
        app.getView().getTree().setFocus();
        MainWindows.select(app, path);
        MainWindows.choose(app, menu, item);
    }

    @Test
    void aWindowClosedAndOpenedAgainReopensEachKindOfTab(@TempDir Path settings, @TempDir Path links) throws Exception {
        // A fresh folder per test keeps saved tabs and tasks from other tests out of this window's
        // state.
        System.setProperty("t3.settings.folder", settings.toString());
        AppContext first = MainWindows.open();
        Connection connection = MainWindows.connect(first, server);
        // A document makes the collection exist, and the refresh puts it into the connection tree
        // so it can be selected by path.
        connection.getDatabase("shop").getCollection("orders").insertOne(new Document("item", "pen"));
        first.getView().refreshConnection(connection.getId());
        MainWindows.select(first, "shop", "Collections", "orders");
        menu(first, "&Collection", "Value Search", "shop", "Collections", "orders");
        // Each pair is the import menu label and the title its tab is expected to get.
        for (String[] kind : new String[][] { { "JSON", "JSON Import" }, { "CSV", "CSV Import" }, { "Collection", "Collection Import" }, { "BSON folder", "BSON Folder Import" } }) {
            openImport(first, kind[0], kind[1]);
        }
        MainWindows.select(first, "shop", "Collections", "orders");
        // The wizard handler is registered before the toolbar click that opens it, picking JSON
        // and finishing.
        whenShellOpens("Export", wizard -> {
            choose(wizard, "JSON");
            press(wizard, "Finish");
        });
        MainWindows.click(MainWindows.toolItem(first, BtnName.EXPORT));
        MainWindows.assertTabOpens(first, "Export");
        // tabs that keep no state (Aggregate, Map-Reduce, statistics, Tasks) are not saved
        MainWindows.click(MainWindows.toolItem(first, BtnName.TASKS));
        // Dispatches every pending event so the Tasks tab is open before Exit closes the window.
        while (Display.getDefault().readAndDispatch()) { }
        MainWindows.choose(first, "&File", "E&xit");

        // the next run reads the state from the file: the same folder under another name
        System.setProperty("t3.settings.folder", Files.createSymbolicLink(links.resolve("again"), settings).toString());
        AppContext second = MainWindows.open();
        try {
            MainWindows.assertTabOpens(second, "Export");
            // The expected order is the order the tabs were opened; the Tasks tab does not appear
            // because it keeps no state.
            assertEquals(List.of("Value Search: orders", "JSON Import", "CSV Import", "Collection Import", "BSON Folder Import", "Export"),
                    MainWindows.tabTitles(second.getTabFolder()));
        } finally {
            // Disposing the second shell in finally keeps a failed assertion from leaving a window
            // open for the next test.
            second.getShell().dispose();
        }
    }

    /** Saves the selected tab's job as a task of the name and closes the tab. */
    private static void saveTask(AppContext app, String name) {
        // The task is saved from the selected tab, and closing it afterwards means the Tasks tab
        // has to open a new tab for it.
        MainWindows.saveTask(app, name);
        app.getTabFolder().getSelectedTab().close(true);
    }

    @Test
    void theTasksTabOpensEachSavedKindInItsTabTheGatedKindsBehindTheirGateAndTheCsvImportReadBackRuns(@TempDir Path settings) throws Exception {
        System.setProperty("t3.settings.folder", settings.toString());
        AppContext app = MainWindows.open();
        try {
            Connection connection = MainWindows.connect(app, server);
            // saved in the connection manager, as a connection made there is
            ConnectionStore.getInstance().save(connection.getConnectionEntry());
            connection.getDatabase("shop").getCollection("orders").insertOne(new Document("item", "pen"));
            app.getView().refreshConnection(connection.getId());
            MainWindows.select(app, "shop", "Collections", "orders");
            // the JSON and CSV imports read the clipboard
            Clipboard clipboard = new Clipboard(Display.getDefault());
            // A single JSON document for the JSON import to paste.
            clipboard.setContents(new Object[] { "{\"n\": 1}" }, new Transfer[] { TextTransfer.getInstance() });
            openImport(app, "JSON", "JSON Import");
            click(selectedTab(app), "Paste from clipboard");
            saveTask(app, "JSON task");
            // One CSV row with item "ink", which the CSV task run later must insert into orders.
            clipboard.setContents(new Object[] { "n,item\n1,ink\n" }, new Transfer[] { TextTransfer.getInstance() });
            clipboard.dispose();
            openImport(app, "CSV", "CSV Import");
            choose(selectedTab(app), "Clipboard");
            saveTask(app, "CSV task");
            // a collection import takes its source from a saved connection and its collection
            openImport(app, "Collection", "Collection Import");
            // Registered before the source link is clicked; the picker's handler is registered
            // inside it because the picker opens only after Connect is pressed.
            whenShellOpens("Connection Manager", manager -> {
                Table entries = find(manager, Table.class).get(0);
                entries.setSelection(0);
                entries.notifyListeners(SWT.Selection, new Event());
                whenShellOpens("Select the source collection", picker -> {
                    // Picks "shop" in the first combo and fires Selection so the picker reacts to
                    // the database before "orders" is typed into the second combo.
                    find(picker, Combo.class).get(0).select(find(picker, Combo.class).get(0).indexOf("shop"));
                    find(picker, Combo.class).get(0).notifyListeners(SWT.Selection, new Event());
                    find(picker, Combo.class).get(1).setText("orders");
                    press(picker, "OK");
                });
                press(manager, "Connect");
            });
            // Clicking the source link opens the Connection Manager handled above; afterwards the
            // link shows the chosen connection, database and collection.
            Link source = find(selectedTab(app), Link.class).get(0);
            source.notifyListeners(SWT.Selection, new Event());
            assertEquals("<a>stand-in > shop > orders</a>", source.getText());
            saveTask(app, "Collection task");
            // saved as the BSON folder import saves it
            new Task("BSON folder task", new ExportJob(new ArrayList<>())).save();
            new MigrationToSqlTask("to SQL task", null).save();
            new DataMaskingDesign("masking task", new MaskingUnitFactory()).save();

            // CSV comes last so its tab is the selected one when Run is clicked below.
            for (String kind : List.of("JSON", "Collection", "BSON folder", "CSV")) {
                fromTheTasksTab(app, kind + " task", "Open");
                MainWindows.assertTabOpens(app, kind + " task");
            }
            // the CSV import read back runs its clipboard rows into the collection
            whenShellOpens("Run task", confirm -> press(confirm, "Yes"));
            click(selectedTab(app), "Run");
            // The run happens in the background, so the count is polled for up to 30 seconds until
            // exactly one "ink" document is in orders.
            assertTrue(spinUntil(() -> connection.getDatabase("shop").getCollection("orders").countDocuments(new Document("item", "ink")) == 1, 30_000));
            List<String> gates = new ArrayList<>();
            for (String task : List.of("to SQL task", "masking task")) {
                // Each gated task shows the dialog; its label texts are joined with "|" so the
                // message can be checked by substring.
                whenShellOpens("Feature Unavailable", gate -> {
                    gates.add(find(gate, Label.class).stream().map(Label::getText).collect(Collectors.joining("|")));
                    press(gate, "OK");
                });
                fromTheTasksTab(app, task, "Open");
            }
            // Two notes show both gated tasks were stopped; the first must name SQL Migration and
            // the second Data Masking, matching the loop's order.
            assertEquals(2, gates.size(), gates.toString());
            assertTrue(gates.get(0).contains("SQL Migration is not available") && gates.get(1).contains("Data Masking is not available"), gates.toString());
        } finally {
            app.getShell().dispose();
        }
    }

    /**
     * Names of NotedTask runs, in the order they happened; a copy-on-write list lets a run add to
     * it while the test polls it, and it is never cleared.
     */
    static final List<String> RUNS = new CopyOnWriteArrayList<>();

    /** A saved task that notes its runs. */
    static class NotedTask extends Task {
        /**
         * Only a name is given, so the task carries no job of its own.
         */
        NotedTask(String name) {
            super(name);
        }

        @Override
        public void runJob(boolean incremental) {
            // Records the run instead of doing work, letting the test see that the scheduler
            // called it.
            RUNS.add(getName());
        }
    }

    @Test
    void scheduleOnASavedTaskSavesTheEditedScheduleWithItAndTheProgramsSchedulerRunsItWhenDue(@TempDir Path settings) throws Exception {
        System.setProperty("t3.settings.folder", settings.toString());
        AppContext app = MainWindows.open();
        try {
            NotedTask task = new NotedTask("nightly");
            task.save();
            // Two minutes ahead on a whole minute: at 10:17:42 this is 10:19:00, so it is in the
            // future when the scheduler is asked.
            ZonedDateTime at = ZonedDateTime.now().plusMinutes(2).withSecond(0).withNano(0);
            // the editor's date stays today: two minutes before midnight the time would be past
            assumeTrue(at.toLocalDate().equals(LocalDate.now()));
            whenShellOpens("Task schedule editor", editor -> {
                // Only the visible DateTime with the TIME style is the time field the editor uses.
                DateTime time = find(editor, DateTime.class).stream().filter(d -> (d.getStyle() & SWT.TIME) != 0 && d.isVisible()).findFirst().orElseThrow();
                // Only hour and minute are set, seconds zero, matching the whole-minute value.
                time.setTime(at.getHour(), at.getMinute(), 0);
                // Fires Selection so the editor takes the new time before Save.
                time.notifyListeners(SWT.Selection, new Event());
                press(editor, "Save");
            });
            // The editor's handler above is registered before Schedule opens it.
            fromTheTasksTab(app, "nightly", "Schedule");
            Schedule saved = TaskDocument.load(task.getFile()).getSchedule();
            // Read back from the task's file, the schedule's next run after one minute before is
            // exactly the chosen time.
            assertEquals(at, saved.getNextRun(at.minusMinutes(1)));
            // Column 3 of the first row in the Tasks table shows the schedule summary.
            assertEquals(saved.getSummary(), find(selectedTab(app), Table.class).get(0).getItem(0).getText(3));

            // The scheduler is a private field of the app service; reading it by reflection lets
            // the test call runDue for a window that holds the chosen time.
            Field scheduler = AppService.class.getDeclaredField("taskScheduler");
            scheduler.setAccessible(true);
            ((TaskScheduler) scheduler.get(app.getAppService())).runDue(at.minusMinutes(1), at);
            // The scheduled run is seen by its name in RUNS.
            assertTrue(spinUntil(() -> RUNS.contains("nightly")));
        } finally {
            app.getShell().dispose();
        }
    }

    /**
     * Asks the window's task scheduler to run whatever is due between the two times, read through
     * the same private field.
     */
    private static void runDue(AppContext app, ZonedDateTime from, ZonedDateTime to) throws ReflectiveOperationException {
        Field scheduler = AppService.class.getDeclaredField("taskScheduler");
        scheduler.setAccessible(true);
        ((TaskScheduler) scheduler.get(app.getAppService())).runDue(from, to);
    }

    /** Runs the event loop until the window's import is done (its end refreshes the tree on the UI thread). */
    private static void untilTheImportEnds(AppContext app) {
        // The first tree of the script view lists operations; its import row is done when column 0
        // is "Import" and column 2 starts with "DONE".
        Tree operations = find(app.scriptView, Tree.class).get(0);
        assertTrue(spinUntil(() -> Arrays.stream(operations.getItems()).anyMatch(i -> i.getText(0).equals("Import") && i.getText(2).startsWith("DONE"))));
        // Dispatches the events left behind, including the tree refresh the import's end posts,
        // before the window is disposed.
        while (Display.getDefault().readAndDispatch()) { }
    }

    /** Answers the next "Feature Unavailable" dialog with OK, noting what it said. */
    private static void gate(List<String> said) {
        // Registered before the action that opens the dialog; the dialog's label texts are joined
        // with "|" and appended to the list.
        whenShellOpens("Feature Unavailable", gate -> {
            said.add(find(gate, Label.class).stream().map(Label::getText).collect(Collectors.joining("|")));
            press(gate, "OK");
        });
    }

    @Test
    void aRecurringScheduleOnASavedExportIsSavedListedWithItsNextRunReadBackAfterARestartAndRunWhenDue(@TempDir Path settings, @TempDir Path target) throws Exception {
        System.setProperty("t3.settings.folder", settings.toString());
        AppContext first = MainWindows.open();
        try {
            Connection connection = MainWindows.connect(first, server);
            ConnectionStore.getInstance().save(connection.getConnectionEntry());
            connection.getDatabase("every").getCollection("orders").insertOne(new Document("item", "pen"));
            first.getView().refreshConnection(connection.getId());
            MainWindows.select(first, "every", "Collections", "orders");
            whenShellOpens("Export", wizard -> {
                choose(wizard, "JSON");
                press(wizard, "Finish");
            });
            click(MainWindows.toolItem(first, BtnName.EXPORT));
            MainWindows.assertTabOpens(first, "Export");
            whenShellOpens("Export options", options -> {
                // The output folder field is found as the text holding the user's home folder and
                // is pointed at the test's target folder.
                find(options, Text.class).stream().filter(t -> t.getText().equals(System.getProperty("user.home"))).findFirst().orElseThrow().setText(target.toString());
                press(options, "OK");
                // Confirming the options opens a second "Export options" dialog, which is answered
                // OK from inside the first handler.
                whenShellOpens("Export options", overwrite -> press(overwrite, "OK"));
            });
            click(selectedTab(first), "General export settings");
            saveTask(first, "orders every minute");
            // saving a recurring schedule ended the program (XStream and the JDK's TreeSet on Java 17)
            whenShellOpens("Task schedule editor", editor -> {
                // The recurrence combo is found as the one offering "Every".
                Combo recurrence = find(editor, Combo.class).stream().filter(c -> c.indexOf("Every") >= 0).findFirst().orElseThrow();
                recurrence.select(recurrence.indexOf("Every"));
                recurrence.notifyListeners(SWT.Selection, new Event());
                // The visible right-aligned text is the interval, set to 1, which is read back as
                // one minute after the restart.
                find(editor, Text.class).stream().filter(t -> t.isVisible() && (t.getStyle() & SWT.RIGHT) != 0).findFirst().orElseThrow().setText("1");
                press(editor, "Save");
            });
            fromTheTasksTab(first, "orders every minute", "Schedule");
        } finally {
            first.getShell().dispose();
        }

        // The settings property still points at the same folder, so this window reads the task and
        // its schedule saved by the first.
        AppContext second = MainWindows.open();
        try {
            fromTheTasksTab(second, "orders every minute", "Refresh");
            // Only one task was saved in this test, so the first listed file is it.
            Path file = TaskScheduler.listTaskFiles().get(0);
            RecurringSchedule schedule = (RecurringSchedule) TaskDocument.load(file).getSchedule();
            assertEquals(1, schedule.getIntervalMinutes());
            String listed = find(selectedTab(second), Table.class).get(0).getItem(0).getText(3);
            // The listed text in column 3 is the schedule's description followed by "; next run:
            // ".
            assertTrue(listed.startsWith(schedule.getDescription() + "; next run: "), listed);

            // the export reads from the saved connection, open in this run too
            second.getConnectionManager().open(ConnectionStore.getInstance().getConnections().get(0));
            // The next run after now, for example 10:21:00 at 10:20:15 with a one-minute interval.
            ZonedDateTime next = schedule.getNextRun(ZonedDateTime.now());
            // Two consecutive windows ending at the next run; only the second reaches the run time
            // itself.
            runDue(second, next.minusSeconds(30), next.minusSeconds(1));
            runDue(second, next.minusSeconds(1), next);
            // The export writes a file named database.collection.json, here every.orders.json.
            Path written = target.resolve("every.orders.json");
            assertTrue(spinUntil(() -> written.toFile().length() > 0, 30_000), Arrays.toString(target.toFile().list()));
            assertTrue(Files.readString(written).contains("\"pen\""));
        } finally {
            second.getShell().dispose();
        }
    }

    @Test
    void aSavedMaskingTaskAndASavedSqlImportRunFromRunAndWhenDueEachBehindItsLicenceGate(@TempDir Path settings) throws Exception {
        System.setProperty("t3.settings.folder", settings.toString());
        AppContext app = MainWindows.open();
        try {
            Connection connection = MainWindows.connect(app, server);
            ConnectionStore.getInstance().save(connection.getConnectionEntry());
            connection.getDatabase("masks").getCollection("users").insertOne(new Document("_id", 1).append("name", "Ann").append("age", 30));
            // the masking tab below its gate: age replaced by 0 of the type INT64, saved as a task whose name the tab takes
            Control masking = MainWindows.openBelowTheGate(app, (slot, container) -> DataMaskingTab.create(slot, container, connection, List.of(Pair.create("masks", "users"))));
            Tree fields = find(masking, Tree.class).get(0);
            // Selecting the "age" field and firing Selection fills the editors beside the tree for
            // that field.
            fields.setSelection(Arrays.stream(fields.getItems()).filter(i -> i.getText().equals("age")).findFirst().orElseThrow());
            fields.notifyListeners(SWT.Selection, new Event());
            Combo type = find(fields.getParent(), Combo.class).get(0);
            type.select(type.indexOf("INT64"));
            type.notifyListeners(SWT.Selection, new Event());
            // The type combo must be at least as wide as its preferred size so the chosen type is
            // fully shown.
            assertTrue(type.getSize().x >= type.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, "the type combo shows " + type.getText());
            Combo method = find(fields.getParent(), Combo.class).get(1);
            method.select(method.indexOf("Replace"));
            find(fields.getParent(), Text.class).get(0).setText("0");
            press(fields.getParent(), "Apply");
            whenShellOpens("Save task", dialog -> {
                find(dialog, Text.class).get(0).setText("mask ages");
                press(dialog, "OK");
            });
            press(masking, "Save task");
            MainWindows.assertTabOpens(app, "mask ages");

            // A two-row table, so a finished SQL import puts exactly two documents into
            // masks.items.
            SqlTestServer.execute("DROP TABLE IF EXISTS tasks_items", "CREATE TABLE tasks_items (id integer, name text)",
                    "INSERT INTO tasks_items VALUES (1, 'pen'), (2, 'ink')");
            SqlConnectionDetails sql = SqlTestServer.details();
            SqlConnectionManager.getInstance().save(sql);
            // saved as the SQL import tab saves its job
            new SqlImportTask("items from SQL", new ExportJob(List.of(new ImportUnit(sql.getId(), null, "public", "tasks_items",
                    List.of(new ColumnMapping("id", "integer", "id", FieldType.INT32), new ColumnMapping("name", "text", "name", FieldType.STRING)),
                    new SqlImportOptions(), new ExportSource(connection.getId(), "masks", "items", InsertionMode.ALWAYS_INSERT_WITH_NEW_ID))))).save();

            // Run, and a run due, pass the licence check of each: no licence here, so neither runs
            List<String> said = new CopyOnWriteArrayList<>();
            // A gate handler is registered before each Run, so each of the two dialogs is noted in
            // turn.
            gate(said);
            fromTheTasksTab(app, "mask ages", "Run");
            gate(said);
            fromTheTasksTab(app, "items from SQL", "Run");
            assertEquals(2, said.size(), said.toString());
            // The first note must name Data Masking and the second SQL Import, the order in which
            // Run was clicked.
            assertTrue(said.get(0).contains("Data Masking is not available") && said.get(1).contains("SQL Import is not available"), said.toString());
            // Five minutes ahead on a whole minute, the time every saved task is scheduled for.
            ZonedDateTime at = ZonedDateTime.now().plusMinutes(5).withSecond(0).withNano(0);
            List<TaskDocument> saved = new ArrayList<>();
            for (Path file : TaskScheduler.listTaskFiles()) {
                TaskDocument task = TaskDocument.load(file);
                // A one-time schedule built from the fields of the chosen time, saved into each
                // task file and kept for the runs below.
                task.setSchedule(new OnceSchedule(at.getZone(), at.getYear(), at.getMonthValue(), at.getDayOfMonth(), at.getHour(), at.getMinute()));
                task.save();
                saved.add(task);
            }
            runDue(app, at.minusMinutes(1), at);
            // The condition never holds, so this waits out the 2_000 timeout, giving a due run
            // time to write before the counts are read.
            spinUntil(() -> false, 2_000);
            MongoCollection<Document> masked = connection.getDatabase("masks").getCollection("users_masked");
            MongoCollection<Document> items = connection.getDatabase("masks").getCollection("items");
            // A sum of zero means neither the masked copy nor the imported items were written.
            assertEquals(0, masked.countDocuments() + items.countDocuments());

            // below the gates each saved task runs its run
            MainWindows.belowTheGate(saved.stream().filter(t -> t instanceof DataMaskingDesign).findFirst().orElseThrow(), "run", false);
            assertTrue(spinUntil(() -> masked.countDocuments() == 1));
            // The replaced age reads back as 0L: an INT64 replacement stores a long, and an
            // Integer 0 would not compare equal here.
            assertEquals(new Document("_id", 1).append("name", "Ann").append("age", 0L), masked.find().first());
            MainWindows.belowTheGate(saved.stream().filter(t -> t instanceof SqlImportTask).findFirst().orElseThrow(), "run", false);
            // Polls up to 30 seconds for the two SQL rows to arrive as documents.
            assertTrue(spinUntil(() -> items.countDocuments() == 2, 30_000));
            untilTheImportEnds(app);
        } finally {
            app.getShell().dispose();
        }
    }

    @Test
    void aSavedBsonFolderImportRunsFromTheTasksTab(@TempDir Path settings) throws Exception {
        System.setProperty("t3.settings.folder", settings.toString());
        // Points the program at the tools folder under stubs/shell for this run.
        System.setProperty("t3.mongo.tools", Path.of("stubs", "shell").toString());
        AppContext app = MainWindows.open();
        try {
            Connection connection = MainWindows.connect(app, server);
            ConnectionStore.getInstance().save(connection.getConnectionEntry());
            MongoCollection<Document> orders = connection.getDatabase("restore").getCollection("orders");
            orders.insertOne(new Document("_id", 1));
            Path dump = settings.resolve("dump");
            // Dumps database restore into the dump folder so there is a BSON folder to restore
            // from.
            ShellProcess dumping = new DumpTool(Path.of("stubs", "shell", "mongodump").toString(), null).builder(connection.getConnectionEntry())
                    .add(new CommandArgument("--db", "restore")).add(new CommandArgument("--out", dump.toString())).run();
            // A non-zero exit fails the test with the tool's output as the message.
            assertEquals(0, dumping.waitFor(), new String(dumping.getInputStream().readAllBytes()));
            // Dropping the collection means only a restore can bring its one document back.
            orders.drop();
            // as BsonFolderImportTab.createTask builds it for the database folder
            FormatOptionsList options = new FormatOptionsList(List.of(new CommandArgument("--db", "restore")));
            // The unit reads the restore folder of the dump and names orders.bson as its file.
            ArchiveImportUnit unit = new ArchiveImportUnit(dump.resolve("restore"), options, List.of(dump.resolve("restore/orders.bson").toString()));
            // Only the connection is given as target; database and collection are left null.
            unit.setTarget(new ExportSource(connection.getId(), null, null, null));
            new Task("restore folder", new ExportJob(List.of(unit)).toSpec()).save();

            whenShellOpens("Run task", confirm -> press(confirm, "Yes"));
            // The confirmation handler above is registered before Run asks for it.
            fromTheTasksTab(app, "restore folder", "Run");
            assertTrue(spinUntil(() -> orders.countDocuments() == 1, 30_000));
            untilTheImportEnds(app);
        } finally {
            app.getShell().dispose();
        }
    }

    @Test
    void aCompareSavedAsATaskIsListedReopenedFromTheTasksTabWithItsTwoCollectionsAndRun(@TempDir Path settings) throws Exception {
        System.setProperty("t3.settings.folder", settings.toString());
        AppContext app = MainWindows.open();
        try {
            Connection connection = MainWindows.connect(app, server);
            ConnectionStore.getInstance().save(connection.getConnectionEntry());
            connection.getDatabase("cmp").getCollection("a").insertMany(List.of(new Document("_id", 1).append("n", 1), new Document("_id", 2)));
            connection.getDatabase("cmp").getCollection("b").insertOne(new Document("_id", 1).append("n", 2));
            // the compare screen below its gate (the menu's Compare/Sync), on the saved connection
            Control compare = MainWindows.openBelowTheGate(app, (slot, container) -> DataCompareTab.create(slot, container, null,
                    connection.getConnectionEntry(), app.createEventHandler()));
            // The text fields are filled by position: database and collection for the source at 0
            // and 1, and for the target at 3 and 4.
            List<Text> texts = find(compare, Text.class);
            texts.get(0).setText("cmp");
            texts.get(1).setText("a");
            texts.get(3).setText("cmp");
            texts.get(4).setText("b");
            whenShellOpens("Save task", dialog -> {
                find(dialog, Text.class).get(0).setText("a against b");
                press(dialog, "OK");
            });
            press(compare, "Save task");
            MainWindows.assertTabOpens(app, "a against b");
            // Closing the tab means the Tasks tab has to reopen the compare from its saved file.
            app.getTabFolder().getSelectedTab().close(true);

            List<String> said = new CopyOnWriteArrayList<>();
            gate(said);
            fromTheTasksTab(app, "a against b", "Open");
            gate(said);
            fromTheTasksTab(app, "a against b", "Run");
            // Open and Run each show the dialog; waiting until both are noted keeps the size check
            // from racing the second one.
            assertTrue(spinUntil(() -> said.size() == 2) && said.get(0).contains("Compare and Sync is not available"), said.toString());
            assertEquals(2, said.size(), said.toString());

            // below the gate the Tasks tab's Run opens the saved compare in its tab and compares
            MainWindows.belowTheGate(TaskDocument.load(TaskScheduler.listTaskFiles().get(0)), "run");
            MainWindows.assertTabOpens(app, "a against b");
            Control reopened = selectedTab(app);
            // The six fields read back as saved, with the two untouched ones at 2 and 5 showing
            // "{}".
            assertEquals(List.of("cmp", "a", "{}", "cmp", "b", "{}"), find(reopened, Text.class).subList(0, 6).stream().map(Text::getText).collect(Collectors.toList()));
            List<Label> labels = find(reopened, Label.class);
            // The last label is the status line where the compare reports its result.
            Label status = labels.get(labels.size() - 1);
            assertTrue(spinUntil(() -> status.getText().contains("compared")), status.getText());
            // Collection a has _id 1 with n 1 and _id 2, b has _id 1 with n 2: one pair, and it
            // differs, one document only in a, none only in b.
            assertTrue(status.getText().startsWith("1 document pairs compared: 1 differ, 1 only in source, 0 only in target"), status.getText());
        } finally {
            app.getShell().dispose();
        }
    }
}
