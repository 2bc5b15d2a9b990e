package app.eldanex.gui;

import com.google.common.base.Strings;
import java.util.List;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.currentop.CurrentOperationsTab;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingTab;
import t3.eldanex.gui.index.IndexTab;
import t3.eldanex.gui.stats.AllStatsTab;
import t3.eldanex.gui.stats.CollectionStatsTab;
import t3.eldanex.gui.stats.DatabaseStatsTab;
import t3.eldanex.gui.stats.IndexPropertiesTab;
import t3.eldanex.gui.stats.ServerInfoTab;
import t3.eldanex.gui.stats.ServerStatusChartsPanel;
import t3.eldanex.gui.stats.ServerStatusTab;
import t3.eldanex.gui.stats.StatsTab;
import t3.eldanex.gui.users.RoleManagementTab;
import t3.eldanex.gui.users.UserManagementTab;
import t3.eldanex.gui.validation.ValidatorDialog;
import t3.eldanex.mongodb.app.AppService;
import t3.tasks.ui.TasksTab;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.analytics.UsageLogger;
import t3.utils.app.MainWindowContext;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.ConnectionException;
import t3.utils.connman.ViewDefinition;
import t3.utils.connman.cluster.ShardServer;
import t3.utils.connman.resolve.ReadPreferenceResolver;
import t3.utils.connman.version.ServerVersion;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.ServerVersionDialog;
import t3.utils.operations.view.OperationsView;
import t3.utils.schema.loading.FieldLoader;
import t3.utils.settings.AppSettings;
import t3.utils.swt.UiUtils;
import t3.utils.swt.tabs.AppTabFolder;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.CollectionPane;
import t3.utils.swt.tabs.MainTabArea;
import t3.utils.swt.tabs.TabArea;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.IndexNode;
import t3.utils.tree.TreeNode;
import t3.utils.tree.UserRoleNode;
import t3.utils.tree.UsersNode;
import t3.utils.tree.folders.CollectionsFolder;
import t3.utils.tree.folders.RolesFolder;
import t3.utils.tree.folders.UsersFolder;

public final class AppContext implements MainWindowContext {

    final Shell                    shell;
    AppService                     appService;
    MainTabArea                    tabFolder;
    private WindowState            navigator   = null;
    private Composite              collapsedBar;

    /**
     * The collection in the active tab takes priority over the tree selection. The navigator is
     * used only when the active tab has no pane, or the pane lacks a connection or a valid name.
     */
    void openSelectedCollection() {
        CollectionPane collPane = aggregationFor(this.tabFolder);
        Connection connection = null;
        String dbName = null;
        String collName = null;
        if (collPane != null) {
            connection = collPane.getConnection();
            dbName = collPane.getDatabaseName();
            collName = collPane.getCollectionName();
        }
        if (connection == null || this.isInvalidName(dbName) || this.isInvalidName(collName)) {
            this.navigator.openSelectedCollection();
        } else {
            // Views are checked first because a view name also passes the name checks. Without
            // this check it would open as a plain collection tab.
            ViewDefinition view = connection.findView(dbName, collName);
            if (null != view) {
                this.openView(connection, dbName, view);
            } else {
                this.openCollectionView(connection, dbName, collName);
            }

        }
    }

    CollectionTab openCollectionView(final Connection connection, final String dbName, final String collName) {
        UsageLogger.INSTANCE.logOpenedCollectionView();
        // Bring an already open tab to the front instead of opening a second one
        if (!AppSettings.getInstance().isAlwaysOpenNewTab()) {
            final Pair<AppTabItem, CollectionTab> p = this.findEditorByConnection(CollectionTab.class, connection, dbName, collName);
            if (p != null) {
                p.getFirst().getParentFolder().setSelection(p.getFirst());
                UiUtils.bringToFront(p.getSecond().getShell());
                return p.getSecond();
            }
        }

        final CollectionTab view = this.openDocumentScreen(dbName, collName, connection);
        // The connection's own read mode wins. The global setting applies only when there is no
        // connection.
        int readMode = 0;
        if (connection != null) {
            readMode = connection.getConnectionEntry().getReadMode();
        } else {
            readMode = AppSettings.getInstance().getReadMode();

        }
        view.load(readMode, 0, false);
        return view;
    }

