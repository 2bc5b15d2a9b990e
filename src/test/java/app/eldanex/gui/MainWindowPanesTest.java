/*
 * Checks the parts around the main window's tabs: the Connect tool item's recent-connections
 * drop-down, the collapsible connections pane, the operations pane with its pop-out tab, and the
 * title and notification area when no licence is installed. One test server runs for the whole
 * class, while each test opens a window on its own temporary settings folder. The restart tests
 * leave through File > Exit, point the settings property at a symbolic link to the same folder and
 * open a new window; each restores the property in finally so later tests see the original folder.
 * Helpers find tool items by tooltip, capture the menu that a Show event reveals, and judge
 * visibility by size as well as by isVisible.
 */
package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static t3.common.lic.ui.Widgets.spinUntil;
import static t3.common.lic.ui.Widgets.whenShellOpens;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import mongo.AdminBackend;
import mongo.MongoStandIn;
import t3.common.lic.ui.Widgets;
import t3.eldanex.gui.commands.DefaultCommandHandler;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionEntry;
import t3.utils.gui.VerticalLabel;
import t3.utils.connman.model.ServerHost;
import t3.utils.connman.store.ConnectionStore;
import t3.utils.operations.view.OperationsView;

/** The main window's panes (connections, operations), its Connect drop-down and its notification area. */
class MainWindowPanesTest {

    /**
     * Static and shared by every test; only the restart test with two tabs starts and binds a
     * server of its own as well.
     */
    private static MongoServer server;

    private AppContext app;

    @BeforeAll
    static void start() {
        server = MongoStandIn.start();
    }

    @AfterAll
    static void stop() {
        server.shutdownNow();
    }

    /** A window of its own settings folder: no saved or recent connections, no licence installed. */
    @BeforeEach
    void open(@TempDir Path settings) throws Exception {
        System.setProperty("t3.settings.folder", settings.toString());
        app = MainWindows.open();
        // Drains pending events so the window has finished opening and laying out before the test
        // starts.
        while (Display.getDefault().readAndDispatch()) { }
    }

    @AfterEach
    void close() {
        app.getShell().dispose();
    }

    @Test
    void theConnectArrowListsTheRecentConnectionsAndOpensTheChosenOne() throws Exception {
        // With a fresh settings folder, the drop-down holds only its placeholder item.
        assertEquals(List.of("No recent connections"), texts(arrowMenu()));

        ConnectionEntry entry = new ConnectionEntry();
        entry.setName("stand-in");
        // The entry points at the shared server's port, which then appears in the menu label.
        entry.setHosts(List.of(new ServerHost("127.0.0.1", server.getLocalAddress().getPort())));
        ConnectionStore.getInstance().save(entry);
        // connected once and closed again: it is the recent one
        app.getConnectionManager().disconnect(app.getConnectionManager().open(entry));
        Menu menu = arrowMenu();
        // The item reads the entry's name followed by its host and port in parentheses.
        assertEquals(List.of("stand-in (127.0.0.1:" + server.getLocalAddress().getPort() + ")"), texts(menu));
        // Selecting the item opens the chosen connection; the menu is disposed afterwards so it
        // does not stay around.
        menu.getItem(0).notifyListeners(SWT.Selection, new Event());
        menu.dispose();
        // The tree gains its single connection once the open has finished.
        assertTrue(spinUntil(() -> app.getView().getTree().getItemCount() == 1), "the chosen connection is in the tree");
    }

    @Test
    void afterARestartWithACollectionTabConnectAndARecentConnectionShowItsConnectionInTheTreeOnce(@TempDir Path links) throws Exception {
        ConnectionEntry entry = new ConnectionEntry();
        entry.setName("stand-in");
        entry.setHosts(List.of(new ServerHost("127.0.0.1", server.getLocalAddress().getPort())));
        ConnectionStore.getInstance().save(entry);
        // Opening the entry and inserting one document creates shop.orders, which the tab then
        // shows.
        app.getConnectionManager().open(entry).getDatabase("shop").getCollection("orders").insertOne(new Document("item", "pen"));
        app.openCollectionView(app.getConnectionManager().getConnection(entry.getId()), "shop", "orders");
        while (Display.getDefault().readAndDispatch()) { }
        // Leaving through Exit lets the next window restore the open collection tab.
        MainWindows.choose(app, "&File", "E&xit");
        String folder = System.getProperty("t3.settings.folder");
        // The symbolic link gives the same folder another path, so the new window reads the saved
        // state from disk.
        System.setProperty("t3.settings.folder", Files.createSymbolicLink(links.resolve("again"), Path.of(folder)).toString());
        try {
            app = MainWindows.open();
            // The restored tab reopens its connection itself, before any Connect is pressed.
            MainWindows.assertTabOpens(app, "orders");
            assertTrue(spinUntil(() -> app.getConnectionManager().getConnection(entry.getId()) != null), "the tab has opened its connection");
            // Connecting twice through the Connection Manager must leave one tree entry each time,
            // even though the restored tab already holds the connection.
            for (int time = 0; time < 2; time++) {
                // The handler selects the first saved entry, notifies the table as a user's click
                // would, and presses Connect.
                whenShellOpens("Connection Manager", manager -> {
                    Table entries = Widgets.find(manager, Table.class).get(0);
                    entries.setSelection(0);
                    entries.notifyListeners(SWT.Selection, new Event());
                    MainWindows.press(manager, "Connect");
                });
                // click also drains the event queue after the tool item has been activated.
                click(app.connectItem);
                assertTrue(spinUntil(() -> app.getView().getTree().getItemCount() > 0, 2000), "the connection is in the tree");
                assertEquals(1, app.getView().getTree().getItemCount());
            }
            // the recent connections drop-down shows the open one too, not a second
            Menu menu = arrowMenu();
            menu.getItem(0).notifyListeners(SWT.Selection, new Event());
            menu.dispose();
            // The condition never holds, so this just runs the event loop for half a second,
            // giving a second entry time to appear before the count.
            spinUntil(() -> false, 500);
            assertEquals(1, app.getView().getTree().getItemCount());
        } finally {
            System.setProperty("t3.settings.folder", folder);
        }
    }

