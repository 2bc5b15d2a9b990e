/*
 * Builds one window's menu bar, one cascading drop-down per menu, and keeps the items whose
 * enabled state the main window sets for the active view. Items run AppContext methods directly or
 * through listeners that are given this holder, while the tab, document and view-mode items act on
 * the tab area that has focus. setMainWindow and setTabFolder have to be called before create,
 * because the File and Tools menus read the flag only while they are built. Key shortcuts go
 * through the Actions registry, which runs the first enabled action whose accelerator matches the
 * pressed key.
 */
package app.eldanex.gui;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.listeners.DocumentViewListener;
import t3.utils.ConnectionTarget;
import t3.utils.actions.ActionId;
import t3.utils.connman.Connection;
import t3.utils.docsview.DocsView;
import t3.utils.docsview.DocsViewMode;
import t3.utils.swt.UiUtils;
import t3.utils.tasks.TaskState;
import t3.utils.ui.tabs.TabArea;
import t3.utils.ui.tabs.TabContainer;
import t3.utils.ui.tabs.TabItemBase;

/**
 * The menu bar of one window (the main window or a tab window) with its items, and the actions its
 * key shortcuts run. The main window enables the items for the active view (AppContext.updateToolbarState).
 */
class AppWindowHolder {

    /**
     * The shared application context that nearly every menu item and listener calls into.
     */
    final AppContext appWindow;

    /**
     * The owner of every drop-down menu made by menu(), so each drop-down belongs to this window.
     */
    final Shell shell;

    final Menu bar;

    private final Actions actions = new Actions();

    /**
     * Read only while the File and Tools menus are built, so changing it after create leaves the
     * menus as they are.
     */
    private boolean mainWindow;

    /**
     * When this is null, activeArea looks the area up from the shell instead of asking a tab
     * folder.
     */
    private TabArea tabFolder;

    /**
     * These stay null until the create method that makes them has run; they are kept as fields so
     * the main window can enable or disable them.
     */
    MenuItem saveItem, editItem, findItem, runItem, stopItem, copyItem, exportItem, importItem;
    MenuItem treeViewItem, tableViewItem, jsonViewItem, addDocumentItem, editDocumentItem, deleteDocumentItem, historyItem;
    MenuItem closeOtherTabsItem, closeAllTabsItem, closeTabItem, newTabItem, nextTabItem, previousTabItem;

    AppWindowHolder(AppContext appWindow, Shell shell, Menu bar) {
        this.appWindow = appWindow;
        // the main window hands over its menu bar and no shell: the bar's shell is the window's
        this.shell = shell != null ? shell : bar.getShell();
        this.bar = bar;
    }

    /** The holder of a tab window: the menus on the window's own menu bar. */
    AppWindowHolder(AppContext appWindow, Shell window) {
        // The chained constructor stores the new bar before it is installed on the window, so the
        // bar field is already set on the next line.
        this(appWindow, window, new Menu(window, SWT.BAR));
        window.setMenuBar(bar);
    }

    void setMainWindow(boolean mainWindow) {
        this.mainWindow = mainWindow;
    }

    void setTabFolder(TabArea tabFolder) {
        this.tabFolder = tabFolder;
    }

    Actions getActions() {
        return actions;
    }

    /** Builds all menus (a tab window's). */
    void create() {
        createFileMenu();
        createEditMenu();
        createDatabaseMenu();
        createCollectionMenu();
        createIndexMenu();
        createDocumentMenu();
        createToolsMenu();
        createHelpMenu();
    }

    boolean hasConnection() {
        // Counts any connection in the manager's list, whichever window opened it.
        return !appWindow.getConnectionManager().getConnections().isEmpty();
    }

    /** The documents view of the active tab, null when the active tab shows none. */
    DocsView getActiveDocsView() {
        TabArea area = activeArea();
        TabItemBase content = area == null ? null : area.getActiveContent();
        return content instanceof DocsView ? (DocsView) content : null;
    }