    ViewTab openView(final Connection connection, final String dbName, final ViewDefinition view) {
        return this.openViewInFolder(this.tabFolder, connection, dbName, view);
    }

    ViewTab openViewInFolder(final TabArea folder, final Connection connection, final String dbName, final ViewDefinition view) {
        UsageLogger.INSTANCE.logOpenedViewView();
        // Bring an already open tab to the front instead of opening a second one
        if (!AppSettings.getInstance().isAlwaysOpenNewTab()) {
            final Pair<AppTabItem, ViewTab> p = this.findEditorByConnection(ViewTab.class, connection, dbName, view.name);
            if (p != null) {
                p.getFirst().getParentFolder().setSelection(p.getFirst());
                UiUtils.bringToFront(p.getSecond().getShell());
                // A reused view tab is refreshed, because the view's results may have changed. A
                // reused collection tab is only brought to the front.
                p.getSecond().refresh();
                return p.getSecond();
            }
        }

        final ViewTab viewTab = this.openMapReduceView(folder, dbName, view, connection);

        int readMode = 0;
        if (connection != null) {
            readMode = connection.getConnectionEntry().getReadMode();
        } else {
            readMode = AppSettings.getInstance().getReadMode();

        }
        viewTab.load(readMode, 0, false);

        return viewTab;
    }

    /**
     * This always opens a new tab, whatever the "always open new tab" setting says. It then runs a
     * single query for the referenced id.
     */
    public CollectionTab openReferenceView(final Connection connection, final Object dbrefId, final String dbName, final String collName) {
        UsageLogger.INSTANCE.logOpenedReferenceView();
        final CollectionTab view = this.openDocumentScreen(dbName, collName, connection);
        // The id goes through the environment's formatter so it becomes valid query text. For
        // example, if the formatter renders the id as 42, the query is { _id: 42 }.
        view.setQuery("{ _id: " + this.appService.getEnvironment().getFormatter().format(dbrefId).text + " }");
        view.runQuery(1, 0);
        return view;
    }

    IndexTab openIndexTab(final Object selected) {
        final String indexName;
        t3.utils.tree.CollectionNode collNode;
        boolean newIndex;
        // A CollectionNode means "add an index" and an IndexNode means "edit that index". Any
        // other selection opens nothing and returns null.
        if (selected instanceof t3.utils.tree.CollectionNode) {
            newIndex = true;
            indexName = "";
            collNode = (t3.utils.tree.CollectionNode) selected;
        } else if (selected instanceof t3.utils.tree.IndexNode) {
            final t3.utils.tree.IndexNode indexNode = (t3.utils.tree.IndexNode) selected;
            newIndex = false;
            indexName = indexNode.getName();
            collNode = indexNode.getCollection();
        } else {
            return null;
        }

        // Unavailable collections are rejected before the version prompt, so the user is never
        // asked about a collection that cannot be opened.
        if (collNode.isUnavailable()) {
            return null;
        }

        final String dbName = collNode.getDatabaseName();
        final String collName = collNode.getName();
        final Connection connection = collNode.getConnection();

        // The version dialog is shown only while the server version is unknown. Cancelling it
        // aborts the whole action.
        if (!connection.isServerVersionKnown()) {
            if (!this.promptServerVersion(this.getShell(), connection, "Index Management")) {
                return null;
            }
        }

        UsageLogger.INSTANCE.logOpenedIndexTab();
        // Open new tab to add or edit an index

        final AppTabFolder container = this.tabFolder.getActiveTabFolder();
        final AppTabItem tab = this.tabFolder.createTab(container);
        tab.setShowClose(true);
        if (newIndex) {
            tab.setText("Add Index");
        } else {
            tab.setText(indexName);
        }

        // A new index passes null as its name, even though indexName is the empty string here.
        final IndexTab indexAdd = IndexTab.create(container, this, newIndex, connection, dbName, collName, newIndex ? null : indexName, tab);
        indexAdd.initialize();

        if (!newIndex) {
            // The index definition arrives asynchronously. The tab is already shown and is filled
            // in when the result comes back, so IndexTab has to cope with having no index until
            // then.
            this.appService.loadIndex(connection, collNode.getDatabaseName(), collNode.getName(), indexName, result -> {
                indexAdd.setIndex(result);
                return null;
            });
        }


        int readMode = 0;
        if (connection != null) {
            readMode = connection.getConnectionEntry().getReadMode();
        } else {
            readMode = AppSettings.getInstance().getReadMode();

        }
        final FieldLoader viewer = new FieldLoader();
        viewer.load(connection, collNode.getDatabaseName(), collNode.getName(), readMode, indexAdd);


        tab.setControl(indexAdd);
        this.tabFolder.showTab(tab);
        return indexAdd;
    }

