/*
 * Drives the program's entry point and its main window on the SWT UI thread, checking the start
 * without a licence, the tool bar and menus, selection-dependent buttons, the Edit lock, and saved
 * window state. Each test except the first opens a window through MainWindows and disposes its
 * shell in a finally block, so a failing assertion leaves no window behind for the next test. One
 * MongoServer, started before the first test, serves every connection the tests make. The system
 * property t3.settings.folder sends saved settings into a temporary folder. Restore tests exit
 * through File > Exit and then point the property at a symbolic link to the same folder before
 * opening again.
 */
package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static t3.common.lic.ui.Widgets.press;
import static t3.common.lic.ui.Widgets.spinUntil;
import static t3.common.lic.ui.Widgets.whenShellOpens;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import mongo.MongoStandIn;
import t3.utils.BtnName;
import t3.utils.connman.Connection;

/** The program's start and its main window, against the MongoDB stand-in. */
class MainWindowTest {

    /**
     * Shared by every test of the class: started before the first one and shut down after the
     * last.
     */
    private static MongoServer server;

    /**
     * JUnit injects a temporary directory into this static method; setting the property before any
     * window opens makes the whole class save its settings there.
     */
    @BeforeAll
    static void start(@TempDir Path settings) {
        System.setProperty("t3.settings.folder", settings.toString());
        server = MongoStandIn.start();
    }

    @AfterAll
    static void stop() {
        // Stops the server started in start once every test of the class has run.
        server.shutdownNow();
    }

    @Test
    void withoutALicenceTheStartShowsTheLicenceRequiredDialogAndQuitsOnQuit() {
        // main makes its own display: the one of earlier tests goes first
        Display earlier = Display.getCurrent();
        if (earlier != null) {
            earlier.dispose();
        }
        // main runs on this test thread, so its display is the one the presser thread looks for.
        Thread starter = Thread.currentThread();
        // Written on the UI thread inside the dialog handler and read on the test thread after
        // main returns, hence a thread-safe list.
        List<String> shown = new CopyOnWriteArrayList<>();
        // Polls from a separate thread because main blocks this one in its event loop until the
        // program ends; once the display exists, the thread hands the dialog handling over to it.
        Thread presser = new Thread(() -> {
            while (true) {
                // Returns null until main has created its display on the starter thread.
                Display display = Display.findDisplay(starter);
                try {
                    if (display != null) {
                        // asyncExec runs the registration on the UI thread itself, where the
                        // handler answers the shell titled License Required by pressing Quit.
                        display.asyncExec(() -> whenShellOpens("License Required", dialog -> {
                            shown.add(dialog.getText());
                            press(dialog, "Quit");
                        }));
                        // One queued registration is enough, so the thread ends here.
                        return;
                    }
                } catch (NullPointerException e) {
                    // found while its constructor still runs, before its own fields are set: again
                }
                // The loop has no timeout; as a daemon the thread cannot keep the JVM alive if no
                // display ever appears.
                Thread.onSpinWait();
            }
        });
        presser.setDaemon(true);
        presser.start();
        // Returns only once the program's event loop has ended, which the Quit press brings about.
        AppContext.main(new String[0]);
        // Exactly one dialog with that title was handled.
        assertEquals(List.of("License Required"), shown);
        assertTrue(Display.findDisplay(starter) == null, "the program ended");
    }

    @Test
    void theWindowOpensWithItsToolbarAndMenusAndTasksOpensTheTasksTab() throws Exception {
        AppContext app = MainWindows.open();
        try {
            // The nine buttons are only looked up, and the returned items are discarded; the
            // lookup itself is the check.
            for (BtnName name : List.of(BtnName.CONNECT, BtnName.COLLECTION, BtnName.INTELLISHELL, BtnName.AGGREGATE,
                    BtnName.MAPREDUCE, BtnName.TASKS, BtnName.DATAMASKING, BtnName.SQLMIGRATION, BtnName.FEEDBACK)) {
                MainWindows.toolItem(app, name);
            }
            // Compares the menu bar's texts in order, mnemonic ampersands included.
            assertEquals(List.of("&File", "&Edit", "&Database", "&Collection", "&Index", "D&ocument", "&Tools", "&Help"),
                    Arrays.stream(app.getShell().getMenuBar().getItems()).map(MenuItem::getText).collect(Collectors.toList()));

            MainWindows.click(MainWindows.toolItem(app, BtnName.TASKS));
            MainWindows.assertTabOpens(app, "Tasks");
        } finally {
            app.getShell().dispose();
        }
    }

    @Test
    void selectingAConnectionInTheTreeEnablesItsItemsButNotTheCollectionOnes() throws Exception {
        AppContext app = MainWindows.open();
        try {
            // connect returns the Connection made to the server; select with no further texts
            // selects that connection's node.
            MainWindows.connect(app, server);
            MainWindows.select(app);
            // With a connection node selected, the shell button is on, but Aggregate stays off.
            assertTrue(MainWindows.toolItem(app, BtnName.INTELLISHELL).getEnabled());
            assertFalse(MainWindows.toolItem(app, BtnName.AGGREGATE).getEnabled());
        } finally {
            app.getShell().dispose();
        }
    }

