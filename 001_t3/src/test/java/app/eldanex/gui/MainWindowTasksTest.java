package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static t3.common.lic.ui.Widgets.find;
import static t3.common.lic.ui.Widgets.whenShellOpens;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import mongo.MongoStandIn;
import t3.utils.BtnName;
import t3.utils.connman.Connection;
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

    private static void press(Control root, String label) {
        find(root, Button.class).stream().filter(b -> label.equals(b.getText().replace("&", ""))).findFirst()
                .orElseThrow(() -> new AssertionError("no button " + label)).notifyListeners(SWT.Selection, new Event());
    }

    private static void choose(Control root, String radio) {
        Button choice = find(root, Button.class).stream().filter(b -> radio.equals(b.getText())).findFirst().orElseThrow();
        find(root, Button.class).stream().filter(b -> (b.getStyle() & SWT.RADIO) != 0).forEach(b -> b.setSelection(b == choice));
        choice.notifyListeners(SWT.Selection, new Event());
    }

    private static void openImport(AppContext app, String kind, String title) {
        whenShellOpens("Import", dialog -> {
            choose(dialog, kind);
            press(dialog, "OK");
        });
        MainWindows.click(MainWindows.toolItem(app, BtnName.IMPORT));
        MainWindows.assertTabOpens(app, title);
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
}