    public boolean openDataMasking(Connection connection, List result) {

        // Returns false without opening anything when the licence does not cover data masking, so
        // callers can tell that no tab was opened.
        if (!LicenseChecker.checkFeature(this.shell, LicenseFeature.DATA_MASKING)){
            return false;
        }

        UsageLogger.INSTANCE.logDataMaskingOpened();
        final AppTabFolder container = tabFolder.getActiveTabFolder();
        // Unlike the other tabs, this one is created through the container's own tab area rather
        // than through tabFolder.
        final TabArea tabFolderContainer = container.getTabArea();
        final AppTabItem tab = tabFolderContainer.createTab(container);
        tab.setShowClose(true);
        tab.setText("Data Masking");

        final DataMaskingTab dataMaskingTab = DataMaskingTab.create(container, tab, connection, result);
        tab.setControl(dataMaskingTab);
        tabFolder.showTab(tab);
        this.onShellStarted(this.getShell());
        return true;
    }

    IndexTab openSelectedIndex() {
        final TreeItem[] selection = this.navigator.getSelection();
        if (selection == null || selection.length == 0) {
            return null;
        }
        return this.openIndexTab(selection[0].getData());
    }

    void openValidator() {
        final TreeItem[] selection = this.navigator.getSelection();
        if (selection == null || selection.length == 0) {
            return;
        }
        final Object sel = selection[0].getData();
        if (sel instanceof t3.utils.tree.CollectionNode) {
            final t3.utils.tree.CollectionNode coll = (t3.utils.tree.CollectionNode) sel;
            if (coll.isUnavailable()) {
                return;
            }
            final String dbName = coll.getDatabaseName();
            final String collName = coll.getName();
            final Connection connection = coll.getConnection();

            if (!connection.isServerVersionKnown()) {
                if (!this.promptServerVersion(this.getShell(), connection, "Validator")) {
                    return;
                }
            }
            final Shell shell = this.getShell();
            // The validator is read asynchronously, so this callback can run after the window has
            // closed. The shell is captured once above for that reason and checked before any
            // dialog is opened.
            this.appService.loadValidator(connection, dbName, collName, result -> {
                if (shell.isDisposed()) {
                    return null;
                }
                if (result.error != null) {
                    MessageDialogs.showError(shell, "Validator", "Could not read validation information", result.error);
                    return null;
                }
                final ValidatorDialog dialog = new ValidatorDialog(shell, connection, dbName);
                dialog.setCollectionName(collName);
                dialog.setValidation(result);
                // A return value other than zero means the dialog was cancelled, so nothing is
                // saved. Only a failed save is reported; a successful one is silent.
                if (dialog.open() != 0) {
                    return null;
                }
                this.appService.saveValidator(connection, dbName, collName, dialog.getValidation(), error -> {
                    if (error != null) {
                        MessageDialogs.showError(shell, "Validator", "Could not add validator", error);
                    }
                });
                return null;
            });
        }
    }

    /**
     * Returns false without showing a dialog if the shell is already disposed. On OK the chosen
     * version is stored on the connection, so later checks for the same connection see it.
     */
    private boolean promptServerVersion(final Shell shell, final Connection connection, final String dialogName) {
        if (UiUtils.isDisposed(shell)) {
            return false;
        }

        final ServerVersionDialog dialog = new ServerVersionDialog(shell, dialogName);
        if (dialog.open() != 0) {
            return false;
        }
        connection.setServerVersion(dialog.getServerVersion());
        Logger.debug("Server version set to: " + connection.getServerVersion());
        return true;
    }