    @Test
    void editLockWithADatabaseSelectedGreysTheTreeAndMapReduceUnlocksIt() throws Exception {
        AppContext app = MainWindows.open();
        try {
            Connection connection = MainWindows.connect(app, server);
            // Inserting one document creates the shop database on the server; refreshConnection
            // then lets the tree list it so select can find it.
            connection.getDatabase("shop").getCollection("orders").insertOne(new Document("item", "pen"));
            app.getView().refreshConnection(connection.getId());
            MainWindows.select(app, "shop");
            // choose walks the menu bar by texts: the Edit menu's Lock item.
            MainWindows.choose(app, "&Edit", "&Lock");
            assertFalse(app.getView().getTree().getEnabled(), "the tree is greyed");
            ToolItem mapReduce = MainWindows.toolItem(app, BtnName.MAPREDUCE);
            assertTrue(mapReduce.getEnabled(), "Map-Reduce unlocks the tree");
            MainWindows.click(mapReduce);
            assertTrue(app.getView().getTree().getEnabled(), "the tree takes input again");
            // Unlocking leaves Map-Reduce greyed again, because the selection is a database.
            assertFalse(mapReduce.getEnabled(), "on a database Map-Reduce is off again");
            assertEquals(List.of(), MainWindows.tabTitles(app.getTabFolder()), "nothing opens");
        } finally {
            app.getShell().dispose();
        }
    }

    @Test
    void aWindowClosedAndOpenedAgainRestoresItsTabsAndHiddenToolbarAndTheNextRunTheirChanges(@TempDir Path links) throws Exception {
        AppContext first = MainWindows.open();
        Connection connection = MainWindows.connect(first, server);
        connection.getDatabase("shop").getCollection("orders").insertOne(new Document("item", "pen"));
        // Opens the orders collection tab directly, without going through the tree.
        first.openCollectionView(connection, "shop", "orders");
        // Hides the tool bar, a second piece of state that must persist.
        MainWindows.choose(first, "&Tools", "Show/Hide Tool Bar");
        // the window's queued start (the tab session's restore, which keeps the session saved) runs first
        while (Display.getDefault().readAndDispatch()) { }
        MainWindows.choose(first, "&File", "E&xit");

        // the next run reads the saved state from the file: the same folder under another name has no states in memory
        String folder = System.getProperty("t3.settings.folder");
        // The link sits in a separate temporary folder, so the files are shared while the path
        // string differs.
        Path again = Files.createSymbolicLink(links.resolve("again"), Path.of(folder));
        System.setProperty("t3.settings.folder", again.toString());
        try {
            AppContext second = MainWindows.open();
            try {
                MainWindows.assertTabOpens(second, "orders");
                assertFalse(second.toolBar.getVisible(), "the toolbar stays hidden");
                // changed in the restored window: the tab closed, the tool bar shown again
                second.getTabFolder().closeAll();
                MainWindows.choose(second, "&Tools", "Show/Hide Tool Bar");
                MainWindows.choose(second, "&File", "E&xit");
            } finally {
                second.getShell().dispose();
            }
            // A third name for the same folder, so the third window reads from disk the state that
            // the second one saved on exit.
            System.setProperty("t3.settings.folder", Files.createSymbolicLink(links.resolve("third"), Path.of(folder)).toString());
            AppContext third = MainWindows.open();
            try {
                // Dispatches queued events, such as a tab restore, before checking that no tab
                // came back.
                while (Display.getDefault().readAndDispatch()) { }
                assertEquals(List.of(), MainWindows.tabTitles(third.getTabFolder()));
                assertTrue(third.toolBar.getVisible(), "the toolbar shows");
            } finally {
                third.getShell().dispose();
            }
        } finally {
            // Puts back the class-wide folder even if a window fails to open.
            System.setProperty("t3.settings.folder", folder);
        }
    }

    @Test
    void aCollectionTabOpenWhenFileExitClosesTheWindowIsBackAtTheNextStart(@TempDir Path settings, @TempDir Path links) throws Exception {
        // a settings folder of its own: the other windows of this class open no saved tab
        String folder = System.getProperty("t3.settings.folder");
        System.setProperty("t3.settings.folder", settings.toString());
        try {
            AppContext first = MainWindows.open();
            Connection connection = MainWindows.connect(first, server);
            connection.getDatabase("shop").getCollection("items").insertOne(new Document("item", "pen"));
            first.openCollectionView(connection, "shop", "items");
            while (Display.getDefault().readAndDispatch()) { }
            MainWindows.choose(first, "&File", "E&xit");
            // File > Exit must dispose the shell, not merely hide it.
            assertTrue(first.getShell().isDisposed(), "the window closed");
            // the next run reads the state from the file: the same folder under another name
            System.setProperty("t3.settings.folder", Files.createSymbolicLink(links.resolve("again"), settings).toString());
            AppContext second = MainWindows.open();
            try {
                MainWindows.assertTabOpens(second, "items");
            } finally {
                second.getShell().dispose();
            }
        } finally {
            System.setProperty("t3.settings.folder", folder);
        }
    }

    @Test
    void withNoTabOpenTheWindowsActivationLeavesFileImportAndNewTabEnabled() throws Exception {
        AppContext app = MainWindows.open();
        try {
            // forceActive lets the shell's activation handlers run; the condition below never
            // holds, so the call only keeps the event loop turning for its full 1000 ms.
            app.getShell().forceActive();
            spinUntil(() -> false, 1000);
            // Takes the items of the File menu; orElseThrow fails the test if the menu bar has no
            // File menu.
            MenuItem[] items = Arrays.stream(app.getShell().getMenuBar().getItems()).filter(i -> i.getText().equals("&File")).findFirst().orElseThrow().getMenu().getItems();
            // Keeps the enabled items, strips the mnemonic ampersands and filters down to the two
            // items checked, joined in menu order, so a disabled item drops out of the string.
            assertEquals("Import... New Tab", Arrays.stream(items).filter(MenuItem::getEnabled).map(i -> i.getText().replace("&", ""))
                    .filter(t -> t.equals("Import...") || t.equals("New Tab")).collect(Collectors.joining(" ")));
        } finally {
            app.getShell().dispose();
        }
    }
}