    /** Runs the document action of the active tab, as its own menu does; nothing when it shows no documents. */
    private void onDocuments(Consumer<DocumentViewListener> action) {
        // This runs only when the active content is a DocsView that also implements
        // DocumentViewListener, as CollectionTab does; any other content ignores the action.
        if (getActiveDocsView() instanceof DocumentViewListener) {
            action.accept((DocumentViewListener) getActiveDocsView());
        }
    }

    private Menu menu(String text) {
        // The header goes on the bar, while its drop-down is made on the shell and attached to the
        // header.
        MenuItem header = new MenuItem(bar, SWT.CASCADE);
        header.setText(text);
        Menu menu = new Menu(shell, SWT.DROP_DOWN);
        header.setMenu(menu);
        return menu;
    }

    private static MenuItem item(Menu menu, String text, SelectionListener listener) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        // A null listener gives a plain push item with no action.
        if (listener != null) {
            item.addSelectionListener(listener);
        }
        return item;
    }

    private static MenuItem item(Menu menu, String text, Runnable action) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        // This variant wraps the Runnable in an untyped Selection listener, so the event itself is
        // ignored.
        item.addListener(SWT.Selection, e -> action.run());
        return item;
    }

    void createFileMenu() {
        Menu menu = menu("&File");
        item(menu, "&New Connection...", new NewConnectionListener(this));
        item(menu, "&Open Connection...", new OpenConnectionListener(this));
        item(menu, "&Close Connection", new CloseConnectionListener(this));
        item(menu, "&Reconnect", new ReconnectListener(this));
        new MenuItem(menu, SWT.SEPARATOR);
        // This uses the context's own tabFolder field, not the tab folder set on this holder.
        saveItem = item(menu, "&Save Script As...", () -> appWindow.saveActiveScriptAs(appWindow.tabFolder));
        importItem = item(menu, "&Import...", new ImportDataListener(this));
        exportItem = item(menu, "&Export...", new ExportDataListener(this));
        new MenuItem(menu, SWT.SEPARATOR);
        newTabItem = item(menu, "New &Tab", () -> appWindow.openSelectedCollection());
        // The two flags read as (close the others, close the selected one): this item closes only
        // the selected tab, the next two close every other tab or all tabs.
        closeTabItem = item(menu, "Close Tab", () -> closeTabs(false, true));
        closeOtherTabsItem = item(menu, "Close Other Tabs", () -> closeTabs(true, false));
        closeAllTabsItem = item(menu, "Close All Tabs", () -> closeTabs(true, true));
        // The step wraps around at either end of the tab list; see selectTab.
        nextTabItem = item(menu, "Next Tab", () -> selectTab(1));
        previousTabItem = item(menu, "Previous Tab", () -> selectTab(-1));
        // The Preferences and Exit items are added only to the main window's File menu.
        if (mainWindow) {
            new MenuItem(menu, SWT.SEPARATOR);
            item(menu, "&Preferences...", new ShowPreferencesListener(this));
            item(menu, "E&xit", () -> shell.close());
        }
    }

    void createEditMenu() {
        Menu menu = menu("&Edit");
        editItem = item(menu, "&Edit Selected", new EditSelectionListener(this));
        copyItem = item(menu, "&Copy", () -> appWindow.copySelectedItems());
        findItem = item(menu, "&Find...", new ShowFilterListener(this));
        new MenuItem(menu, SWT.SEPARATOR);
        item(menu, "&Refresh", new RefreshListener(this));
        item(menu, "Re&load", new ReloadListener(this));
        item(menu, "&Lock", new LockWindowListener(this));
    }

    void createDatabaseMenu() {
        Menu menu = menu("&Database");
        MenuItem open = item(menu, "&Open IntelliShell", () -> appWindow.onNodeActivated(appWindow.tabFolder));
        MenuItem drop = item(menu, "Remove", () -> appWindow.removeSelectedItems());
        MenuItem paste = item(menu, "&Paste", () -> appWindow.pasteCopiedItems(false));
        MenuItem duplicate = item(menu, "Duplicate", () -> appWindow.copySingleItem());
        MenuItem rename = item(menu, "Rename...", () -> appWindow.renameSelected());
        MenuItem copyDatabase = item(menu, "Copy Database", () -> appWindow.copySelectedItems());
        MenuItem pasteDatabase = item(menu, "Paste Database", () -> appWindow.pasteCopiedItems(true));
        MenuItem dropDatabase = item(menu, "&Drop Database", () -> appWindow.deleteSelected());
        MenuItem cut = item(menu, "Cut", () -> appWindow.cutSelectedItems());
        MenuItem refresh = item(menu, "Refresh", new RefreshListener(this));
        MenuItem create = item(menu, "Add View", () -> appWindow.addView());
        MenuItem alter = item(menu, "Validator", () -> appWindow.openValidator());
        MenuItem view = item(menu, "Open SQL", new OpenSqlEditorListener(this));
        MenuItem separator = new MenuItem(menu, SWT.SEPARATOR);
        MenuItem export = item(menu, "Export...", new ExportSelectedListener(this));
        MenuItem importItem = item(menu, "Import...", new ImportSelectedListener(this));
        MenuItem properties = item(menu, "Properties", () -> appWindow.openDatabaseStats());
        item(menu, "Edit Connection...", () -> appWindow.editConnection());
        // These items are kept as locals and passed, with the separator, to DatabaseMenuListener,
        // which is notified when the menu is shown or hidden; Edit Connection is not among them.
        menu.addMenuListener(new DatabaseMenuListener(this, open, drop, paste, duplicate, rename, copyDatabase, pasteDatabase,
                dropDatabase, cut, refresh, create, alter, view, separator, export, importItem, properties));
    }

    void createCollectionMenu() {
        Menu menu = menu("&Collection");
        item(menu, "&Open Collection", () -> appWindow.openSelectedCollection());
        item(menu, "Aggregate", () -> appWindow.openSelectedEditor(appWindow.tabFolder));
        item(menu, "Schema", () -> appWindow.openSchemaExplorer());
        item(menu, "Statistics", () -> appWindow.openCollectionStats());
        item(menu, "Show Selected", new ShowSelectedListener(this));
        item(menu, "Value Search", () -> openValueSearch());
        item(menu, "Compare Data", new CompareDataListener(this));
        item(menu, "Compare Schemas", new CompareSchemasListener(this));
    }

    void createIndexMenu() {
        Menu menu = menu("&Index");
        MenuItem copyIndex = item(menu, "Copy Index", () -> appWindow.copySelectedItems());
        // on a collection its add-index tab, on a database the dialog that asks the collection
        MenuItem createIndex = item(menu, "Add Index...", () -> {
            // When openSelectedIndex returns null, the dialog route through createIndex runs
            // instead.
            if (appWindow.openSelectedIndex() == null) {
                appWindow.createIndex();
            }
        });
        MenuItem copyIndexMenu = item(menu, "Cop&y Index", () -> appWindow.copySelectedItems());
        MenuItem dropIndex = item(menu, "Drop Index", () -> appWindow.removeSelectedItems());
        // The index items are handed to IndexMenuListener in the same way as the database menu's
        // items.
        menu.addMenuListener(new IndexMenuListener(this, copyIndex, createIndex, copyIndexMenu, dropIndex));
    }

    void createDocumentMenu() {
        Menu menu = menu("D&ocument");
        runItem = item(menu, "&Go", new DocsViewGoListener(this));
        item(menu, "&Back", new DocsViewBackListener(this));
        item(menu, "&Forward", new DocsViewForwardListener(this));
        editDocumentItem = item(menu, "&Edit Document", new DocsViewEditListener(this));
        addDocumentItem = item(menu, "&Add Document", () -> onDocuments(DocumentViewListener::onInsertDocument));
        // When deleteGridFs returns true it has handled the delete, so the document delete is
        // skipped.
        deleteDocumentItem = item(menu, "&Delete", () -> {
            if (!appWindow.deleteGridFs()) { // a GridFS tab's files, else the documents of the tab in front
                onDocuments(DocumentViewListener::onDeleteDocuments);
            }
        });
        // the window's running operations are stopped as closing the window would abort them
        stopItem = item(menu, "Stop", () -> appWindow.getTaskExecutor().getTasks().stream()
                .filter(task -> task.getState() == TaskState.RUNNING && task.isAbortable() && task.isForeground())
                .forEach(appWindow.getTaskExecutor()::cancel));
        // Does nothing when the tab in front shows no documents view.
        historyItem = item(menu, "History", () -> {
            DocsView view = getActiveDocsView();
            if (view != null) {
                view.showHistory();
            }
        });
        new MenuItem(menu, SWT.SEPARATOR);
        // Tree View maps to DocsViewMode.DOCUMENT, Table View to GRID and JSON View to JSON.
        treeViewItem = item(menu, "Tree View", () -> setDocsViewMode(DocsViewMode.DOCUMENT));
        tableViewItem = item(menu, "Table View", () -> setDocsViewMode(DocsViewMode.GRID));
        jsonViewItem = item(menu, "JSON View", () -> setDocsViewMode(DocsViewMode.JSON));
    }

    private void setDocsViewMode(DocsViewMode mode) {
        // With no documents view in front the mode change is dropped and no error is raised.
        if (getActiveDocsView() != null) {
            getActiveDocsView().setMode(mode);
        }
    }

    void createToolsMenu() {
        Menu menu = menu("&Tools");
        item(menu, "&Users", new ShowUsersListener(this));
        item(menu, "&Roles", new ShowRolesListener(this));
        item(menu, "Privileges", new ShowPrivilegesListener(this));
        item(menu, "Sessions", new ShowSessionsListener(this));
        item(menu, "Current Operations", new ShowProcessesListener(this));
        item(menu, "Locks", new ShowLocksListener(this));
        item(menu, "Server Info", () -> appWindow.openServerInfo());
        item(menu, "Server Status Charts", () -> appWindow.openServerStatusCharts());
        item(menu, "All Stats", () -> appWindow.openAllStats());
        new MenuItem(menu, SWT.SEPARATOR);
        item(menu, "SQL Query", new OpenSqlEditorListener(this));
        item(menu, "Reschema", new OpenReschemaListener(this));
        item(menu, "Data Masking", new OpenDataMaskingListener(this));
        item(menu, "Tasks", () -> appWindow.openTasks());
        item(menu, "Show Main Window", new ShowAppWindowListener(this));
        // The tool bar exists only in the main window, so only that window offers the toggle.
        if (mainWindow) {
            item(menu, "Show/Hide Tool Bar", () -> appWindow.toggleToolBar());
        }
    }

    void createHelpMenu() {
        Menu menu = menu("&Help");
        item(menu, "&Help", new ShowHelpListener(this));
        item(menu, "Keyboard Shortcuts", new ShowShortcutsListener(this));
        item(menu, "&License...", new ShowLicenseListener(this));
        item(menu, "Check for Updates", new CheckForUpdatesListener(this));
    }

    /** Opens the value search on the connection, database or collection selected in the tree. */
    private void openValueSearch() {
        ConnectionTarget target = appWindow.getView().getSelectedTarget();
        // Nothing opens unless the selected target has a connection; its database and collection
        // are passed on as they are.
        if (target != null && target.connection != null) {
            appWindow.openSearchTab(appWindow.tabFolder, (Connection) target.connection, target.database, target.collection);
        }
    }

    /** The tab area of this window that has the focus, null before the window has one. */
    private TabArea activeArea() {
        // A tab window has no tab folder set, so its area is looked up from its own shell through
        // TabArea.of.
        return tabFolder != null ? tabFolder.getActiveArea() : TabArea.of(shell);
    }

    private void closeTabs(boolean others, boolean selected) {
        TabArea area = activeArea();
        TabContainer current = area == null ? null : area.getSelectedTab();
        if (current == null) {
            return;
        }
        for (TabContainer tab : area.getTabs()) {
            // For each tab this picks the flag that applies: the selected flag for the current tab
            // and the others flag for the rest, so (true, false) closes every tab except the
            // current one.
            if (tab == current ? selected : others) {
                tab.close();
            }
        }
    }

    private void selectTab(int step) {
        TabArea area = activeArea();
        // Returns early with no tab area or no tabs, which keeps floorMod from getting a zero
        // divisor.
        if (area == null || area.getItemCount() == 0) {
            return;
        }
        // floorMod wraps in both directions, so with 3 tabs, selection 0 and step -1 this gives
        // floorMod(-1, 3) = 2 (the last tab), and selection 2 with step 1 gives 0.
        int next = Math.floorMod(area.getSelectionIndex() + step, area.getItemCount());
        area.selectTab((TabContainer) area.getItem(next));
    }

    /** The window's actions by identifier: what each does, when it may run, and its key. */
    static final class Actions {

        /**
         * The insertion order is the registration order, so when two actions share an accelerator
         * the one registered first wins in handleKeyDown.
         */
        private final Map<ActionId, Action> byId = new LinkedHashMap<>();

        Action action(ActionId id) {
            // computeIfAbsent keeps a single Action per identifier, so repeated calls configure
            // the same object.
            return byId.computeIfAbsent(id, Action::new);
        }

        /** Runs the enabled action whose shortcut is the key; answers whether one ran. */
        boolean handleKeyDown(int keyCode, int stateMask) {
            // Both sides are reduced to the modifier bits plus the key in upper case; for example
            // Ctrl with keyCode 's' (115) becomes SWT.CTRL | 'S' (83), so case never decides a
            // match.
            int pressed = (stateMask & SWT.MODIFIER_MASK) | Character.toUpperCase(keyCode);
            for (Action action : byId.values()) {
                int accelerator = action.id.getAccelerator();
                // The accelerator is split in the same way: its modifier bits are kept and the key
                // code is upper-cased, so SWT.CTRL | 's' matches SWT.CTRL | 'S'.
                int key = (accelerator & SWT.MODIFIER_MASK) | Character.toUpperCase(accelerator & ~SWT.MODIFIER_MASK);
                // Actions with no accelerator (0) are skipped, and a disabled action does not stop
                // the search, so a later enabled action with the same key can still run.
                if (accelerator != 0 && key == pressed && action.isEnabled()) {
                    action.execute.run();
                    return true;
                }
            }
            return false;
        }

        /** Traversal keys (such as Ctrl+Tab) that are an action's shortcut run it the same way. */
        boolean handleTraverse(int keyCode, int stateMask) {
            // Traversal keys take exactly the key-down path, so they respect the same matching,
            // enabled check and first-match order.
            return handleKeyDown(keyCode, stateMask);
        }
    }

    /** One action of a window. */
    static final class Action {

        private final ActionId id;

        /**
         * By default an action is enabled and does nothing until onExecute sets its body.
         */
        private Predicate<Void> enabled = v -> true;

        private Runnable execute = () -> {
        };

        private Action(ActionId id) {
            this.id = id;
        }

        /**
         * Both setters return this, so a call chain such as
         * action(id).enabledWhen(...).onExecute(...) configures one action.
         */
        Action enabledWhen(Predicate<Void> condition) {
            enabled = condition;
            return this;
        }

        Action onExecute(Runnable action) {
            execute = action;
            return this;
        }

        boolean isEnabled() {
            // The predicate takes no real input, so it is always tested with null.
            return enabled.test(null);
        }
    }
}