    void openOperations() {
        final AppTabFolder container = this.tabFolder.getActiveTabFolder();
        // The tab is selected before its content is laid out, so the layout runs on the visible
        // tab.
        final AppTabItem tab = this.tabFolder.addTab(container, false);
        tab.setShowClose(true);
        tab.setText("Operations");

        // The view is given the current tree weights and the collapsed bar's visibility so that
        // its layout matches the main window.
        final OperationsView control = OperationsView.create(container, this, this.getTreeWeights(), this.collapsedBar.isVisible());
        tab.setControl(control);
        container.setSelection(tab);
        tab.getContent().layout();

        this.onShellDeactivated(this.getShell());
        this.updateToolbar();
    }

    UserManagementTab openUsers(final Connection connection, final String dbName, final String selectedUser) {
        UsageLogger.INSTANCE.logOpenedUsersTab();
        if (connection == null) {
            return null;
        }

        if (!connection.isServerVersionKnown()) {
            if (!this.promptServerVersion(this.getShell(), connection, "User Management")) {
                return null;
            }
        }
        // The server version must be known before this check, which is why the prompt above comes
        // first. Servers older than 3.0.0 get an information dialog and no tab.
        if (!connection.isAtLeast(ServerVersion.of(3, 0, 0))) {
            
            MessageDialog.openInformation(this.getShell(), "User Management",
                    "We are very sorry!\n\n" + LicenseChecker.getName() + " currently supports user management for MongoDB 3.0 and later.");
            return null;
        }

        final AppTabFolder container = this.tabFolder.getActiveTabFolder();
        final AppTabItem tab = this.tabFolder.createTab(container);
        tab.setShowClose(true);
        tab.setText("Users: " + dbName);

        this.appService.getRoleCache();
        final UserManagementTab userMgmt = UserManagementTab.create(container, this, connection, dbName, selectedUser);

        tab.setControl(userMgmt);
        this.tabFolder.showTab(tab);
        userMgmt.refresh();
        return userMgmt;
    }

    UserManagementTab openUsersTab() {
        // Opens users tab starting with selected database
        Connection connection = null;
        String dbName = null;
        String selectedUser = null;
        final CollectionPane openCollPane = aggregationFor(this.tabFolder);
        if (openCollPane != null) {
            connection = openCollPane.getConnection();
            dbName = openCollPane.getDatabaseName();
        }
        // Falls back to the tree selection when the active tab gives no usable database. Only the
        // first selected item decides the database.
        if (connection == null || this.isInvalidName(dbName)) {
            final TreeItem[] selection = this.navigator.getSelection();
            if (selection == null || selection.length == 0) {
                MessageDialogs.showWarning(this.navigator.getTree().getShell(), "Users Tab",
                        "Please select a database in the connection tree in the left-hand pane.");
                this.navigator.getTree().setFocus();
                return null;
            }
            final Object sel = selection[0].getData();
            if (sel instanceof t3.utils.tree.DatabaseNode) {
                connection = ((t3.utils.tree.DatabaseNode) sel).getConnection();
                // nullToEmpty keeps dbName non-null, so the tab title reads "Users: " rather than
                // "Users: null".
                dbName = Strings.nullToEmpty(((t3.utils.tree.DatabaseNode) sel).getName());
            } else if (sel instanceof UsersFolder) {
                connection = ((UsersFolder) sel).getConnection();
                dbName = Strings.nullToEmpty(((UsersFolder) sel).getDatabaseName());
            } else if (sel instanceof UsersNode) {
                connection = ((UsersNode) sel).getConnection();
                dbName = Strings.nullToEmpty(((UsersNode) sel).getDatabaseName());
                // A user is preselected only when exactly one item is selected. With several
                // selected items the tab opens without a preselection.
                if (selection.length == 1) {
                    selectedUser = ((UsersNode) sel).getName();
                }
            } else {
                MessageDialogs.showWarning(this.navigator.getTree().getShell(), "Users Tab",
                        "Please select a database or a user in the connection tree in the left-hand pane.");
                this.navigator.getTree().setFocus();
                return null;
            }
        }
        return this.openUsers(connection, dbName, selectedUser);
    }

