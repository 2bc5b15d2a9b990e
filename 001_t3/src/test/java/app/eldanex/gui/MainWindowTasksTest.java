package app.eldanex.gui;

import static app.eldanex.gui.MainWindows.choose;
import static app.eldanex.gui.MainWindows.click;
import static app.eldanex.gui.MainWindows.fromTheTasksTab;
import static app.eldanex.gui.MainWindows.openImport;
import static app.eldanex.gui.MainWindows.press;
import static app.eldanex.gui.MainWindows.selectedTab;
import static org.junit.jupiter.api.Assumptions.assumeTrue;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static t3.common.lic.ui.Widgets.find;
import static t3.common.lic.ui.Widgets.spinUntil;
import static t3.common.lic.ui.Widgets.whenShellOpens;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import mongo.MongoStandIn;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnitFactory;
import t3.task.MigrationToSqlTask;
import t3.task.Task;
import t3.eldanex.mongodb.app.AppService;
import t3.scheduling.Schedule;
import t3.tasks.DataMaskingDesign;
import t3.tasks.TaskDocument;
import t3.tasks.TaskScheduler;
import t3.utils.export.ExportJob;
import t3.utils.BtnName;
import t3.utils.connman.Connection;
import t3.utils.connman.store.ConnectionStore;
import t3.utils.state.StateManager;

/** The saved tabs and tasks of the main window, worked as a user would, against the MongoDB stand-in. */
class MainWindowTasksTest {

    private static MongoServer server;

    @BeforeAll
    static void start() {
        server = MongoStandIn.start();
    }

    @AfterAll
    static void stop() {
        server.shutdownNow();
    }

    private static void menu(AppContext app, String menu, String item, String... path) {
        app.getShell().forceActive();
        app.getView().getTree().setFocus();
        MainWindows.select(app, path);
        MainWindows.choose(app, menu, item);
    }

    @Test
    void aWindowClosedAndOpenedAgainReopensEachKindOfTab(@TempDir Path settings) throws Exception {
        System.setProperty("t3.settings.folder", settings.toString());
        AppContext first = MainWindows.open();
        Connection connection = MainWindows.connect(first, server);
        connection.getDatabase("shop").getCollection("orders").insertOne(new org.bson.Document("item", "pen"));
        first.getView().refreshConnection(connection.getId());
        MainWindows.select(first, "shop", "Collections", "orders");
        menu(first, "&Collection", "Value Search", "shop", "Collections", "orders");
        for (String[] kind : new String[][] { { "JSON", "JSON Import" }, { "CSV", "CSV Import" }, { "Collection", "Collection Import" }, { "BSON folder", "BSON Folder Import" } }) {
            openImport(first, kind[0], kind[1]);
        }
        MainWindows.select(first, "shop", "Collections", "orders");
        whenShellOpens("Export", wizard -> {
            choose(wizard, "JSON");
            press(wizard, "Finish");
        });
        MainWindows.click(MainWindows.toolItem(first, BtnName.EXPORT));
        MainWindows.assertTabOpens(first, "Export");
        // tabs that keep no state (Aggregate, Map-Reduce, statistics, Tasks) are not saved
        MainWindows.click(MainWindows.toolItem(first, BtnName.TASKS));
        while (Display.getDefault().readAndDispatch()) { }
        StateManager.getInstance().save();
        first.getShell().dispose();

        // the next run reads the state from the file: the same folder under another name
        System.setProperty("t3.settings.folder", Files.createSymbolicLink(settings.resolveSibling(settings.getFileName() + "-again"), settings).toString());
        AppContext second = MainWindows.open();
        try {
            MainWindows.assertTabOpens(second, "Export");
            assertEquals(List.of("Value Search: orders", "JSON Import", "CSV Import", "Collection Import", "BSON Folder Import", "Export"),
                    MainWindows.tabTitles(second.getTabFolder()));
        } finally {
            second.getShell().dispose();
        }
    }

