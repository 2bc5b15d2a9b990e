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
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import mongo.MongoStandIn;
import t3.eldanex.mongodb.app.AppService;
import t3.eldanex.mongodb.app.TransferOperations;
import t3.utils.BtnName;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.model.ServerHost;
import t3.utils.importexport.ImportExportService;
import t3.utils.state.StateManager;
import t3.utils.ui.tabs.TabArea;
import t3.utils.ui.tabs.TabContainer;

/** The program's start and its main window, against the MongoDB stand-in. */
class MainWindowTest {

    private static MongoServer server;

    @BeforeAll
    static void start(@TempDir Path settings) {
        System.setProperty("t3.settings.folder", settings.toString());
        server = MongoStandIn.start();
    }

    @AfterAll
    static void stop() {
        server.shutdownNow();
    }

    /** What main does once the licence check has passed: the window with its service, shown. */
    private static AppContext openWindow() {
        Shell shell = new Shell(Display.getDefault());
        AppContext app = AppContext.create(shell);
        app.setMongoApp(new AppService(shell, app, new TransferOperations(
                new ImportExportService(app.getTaskExecutor(), app.getConnectionManager(), app::getShell))));
        app.show();
        return app;
    }

    private static ToolItem toolItem(AppContext app, BtnName name) {
        return Arrays.stream(app.toolBar.getItems()).filter(item -> name.getName().equals(item.getText())).findFirst()
                .orElseThrow(() -> new AssertionError("no tool item " + name.getName()));
    }

    private static List<String> tabTitles(TabArea area) {
        return Arrays.stream(area.getTabs()).map(TabContainer::getText).collect(Collectors.toList());
    }

    @Test
    void withoutALicenceTheStartShowsTheLicenceRequiredDialogAndQuitsOnQuit() {
        // main makes its own display: the one of earlier tests goes first
        Display earlier = Display.getCurrent();
        if (earlier != null) {
            earlier.dispose();
        }
        Thread starter = Thread.currentThread();
        List<String> shown = new CopyOnWriteArrayList<>();
        Thread presser = new Thread(() -> {
            Display display;
            while ((display = Display.findDisplay(starter)) == null) {
                Thread.onSpinWait();
            }
            display.asyncExec(() -> whenShellOpens("License Required", dialog -> {
                shown.add(dialog.getText());
                press(dialog, "Quit");
            }));
        });
        presser.setDaemon(true);
        presser.start();
        AppContext.main(new String[0]);
        assertEquals(List.of("License Required"), shown);
        assertTrue(Display.findDisplay(starter) == null, "the program ended");
    }

    @Test
    void theWindowOpensWithItsToolbarAndMenusAndTasksOpensTheTasksTab() {
        AppContext app = openWindow();
        try {
            for (BtnName name : List.of(BtnName.CONNECT, BtnName.COLLECTION, BtnName.INTELLISHELL, BtnName.AGGREGATE,
                    BtnName.MAPREDUCE, BtnName.TASKS, BtnName.DATAMASKING, BtnName.SQLMIGRATION, BtnName.FEEDBACK)) {
                toolItem(app, name);
            }
            assertEquals(List.of("&File", "&Edit", "&Database", "&Collection", "&Index", "D&ocument", "&Tools", "&Help"),
                    Arrays.stream(app.getShell().getMenuBar().getItems()).map(MenuItem::getText).collect(Collectors.toList()));

            toolItem(app, BtnName.TASKS).notifyListeners(SWT.Selection, new Event());
            assertTrue(spinUntil(() -> tabTitles(app.getTabFolder()).contains("Tasks")), tabTitles(app.getTabFolder()).toString());
        } finally {
            app.getShell().dispose();
        }
    }

    @Test
    void selectingAConnectionInTheTreeEnablesItsItemsButNotTheCollectionOnes() throws Exception {
        AppContext app = openWindow();
        try {
            ConnectionEntry entry = new ConnectionEntry();
            entry.setHosts(List.of(new ServerHost("127.0.0.1", server.getLocalAddress().getPort())));
            app.getConnectionManager().open(entry);
            Tree tree = app.getView().getTree();
            assertTrue(spinUntil(() -> tree.getItemCount() > 0), "the connection is in the tree");

            tree.setSelection(tree.getItem(0));
            Event event = new Event();
            event.item = tree.getItem(0);
            tree.notifyListeners(SWT.Selection, event);
            assertTrue(toolItem(app, BtnName.INTELLISHELL).getEnabled());
            assertFalse(toolItem(app, BtnName.AGGREGATE).getEnabled());
        } finally {
            app.getShell().dispose();
        }
    }

    @Test
    void aWindowClosedAndOpenedAgainRestoresItsTabs() throws Exception {
        AppContext first = openWindow();
        ConnectionEntry entry = new ConnectionEntry();
        entry.setHosts(List.of(new ServerHost("127.0.0.1", server.getLocalAddress().getPort())));
        Connection connection = first.getConnectionManager().open(entry);
        connection.getDatabase("shop").getCollection("orders").insertOne(new Document("item", "pen"));
        first.openCollectionView(connection, "shop", "orders");
        // the window's queued start (the tab session's restore, which keeps the session saved) runs first
        while (Display.getDefault().readAndDispatch()) { }
        StateManager.getInstance().save();
        first.getShell().dispose();

        // the next run reads the saved state from the file: the same folder under another name has no states in memory
        String folder = System.getProperty("t3.settings.folder");
        Path again = Files.createSymbolicLink(Path.of(folder + "-again"), Path.of(folder));
        System.setProperty("t3.settings.folder", again.toString());
        try {
            AppContext second = openWindow();
            try {
                assertTrue(spinUntil(() -> tabTitles(second.getTabFolder()).contains("orders")), tabTitles(second.getTabFolder()).toString());
            } finally {
                second.getShell().dispose();
            }
        } finally {
            System.setProperty("t3.settings.folder", folder);
        }
    }
}