    RoleManagementTab openRoles(final Connection connection, final String dbName, final String selectedRole) {
        UsageLogger.INSTANCE.logOpenedRolesTab();
        if (connection == null) {
            return null;
        }
        
        if (!connection.isServerVersionKnown()) {
            if (!this.promptServerVersion(this.getShell(), connection, "Roles Management")) {
                return null;
            }
        }
        if (!connection.isAtLeast(ServerVersion.of(3, 0, 0))) {
            MessageDialog.openInformation(this.getShell(), "Roles Management",
                    "We are very sorry!\n\n" + LicenseChecker.getName() + " currently supports roles management for MongoDB 3.0 and later.");
            return null;
        }

        final AppTabFolder container = this.tabFolder.getActiveTabFolder();
        final AppTabItem tab = this.tabFolder.createTab(container);
        tab.setShowClose(true);
        tab.setText("Roles: " + dbName);

        final RoleManagementTab roleMgmt = RoleManagementTab.create(container, this, connection, this.appService.getRoleCache(), dbName, selectedRole);

        tab.setControl(roleMgmt);
        this.tabFolder.showTab(tab);
        roleMgmt.refresh();
        return roleMgmt;

    }

    RoleManagementTab openRolesTab() {
        // Opens roles tab starting with selected database
        Connection connection = null;
        String dbName = null;
        String selectedRole = null;
        final CollectionPane openCollPane = aggregationFor(this.tabFolder);
        if (openCollPane != null) {
            connection = openCollPane.getConnection();
            dbName = openCollPane.getDatabaseName();
        }

        if (connection == null || this.isInvalidName(dbName)) {
            final TreeItem[] selection = this.navigator.getSelection();
            if (selection == null || selection.length == 0) {
                MessageDialogs.showWarning(this.navigator.getTree().getShell(), "Roles Tab",
                        "Please select a database in the connection tree in the left-hand pane.");
                this.navigator.getTree().setFocus();
                return null;
            }
            final Object sel = selection[0].getData();
            if (sel instanceof t3.utils.tree.DatabaseNode) {
                connection = ((t3.utils.tree.DatabaseNode) sel).getConnection();
                dbName = Strings.nullToEmpty(((t3.utils.tree.DatabaseNode) sel).getName());
            } else if (sel instanceof RolesFolder) {
                connection = ((RolesFolder) sel).getConnection();
                dbName = Strings.nullToEmpty(((RolesFolder) sel).getDatabaseName());
            } else if (sel instanceof UserRoleNode) {
                connection = ((UserRoleNode) sel).getConnection();
                dbName = Strings.nullToEmpty(((UserRoleNode) sel).getDatabaseName());
                if (selection.length == 1) {
                    selectedRole = ((UserRoleNode) sel).getName();
                }
            } else {
                MessageDialogs.showWarning(this.navigator.getTree().getShell(), "Roles Tab",
                        "Please select a database in the connection tree in the left-hand pane.");
                this.navigator.getTree().setFocus();
                return null;
            }

            // This check runs only on the tree-selection path. A database taken from the active
            // collection tab is passed on without it.
            if (DatabaseNode.isExternal(dbName)) {
                MessageDialogs.showWarning(this.navigator.getTree().getShell(), "Roles Tab", "This operation is not available on $external.");
                this.navigator.getTree().setFocus();
                return null;
            }
        }

        return this.openRoles(connection, dbName, selectedRole);
    }

    /**
     * Tasks has at most one tab opened from here: an existing one is reused whatever the "always
     * open new tab" setting says.
     */
    public TasksTab openTasks() {
        final Pair<AppTabItem, TasksTab> t = this.findEditorByClass(TasksTab.class);
        if (t != null) {
            t.getFirst().getParentFolder().setSelection(t.getFirst());
            UiUtils.bringToFront(t.getSecond().getShell());
            return t.getSecond();
        }

        final AppTabFolder container = this.tabFolder.getActiveTabFolder();
        final AppTabItem tab = this.tabFolder.addTab(container, false);
        tab.setShowClose(true);
        tab.setText("Tasks");

        final TasksTab ts = TasksTab.create(container);
        tab.setControl(ts);
        this.tabFolder.showTab(tab);
        return ts;
    }