    @Test
    void afterARestartWithTwoCollectionTabsOfOneConnectionTheTreePanesConnectShowsItOnce(@TempDir Path links) throws Exception {
        // A server of this test's own, whose port is reused after the restart, while the shared
        // server keeps running.
        MongoServer late = MongoStandIn.start();
        int port = late.getLocalAddress().getPort();
        ConnectionEntry entry = new ConnectionEntry();
        entry.setName("stand-in");
        entry.setHosts(List.of(new ServerHost("127.0.0.1", port)));
        ConnectionStore.getInstance().save(entry);
        Connection connection = app.getConnectionManager().open(entry);
        app.openCollectionView(connection, "shop", "orders");
        app.openCollectionView(connection, "shop", "items");
        while (Display.getDefault().readAndDispatch()) { }
        MainWindows.choose(app, "&File", "E&xit");
        // the server answers only once both restored tabs are opening their connection
        late.shutdownNow();
        // From here on, the steps follow the restart pattern of the test above.
        String folder = System.getProperty("t3.settings.folder");
        System.setProperty("t3.settings.folder", Files.createSymbolicLink(links.resolve("again"), Path.of(folder)).toString());
        try {
            app = MainWindows.open();
            MainWindows.assertTabOpens(app, "items");
            // Binding the freed port again lets the restored tabs, which started while nothing
            // answered there, complete their connections.
            late = new MongoServer(new AdminBackend());
            late.bind("127.0.0.1", port);
            // Waits up to 15 seconds until every restored tab has a connection, and only then
            // connects from the pane.
            assertTrue(spinUntil(() -> Arrays.stream(app.getTabFolder().getTabs()).allMatch(t -> t.getContent().getConnection() != null), 15_000));
            whenShellOpens("Connection Manager", manager -> {
                Table entries = Widgets.find(manager, Table.class).get(0);
                entries.setSelection(0);
                entries.notifyListeners(SWT.Selection, new Event());
                MainWindows.press(manager, "Connect");
            });
            // This time Connect is the button of the connections pane, not the tool item.
            MainWindows.click(app.getView().getControl(), "Connect");
            assertTrue(spinUntil(() -> app.getView().getTree().getItemCount() > 0, 2000), "the connection is in the tree");
            assertEquals(1, app.getView().getTree().getItemCount());
        } finally {
            System.setProperty("t3.settings.folder", folder);
            // The test's own server is stopped here, whatever the outcome.
            late.shutdownNow();
        }
    }

    @Test
    void theConnectionsPaneCollapsesToItsBarAndExpandsAgainAndTheNextRunKeepsThePanes(@TempDir Path links) throws Exception {
        // The expand item sits on the collapsed bar, so it exists but has no room while the pane
        // is open.
        ToolItem expand = item("Expands the connections pane");
        assertTrue(shows(app.getView().getTree()) && !shows(expand), "the pane starts expanded");
        click(item("Collapses the connections pane"));
        assertTrue(shows(expand) && !shows(app.getView().getTree()), "only the collapsed bar shows");
        click(expand);
        assertTrue(shows(app.getView().getTree()) && !shows(expand), "the pane is back");
        // Expanding restores a real width, more than a fifth of the shell's client area.
        assertTrue(app.getView().getControl().getSize().x > app.getShell().getClientArea().width / 5, "at its width");

        // A collapsed connections pane and a shown operations pane are the states the next run
        // must bring back.
        click(item("Collapses the connections pane"));
        click(item("Show all operations"));
        MainWindows.choose(app, "&File", "E&xit");
        // the next run: the same folder under another name has no states in memory
        String folder = System.getProperty("t3.settings.folder");
        System.setProperty("t3.settings.folder", Files.createSymbolicLink(links.resolve("again"), Path.of(folder)).toString());
        try {
            app = MainWindows.open();
            assertTrue(shows(item("Expands the connections pane")) && !shows(app.getView().getTree()), "collapsed");
            // a click on the collapsed bar's label expands the pane too
            Widgets.find(app.getShell(), VerticalLabel.class).get(0).notifyListeners(SWT.MouseUp, new Event());
            // The operations pane shows, as the previous run left it.
            assertTrue(shows(item("Minimizes the operations pane")), "the operations pane shows");
        } finally {
            System.setProperty("t3.settings.folder", folder);
        }
    }