    /** Saves the selected tab's job as a task of the name and closes the tab. */
    private static void saveTask(AppContext app, String name) {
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
            connection.getDatabase("shop").getCollection("orders").insertOne(new org.bson.Document("item", "pen"));
            app.getView().refreshConnection(connection.getId());
            MainWindows.select(app, "shop", "Collections", "orders");
            // the JSON and CSV imports read the clipboard
            Clipboard clipboard = new Clipboard(Display.getDefault());
            clipboard.setContents(new Object[] { "{\"n\": 1}" }, new Transfer[] { TextTransfer.getInstance() });
            openImport(app, "JSON", "JSON Import");
            click(selectedTab(app), "Paste from clipboard");
            saveTask(app, "JSON task");
            clipboard.setContents(new Object[] { "n,item\n1,ink\n" }, new Transfer[] { TextTransfer.getInstance() });
            clipboard.dispose();
            openImport(app, "CSV", "CSV Import");
            choose(selectedTab(app), "Clipboard");
            saveTask(app, "CSV task");
            // a collection import takes its source from a saved connection and its collection
            openImport(app, "Collection", "Collection Import");
            whenShellOpens("Connection Manager", manager -> {
                Table entries = find(manager, Table.class).get(0);
                entries.setSelection(0);
                entries.notifyListeners(SWT.Selection, new Event());
                whenShellOpens("Select the source collection", picker -> {
                    find(picker, Combo.class).get(0).select(find(picker, Combo.class).get(0).indexOf("shop"));
                    find(picker, Combo.class).get(0).notifyListeners(SWT.Selection, new Event());
                    find(picker, Combo.class).get(1).setText("orders");
                    press(picker, "OK");
                });
                press(manager, "Connect");
            });
            Link source = find(selectedTab(app), Link.class).get(0);
            source.notifyListeners(SWT.Selection, new Event());
            assertEquals("<a>stand-in > shop > orders</a>", source.getText());
            saveTask(app, "Collection task");
            // saved as the BSON folder import saves it
            new Task("BSON folder task", new ExportJob(new ArrayList<>())).save();
            new MigrationToSqlTask("to SQL task", null).save();
            new DataMaskingDesign("masking task", new MaskingUnitFactory()).save();

            for (String kind : List.of("JSON", "Collection", "BSON folder", "CSV")) {
                fromTheTasksTab(app, kind + " task", "Open");
                MainWindows.assertTabOpens(app, kind + " task");
            }
            // the CSV import read back runs its clipboard rows into the collection
            whenShellOpens("Run task", confirm -> press(confirm, "Yes"));
            click(selectedTab(app), "Run");
            assertTrue(spinUntil(() -> connection.getDatabase("shop").getCollection("orders").countDocuments(new org.bson.Document("item", "ink")) == 1, 30_000));
            List<String> gates = new ArrayList<>();
            for (String task : List.of("to SQL task", "masking task")) {
                whenShellOpens("Feature Unavailable", gate -> {
                    gates.add(find(gate, Label.class).stream().map(Label::getText).collect(Collectors.joining("|")));
                    press(gate, "OK");
                });
                fromTheTasksTab(app, task, "Open");
            }
            assertEquals(2, gates.size(), gates.toString());
            assertTrue(gates.get(0).contains("SQL Migration is not available") && gates.get(1).contains("Data Masking is not available"), gates.toString());
        } finally {
            app.getShell().dispose();
        }
    }

    static final List<String> RUNS = new CopyOnWriteArrayList<>();

    /** A saved task that notes its runs. */
    static class NotedTask extends Task {
        NotedTask(String name) {
            super(name);
        }

        @Override
        public void runJob(boolean incremental) {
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
            ZonedDateTime at = ZonedDateTime.now().plusMinutes(2).withSecond(0).withNano(0);
            // the editor's date stays today: two minutes before midnight the time would be past
            assumeTrue(at.toLocalDate().equals(LocalDate.now()));
            whenShellOpens("Task schedule editor", editor -> {
                DateTime time = find(editor, DateTime.class).stream().filter(d -> (d.getStyle() & SWT.TIME) != 0 && d.isVisible()).findFirst().orElseThrow();
                time.setTime(at.getHour(), at.getMinute(), 0);
                time.notifyListeners(SWT.Selection, new Event());
                press(editor, "Save");
            });
            fromTheTasksTab(app, "nightly", "Schedule");
            Schedule saved = TaskDocument.load(task.getFile()).getSchedule();
            assertEquals(at, saved.getNextRun(at.minusMinutes(1)));
            assertEquals(saved.getSummary(), find(selectedTab(app), Table.class).get(0).getItem(0).getText(3));

            Field scheduler = AppService.class.getDeclaredField("taskScheduler");
            scheduler.setAccessible(true);
            ((TaskScheduler) scheduler.get(app.getAppService())).runDue(at.minusMinutes(1), at);
            assertTrue(spinUntil(() -> RUNS.contains("nightly")));
        } finally {
            app.getShell().dispose();
        }
    }
}