    /**
     * Opens nothing unless a single collection node is first in the selection. For database "shop"
     * and collection "orders" the tab title is "Stats: shop.orders".
     */
    StatsTab openDatabaseStats() {
        // Opens stats tab for selected collection
        final TreeItem[] selection = this.navigator.getSelection();
        if (selection == null || selection.length == 0) {
            return null;
        }

        final Object sel = selection[0].getData();
        if (sel instanceof t3.utils.tree.CollectionNode) {
            final t3.utils.tree.CollectionNode collNode = (t3.utils.tree.CollectionNode) sel;
            if (collNode.isUnavailable()) {
                return null;
            }
            final DatabaseNode dbNode = collNode.getDatabase();
            final Connection connection = collNode.getConnection();
            final AppTabFolder container = this.tabFolder.getActiveTabFolder();
            final StatsTab collectionStats = CollectionStatsTab.create(container, this, connection);
            this.openTabWithControl("Stats: " + dbNode.getName() + "." + collNode.getName(), collectionStats);

            collectionStats.setDatabaseName(dbNode.getName());
            collectionStats.setCollectionName(collNode.getName());
            collectionStats.refresh();

            return collectionStats;
        }
        return null;
    }

    /**
     * A database node, a collections folder or a collection node all resolve to their database.
     * The tab shows database-level stats, titled for example "Stats: shop".
     */
    StatsTab openCollectionStats() {
        // Opens stats tab for selected db
        final TreeItem[] selection = this.navigator.getSelection();
        if (selection == null || selection.length == 0) {
            return null;
        }

        final DatabaseNode dbNode;
        final Object sel = selection[0].getData();
        if (sel instanceof t3.utils.tree.DatabaseNode) {
            dbNode = (t3.utils.tree.DatabaseNode) sel;
        } else if (sel instanceof CollectionsFolder) {
            dbNode = ((CollectionsFolder) sel).getDatabase();
        } else if (sel instanceof t3.utils.tree.CollectionNode) {
            dbNode = ((t3.utils.tree.CollectionNode) sel).getDatabase();
        } else {
            return null;
        }

        if (dbNode.isUnavailable()) {
            return null;
        }
        final Connection connection = dbNode.getConnectionNode().getConnection();

        final AppTabFolder container = this.tabFolder.getActiveTabFolder();
        final StatsTab collectionStats = DatabaseStatsTab.create(container, this, connection);
        this.openTabWithControl("Stats: " + dbNode.getName(), collectionStats);

        collectionStats.setDatabaseName(dbNode.getName());
        collectionStats.refresh();

        return collectionStats;
    }

    /**
     * Only a database node is accepted here; folders and collections return null.
     */
    StatsTab openAllStats() {
        // Opens stats tab for selected db
        final TreeItem[] selection = this.navigator.getSelection();
        if (selection == null || selection.length == 0) {
            return null;
        }

        final Object sel = selection[0].getData();
        if (!(sel instanceof t3.utils.tree.DatabaseNode)) {
            return null;
        }
        final DatabaseNode dbNode = (DatabaseNode) sel;
        if (dbNode.isUnavailable()) {
            return null;
        }

        final Connection connection = dbNode.getConnectionNode().getConnection();
        final AppTabFolder container = this.tabFolder.getActiveTabFolder();
        final StatsTab allStats = AllStatsTab.create(container, this, connection);
        this.openTabWithControl("All Stats: " + dbNode.getName(), allStats);

        allStats.setDatabaseName(dbNode.getName());
        allStats.refresh();
        return allStats;
    }

    CurrentOperationsTab openCurrentOperations(final TabArea folder, final Connection connection, final String dbName, final String collectionName) {
        final AppTabFolder container = folder.getActiveTabFolder();
        // Returns null without creating a tab when the folder has no active tab folder.
        if (container == null) {
            return null;
        }

        // The control is created before its tab item, unlike the other tabs in this class.
        final CurrentOperationsTab curOps = CurrentOperationsTab.create(container, this, connection, dbName, collectionName);
        final AppTabItem tab = folder.createTab(container);
        tab.setShowClose(true);
        tab.setText("Current Operations");
        tab.setControl(curOps);
        folder.showTab(tab);
        curOps.refresh();

        return curOps;
    }

    StatsTab openServerInfo() {
        return openServerInfoFor(null);
    }