    @Test
    void theOperationsPaneIsShownMinimizedAndPoppedOutIntoATabTillItCloses() {
        // Both items exist from the start; shows tells which one's toolbar has room.
        ToolItem show = item("Show all operations");
        ToolItem minimize = item("Minimizes the operations pane");
        // the window starts with the pane minimized to its bar
        assertTrue(shows(show) && !shows(minimize));
        click(show);
        assertTrue(shows(minimize) && !shows(show), "the pane shows");
        click(minimize);
        assertTrue(shows(show) && !shows(minimize), "only the bar shows");

        // A task titled Copy gives the operations view a row to show.
        app.getTaskExecutor().newTask().title("Copy").build();
        click(show);
        // The pop-out item is looked up on the pane's own toolbar, the one minimize sits on.
        click(item("Pop out into full tab", minimize.getParent()));
        MainWindows.assertTabOpens(app, "Operations");
        OperationsView tab = Widgets.find(app.getShell(), OperationsView.class).get(0);
        assertEquals("Copy", Widgets.find(tab, Tree.class).get(0).getItem(0).getText());
        assertTrue(shows(show) && !shows(minimize), "the tab shows the operations in place of the pane");
        // Closing all tabs closes the popped-out view, and the pane comes back once the events are
        // processed.
        app.getTabFolder().closeAll();
        assertTrue(spinUntil(() -> shows(minimize)), "closing the tab brings the pane back");
        // the window closes with the tab open
        click(item("Pop out into full tab", minimize.getParent()));
        // Closing the shell while the tab is popped out must still dispose the shell.
        app.getShell().close();
        assertTrue(app.getShell().isDisposed());
    }

    @Test
    void withNoLicenceTheTitleSaysUnlicensedAndTheNotificationAreaShowsNoNotice() {
        // The notification area is found as the first DefaultCommandHandler widget in the shell.
        DefaultCommandHandler area = Widgets.find(app.getShell(), DefaultCommandHandler.class).get(0);
        // Refreshed explicitly, so the check sees the area's state with no licence installed.
        app.updateNotificationArea();
        assertEquals(List.of(), Widgets.find(area, Label.class).stream().map(Label::getText).collect(Collectors.toList()));
        assertFalse(area.isVisible(), "the notification area takes no room");
        // the title speaks instead
        assertEquals("Acme Explorer Unlicensed for MongoDB", app.getShell().getText());
    }

    /** Presses the Connect item's arrow and gives the drop-down menu it shows. */
    private Menu arrowMenu() {
        // A display-wide Show filter collects menus, since the drop-down is created and shown by
        // the tool item's own handler.
        List<Menu> shown = new ArrayList<>();
        Listener listener = event -> {
            if (event.widget instanceof Menu) {
                shown.add((Menu) event.widget);
            }
        };
        Display.getDefault().addFilter(SWT.Show, listener);
        Event arrow = new Event();
        // In SWT, detail ARROW marks the Selection as a click on a drop-down tool item's arrow and
        // not on its body.
        arrow.detail = SWT.ARROW;
        app.connectItem.notifyListeners(SWT.Selection, arrow);
        assertTrue(spinUntil(() -> !shown.isEmpty()), "a menu shows");
        // The filter is removed after the wait so later menus are not collected.
        Display.getDefault().removeFilter(SWT.Show, listener);
        return shown.get(0);
    }

    private static List<String> texts(Menu menu) {
        return Arrays.stream(menu.getItems()).map(MenuItem::getText).collect(Collectors.toList());
    }

    private ToolItem item(String toolTip) {
        return item(toolTip, app.getShell());
    }

    private static ToolItem item(String toolTip, Control root) {
        // Searches every toolbar under root; a missing item fails with an error that names its
        // tooltip.
        return Widgets.find(root, ToolBar.class).stream().flatMap(bar -> Arrays.stream(bar.getItems()))
                .filter(i -> toolTip.equals(i.getToolTipText())).findFirst().orElseThrow(() -> new AssertionError("no " + toolTip));
    }

    /** Shown, and neither it nor a pane around it squeezed to nothing. */
    private static boolean shows(Control control) {
        // A control counts as hidden when it or any ancestor has zero width or height, since a
        // collapsed pane can leave a child with isVisible true but no room.
        for (Control c = control; c != null; c = c.getParent()) {
            if (c.getSize().x == 0 || c.getSize().y == 0) {
                return false;
            }
        }
        return control.isVisible();
    }

    private static boolean shows(ToolItem item) {
        // A tool item has no size of its own, so its toolbar decides.
        return shows(item.getParent());
    }

    private static void click(ToolItem item) {
        MainWindows.click(item);
        // Drains the event queue so the layout changes caused by the click are applied before the
        // next check.
        while (Display.getDefault().readAndDispatch()) { }
    }
}