    /**
     * A null target means the selected connection is used as is. The connection and the target
     * both go to the dispose listener, which takes over any cleanup when the tab closes.
     */
    StatsTab openServerInfoFor(final ShardServer target) {
        final Connection connection = this.resolveConnection(target);
        final ServerInfoTab serverInfo = ServerInfoTab.create(this.tabFolder.getActiveTabFolder(), this, connection);
        this.openTabWithControl("Server Info", serverInfo);
        // Server-level statistics are read through the "admin" database.
        serverInfo.setDatabaseName("admin");
        serverInfo.refresh();
        serverInfo.addDisposeListener(new ServerInfoDisposeListener(this, connection, target));
        return serverInfo;
    }

    Composite openServerStatusCharts() {
        return openServerStatusChartsFor(null);
    }

    Composite openServerStatusChartsFor(final ShardServer target) {
        final Connection connection = this.resolveConnection(target);
        final ServerStatusChartsPanel control = ServerStatusChartsPanel.create(this.tabFolder.getActiveTabFolder(), connection);
        this.openTabWithControl("Server Status Charts", control);
        control.addDisposeListener(new ServerStatusChartsDisposeListener(this, connection, target));
        return control;
    }

    StatsTab openServerStatus() {
        return openServerStatusFor(null);
    }

    StatsTab openServerStatusFor(final ShardServer target) {
        final Connection connection = this.resolveConnection(target);
        final ServerStatusTab serverStatus = ServerStatusTab.create(this.tabFolder.getActiveTabFolder(), this, connection);
        this.openTabWithControl("Server Status", serverStatus);
        serverStatus.setDatabaseName("admin");
        serverStatus.refresh();
        serverStatus.addDisposeListener(new ServerStatusDisposeListener(this, connection, target));
        return serverStatus;
    }

    /**
     * Returns null when nothing is selected or the first selected item is not a TreeNode. The
     * server tabs below are then created with a null connection. With a target, a failed direct
     * connection falls back to the selected connection instead of failing.
     */
    private Connection resolveConnection(final ShardServer target) {
        final TreeItem[] selection = this.navigator.getSelection();
        if (selection == null || selection.length == 0) {
            return null;
        }

        final Object sel = selection[0].getData();
        if (sel instanceof TreeNode) {
            final Connection connection = ((TreeNode) sel).getConnection();
            if (target != null) {
                // Connect directly to the given shard server instead of the selected connection
                final ConnectionEntry curConnEntry = connection.getConnectionEntry();
                Logger.info("Showing server status for single shard server: " + connection.getDisplayName());
                // The shard's host and port are written into the entry of the selected connection
                // before connecting, so the new connection reaches that one server rather than the
                // whole cluster.
                curConnEntry.setServer(target.getHost(), target.getPort());

                try {
                    return ReadPreferenceResolver.getInstance().connect(curConnEntry);
                } catch (final ConnectionException e) {
                    // The error is logged and not shown to the user. The caller still gets a tab,
                    // but it shows the selected connection's status.
                    Logger.error("Error during establishing connection to dedicated server. Showing default status charts.\n" + e);
                }
            }
            return connection;
        }
        return null;
    }

    /**
     * Returns null for anything but an IndexNode. The tab is refreshed before it is initialized.
     */
    StatsTab openIndexProperties(final Object selected) {
        IndexPropertiesTab tab = null;
        if (selected instanceof t3.utils.tree.IndexNode) {
            final t3.utils.tree.IndexNode indexNode = (t3.utils.tree.IndexNode) selected;
            final t3.utils.tree.CollectionNode collNode = indexNode.getCollection();

            tab = this.openNamedTab("Index Properties: " + indexNode.getName(), collNode.getConnection(), indexNode.getDatabaseName(), indexNode.getCollectionName(),
                    indexNode.getName());

            tab.setDatabaseName(collNode.getDatabaseName());
            tab.setCollectionName(collNode.getName());
            tab.refresh();
            tab.initialize();
        }
        return tab;
    }

    StatsTab openSelectedIndexProperties() {
        final TreeItem[] selection = this.navigator.getSelection();
        if (selection == null || selection.length == 0) {
            return null;
        }
        return this.openIndexProperties(selection[0].getData());
    }

}
