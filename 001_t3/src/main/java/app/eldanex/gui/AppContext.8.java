package app.eldanex.gui;

import com.google.common.base.Strings;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;
import org.bson.Document;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.commands.CommandHandler;
import t3.eldanex.gui.compare.view.CompareTab;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingTab;
import t3.eldanex.gui.diagnostics.DiagnosticsTab;
import t3.eldanex.gui.editor.EditorPanel;
import t3.eldanex.gui.favorites.FavoritesTab;
import t3.eldanex.gui.fromsql.MigrationFromSqlTab;
import t3.eldanex.gui.mapreduce.MapReduceTab;
import t3.eldanex.gui.operations.OperationsTab;
import t3.eldanex.gui.reschema.ReschemaSource;
import t3.eldanex.gui.reschema.ReschemaTab;
import t3.eldanex.gui.reschema.ReschemaValidator;
import t3.eldanex.gui.reschema.units.ReschemaOptions;
import t3.eldanex.gui.roles.RolesTab;
import t3.eldanex.gui.search.ValueSearchTab;
import t3.eldanex.gui.server.NodeTab;
import t3.eldanex.gui.server.ServerStatusTab;
import t3.eldanex.gui.tables.TablesTab;
import t3.eldanex.gui.migrationsql.MigrationToSqlTab;
import t3.eldanex.gui.users.UsersTab;
import t3.eldanex.gui.visual.VisualQueryTab;
import t3.eldanex.gui.visual.VisualResultTab;
import t3.eldanex.gui.welcome.WelcomeTab;
import t3.eldanex.mongodb.app.MongoApp;
import t3.reports.ReportSpec;
import t3.reports.gui.ReportsTab;
import t3.shell.gui.ShellEditorTab;
import t3.shell.gui.ShellTab;
import t3.sqlnosql.config.SqlConnectionSpec;
import t3.sqlnosql.connection.SqlConnection;
import t3.task.BsonArchiveImportTask;
import t3.tasks.BsonFolderImportTask;
import t3.tasks.gui.TasksTab;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.analytics.UsageLogger;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ViewInfo;
import t3.utils.export.exporting.dialogs.ReschemaDialog;
import t3.utils.export.exporting.dialogs.formats.ExportFormat;
import t3.utils.export.ui.ExportSelection;
import t3.utils.export.ui.ExportTab;
import t3.utils.export.collectionimport.ArchiveImportTab;
import t3.utils.export.collectionimport.BsonArchiveImportTab;
import t3.utils.export.collectionimport.BsonFolderImportTab;
import t3.utils.export.collectionimport.CollectionImportTab;
import t3.utils.export.collectionimport.JsonImportTab;
import t3.utils.export.sqlimport.SqlImportTab;
import t3.utils.export.sources.DatabaseSource;
import t3.utils.export.sources.ExportSource;
import t3.utils.probe.ConnectionProbe;
import t3.utils.shell.ShellProvider;
import t3.utils.tabs.UiUtils;
import t3.utils.tabs.core.CollectionAwareTab;
import t3.utils.tabs.core.TabContainer;
import t3.utils.tabs.core.TabControl;
import t3.utils.tabs.core.TabHost;
import t3.utils.tabs.core.TabSlot;

/**
 * Window-level context that opens the application's tabs, routes report requests and serves as the
 * ShellProvider for dialogs. Most tabs go into tabFolder; the map-reduce screen goes into the host
 * of the slot it is given.
 */
public final class AppContext implements ShellProvider {
    final Shell shell;
    private WindowState navigator;
    t3.utils.tabs.core.TabManager tabFolder;
    private CommandHandler commandHandler;
    private t3.reports.gui.ConnectionSource connectionSource;
    MongoApp appService;

    /**
     * Opens a saved report as a view tab or a collection tab, then applies the report's query and
     * resets paging. The connection future is read with get(), so this waits until the report's
     * connection is available.
     */
    private void openReport(t3.reports.model.ReportBinding reportBinding, String s) {
        final ReportSpec spec = reportBinding.getSpec();
        final t3.utils.connman.Connection connection = (Connection) spec.getConnectionFuture().get();
        if (spec.isView()) {
            // A view matches only when its name equals the report's collection name exactly; the
            // first match wins, and null means the view is gone.
            final ViewInfo viewInfo = ((List<ViewInfo>) connection.getViews(spec.getDatabaseName())).stream().filter(v -> Objects.equals(v.name, spec.getCollectionName())).findFirst().orElse(null);
            if (viewInfo == null) {
                t3.utils.gui.dialogs.MessageDialogs.showError(this.getShell(), "View could not be found.", "The view '" + spec.getDatabaseName() + "." + spec.getCollectionName() + "' on which this report is based, does no longer exist.");
            } else {
                final ViewTab viewTab = this.openMapReduceView(this.tabFolder, reportBinding.getDatabaseName(), viewInfo, (t3.utils.connman.Connection) spec.getConnectionFuture().get());
                viewTab.setDatabaseName(reportBinding.getDatabaseName());
                viewTab.setCollectionName(reportBinding.getCollectionName());
                viewTab.setReportName(s);
                // A Document query is formatted, any other non-null content is used as its
                // toString(), and a missing query becomes the empty filter "{}".
                if (reportBinding.getContent() instanceof Document) {
                    viewTab.setQuery(t3.utils.AggregationHelper.formatDocument((Document) reportBinding.getContent()));
                } else if (reportBinding.getContent() != null) {
                    viewTab.setQuery(reportBinding.getContent().toString());
                } else {
                    viewTab.setQuery("{}");
                }
                // The connection's own page size takes precedence over the global setting; paging
                // always restarts at offset 0.
                int pageSize;
                if (connection != null) {
                    pageSize = connection.getSettings().getPageSize();
                } else {
                    pageSize = t3.utils.settings.AppSettings.getInstance().getPageSize();
                }
                viewTab.setPaging(pageSize, 0);
            }
        } else {
            // The report is opened only if its collection is still listed in its database;
            // otherwise the user gets an error and no tab is created.
            final List<String> listCollections = connection.listCollections(spec.getDatabaseName(), true);
            if (!listCollections.stream().filter(c -> Objects.equals(c, spec.getCollectionName())).findFirst().isPresent()) {
                t3.utils.gui.dialogs.MessageDialogs.showError(this.getShell(), "Collection could not be found.", "The collection '" + spec.getDatabaseName() + "." + spec.getCollectionName() + "' on which this report is based, does no longer exist.");
            } else {
                final CollectionTab openDocumentScreen = this.openDocumentScreen(reportBinding.getDatabaseName(), reportBinding.getCollectionName(), (t3.utils.connman.Connection) spec.getConnectionFuture().get());
                openDocumentScreen.setDatabaseName(reportBinding.getDatabaseName());
                openDocumentScreen.setCollectionName(reportBinding.getCollectionName());
                openDocumentScreen.setReportName(s);
                // Same query rule as for views: Document formatted, other content as text, null
                // becomes "{}".
                if (reportBinding.getContent() instanceof Document) {
                    openDocumentScreen.setQuery(t3.utils.AggregationHelper.formatDocument((Document) reportBinding.getContent()));
                } else if (reportBinding.getContent() != null) {
                    openDocumentScreen.setQuery(reportBinding.getContent().toString());
                } else {
                    openDocumentScreen.setQuery("{}");
                }
                int pageSize2;
                if (connection != null) {
                    pageSize2 = connection.getSettings().getPageSize();
                } else {
                    pageSize2 = t3.utils.settings.AppSettings.getInstance().getPageSize();
                }
                openDocumentScreen.setPaging(pageSize2, 0);
            }
        }
    }

    /**
     * Each finder asks the host for its component of one tab class and casts the result to that
     * class. The raw Class cast is what lets the result be cast to the concrete tab type.
     */
    ShellTab findShellTab(final TabHost tabHost) {
        return (ShellTab) tabHost.getComponent((Class) ShellTab.class);
    }

    ShellEditorTab findShellEditorTab(final TabHost tabHost) {
        return (ShellEditorTab) tabHost.getComponent((Class) ShellEditorTab.class);
    }

    TablesTab findTablesTab(final TabHost tabHost) {
        return (TablesTab) tabHost.getComponent((Class) TablesTab.class);
    }

    MapReduceTab findMapReduceTab(final TabHost tabHost) {
        return (MapReduceTab) tabHost.getComponent((Class) MapReduceTab.class);
    }

    EditorTab findEditorTab(final TabHost tabHost) {
        return (EditorTab) tabHost.getComponent((Class) EditorTab.class);
    }

    ViewTab findViewTab(final TabHost tabHost) {
        return (ViewTab) tabHost.getComponent((Class) ViewTab.class);
    }

    DiagnosticsTab findDiagnosticsTab(final TabHost tabHost) {
        return (DiagnosticsTab) tabHost.getComponent((Class) DiagnosticsTab.class);
    }

    UsersTab findUsersTab(final TabHost tabHost) {
        return (UsersTab) tabHost.getComponent((Class) UsersTab.class);
    }

    ServerStatusTab findServerStatusTab(final TabHost tabHost) {
        return (ServerStatusTab) tabHost.getComponent((Class) ServerStatusTab.class);
    }

    CompareTab findCompareTab(final TabHost tabHost) {
        return (CompareTab) tabHost.getComponent((Class) CompareTab.class);
    }

    ValueSearchTab findEntryComponent(final TabHost tabHost) {
        return (ValueSearchTab) tabHost.getComponent((Class) ValueSearchTab.class);
    }

    JsonImportTab findJsonImportTab(final TabHost tabHost) {
        return (JsonImportTab) tabHost.getComponent((Class) JsonImportTab.class);
    }

    ArchiveImportTab findArchiveImportTab(final TabHost tabHost) {
        return (ArchiveImportTab) tabHost.getComponent((Class) ArchiveImportTab.class);
    }

    SqlImportTab findSqlImportTab(final TabHost tabHost) {
        return (SqlImportTab) tabHost.getComponent((Class) SqlImportTab.class);
    }

    BsonArchiveImportTab findBsonArchiveImportTab(final TabHost tabHost) {
        return (BsonArchiveImportTab) tabHost.getComponent((Class) BsonArchiveImportTab.class);
    }

    BsonFolderImportTab findBsonFolderImportTab(final TabHost tabHost) {
        return (BsonFolderImportTab) tabHost.getComponent((Class) BsonFolderImportTab.class);
    }

    CollectionImportTab findCollectionImportTab(final TabHost tabHost) {
        return (CollectionImportTab) tabHost.getComponent((Class) CollectionImportTab.class);
    }

    ExportTab findExportTab(final TabHost tabHost) {
        return (ExportTab) tabHost.getComponent((Class) ExportTab.class);
    }

    EditorPanel findFileComponent(final TabHost tabHost) {
        return (EditorPanel) tabHost.getComponent((Class) EditorPanel.class);
    }

    RolesTab findRolesTab(final TabHost tabHost) {
        return (RolesTab) tabHost.getComponent((Class) RolesTab.class);
    }

    FavoritesTab findFavoritesTab(final TabHost tabHost) {
        return (FavoritesTab) tabHost.getComponent((Class) FavoritesTab.class);
    }

    VisualQueryTab findVisualQueryTab(final TabHost tabHost) {
        return (VisualQueryTab) tabHost.getComponent((Class) VisualQueryTab.class);
    }

    VisualResultTab findVisualResultTab(final TabHost tabHost) {
        return (VisualResultTab) tabHost.getComponent((Class) VisualResultTab.class);
    }

    ReportsTab findReportsTab(final TabHost tabHost) {
        return (ReportsTab) tabHost.getComponent((Class) ReportsTab.class);
    }

    WelcomeTab findWelcomeTab(final TabHost tabHost) {
        return (WelcomeTab) tabHost.getComponent((Class) WelcomeTab.class);
    }

    TasksTab findTasksTab(final TabHost tabHost) {
        return (TasksTab) tabHost.getComponent((Class) TasksTab.class);
    }

    ReschemaTab findReschemaTab(final TabHost tabHost) {
        return (ReschemaTab) tabHost.getComponent((Class) ReschemaTab.class);
    }

    DataMaskingTab findDataMaskingTab(final TabHost tabHost) {
        return (DataMaskingTab) tabHost.getComponent((Class) DataMaskingTab.class);
    }

    MigrationToSqlTab findMigrationToSqlTab(final TabHost tabHost) {
        return (MigrationToSqlTab) tabHost.getComponent((Class) MigrationToSqlTab.class);
    }

    MigrationFromSqlTab findMigrationFromSqlTab(final TabHost tabHost) {
        return (MigrationFromSqlTab) tabHost.getComponent((Class) MigrationFromSqlTab.class);
    }

    CollectionAwareTab findCollectionAwareTab(final TabHost tabHost) {
        return (CollectionAwareTab) tabHost.getComponent((Class) CollectionAwareTab.class);
    }

    OperationsTab findOperationsTab(final TabHost tabHost) {
        return (OperationsTab) tabHost.getComponent((Class) OperationsTab.class);
    }

    public WindowState getView() {
        return this.navigator;
    }

    /**
     * Report requests from this source are forwarded to onReportRequested. The source must not be
     * null, because a listener is registered on it right away.
     */
    public void setConnectionSource(final t3.reports.gui.ConnectionSource connectionSource) {
        this.connectionSource = connectionSource;
        this.connectionSource.addReportListener((bind, name) -> this.onReportRequested(bind, name));
    }

    public t3.reports.gui.ConnectionSource getConnectionSource() {
        return this.connectionSource;
    }

    public void setMongoApp(final MongoApp appService) {
        this.appService = appService;
    }

    /**
     * Replaces the navigator viewer's whole input with the given list.
     */
    public void showItems(final List items) {
        this.navigator.getViewer().setInput((Object) items);
    }

    public void setViewEnabled(final boolean b) {
        this.navigator.setEnabled(b);
    }

    /**
     * Every tab opener follows the same order: take a new slot, create a container on the slot's
     * host, set its control, then add the container to the folder. The control needs the slot and
     * container before the container is added.
     */
    private void openCollectionExport(final t3.utils.connman.Connection connection, final String s, final String s2) {
        final TabSlot create = this.tabFolder.newSlot();
        final TabContainer createContainer = create.getHost().createContainer(create, false);
        createContainer.setShowClose(true);
        createContainer.setControl(ArchiveImportTab.create(create, createContainer, null, connection, s, s2));
        this.tabFolder.add(createContainer);
        this.onShellClean(this.getShell());
    }

    private void openCollectionImport(final t3.utils.connman.Connection connection, final String s, final String s2) {
        final TabSlot create = this.tabFolder.newSlot();
        final TabContainer createContainer = create.getHost().createContainer(create, false);
        createContainer.setShowClose(true);
        final CollectionImportTab create2 = CollectionImportTab.create(create, createContainer, connection, s, s2);
        createContainer.setText("Collection Import");
        createContainer.setControl((TabControl) create2);
        this.tabFolder.add(createContainer);
        this.onShellClean(this.getShell());
    }

    /**
     * Returns the new tab so the caller can drive it. Connection, name, target and masking
     * settings all come from the task and its job.
     */
    public BsonArchiveImportTab openSpreadsheetExport(final BsonArchiveImportTask bsonArchiveImportTask) {
        final TabSlot create = this.tabFolder.newSlot();
        final TabContainer createContainer = create.getHost().createContainer(create, false);
        createContainer.setShowClose(true);
        final BsonArchiveImportTab create2 = BsonArchiveImportTab.create(create, createContainer, bsonArchiveImportTask.getJob().getConnection(), bsonArchiveImportTask.getName(), bsonArchiveImportTask.getDatabaseName(), bsonArchiveImportTask.getCollectionName(), bsonArchiveImportTask.getDataMasking());
        createContainer.setControl((TabControl) create2);
        this.tabFolder.add(createContainer);
        this.onShellClean(this.getShell());
        return create2;
    }

    BsonFolderImportTab openBsonFolderImport(final BsonFolderImportTask bsonFolderImportTask) {
        final TabSlot create = this.tabFolder.newSlot();
        final TabContainer createContainer = create.getHost().createContainer(create, false);
        createContainer.setShowClose(true);
        final BsonFolderImportTab create2 = BsonFolderImportTab.create(create, createContainer, bsonFolderImportTask.getJob().getConnection(), bsonFolderImportTask.getName(), bsonFolderImportTask.getFolder(), bsonFolderImportTask.getDataMasking());
        createContainer.setControl((TabControl) create2);
        this.tabFolder.add(createContainer);
        this.onShellClean(this.getShell());
        return create2;
    }

    /**
     * A MONGODUMP export is dropped before any usage logging or tab creation if any source's
     * connection cannot be probed.
     */
    public void openExport(final List list, final ExportSelection exportSelection, final String s) {
        if (ExportFormat.MONGODUMP.equals(exportSelection.getType()) && this.isConnectionMissing(list)) {
            return;
        }
        UsageLogger.INSTANCE.logOpenExportTab(list, exportSelection, s);
        final TabSlot newSlot = this.tabFolder.newSlot();
        final TabContainer container = newSlot.getHost().createContainer(newSlot);
        container.setShowClose(true);
        final ExportTab export = ExportTab.create(newSlot, container);
        export.addUnits(list, exportSelection);
        container.setText("Export");
        container.setControl((TabControl) export);
        this.tabFolder.add(container);
        // Unlike the import tabs, opening an export marks the shell dirty.
        this.onShellDirty(this.getShell());
    }

    /**
     * Probes sources in list order and stops at the first one whose probe yields null. An empty
     * list gives false. Every element must be a DatabaseSource, or the cast fails. Each probe
     * waits on get().
     */
    private boolean isConnectionMissing(final List list) {
        boolean b = false;
        for (final ExportSource exportSource : (List<ExportSource>) list) {
            if (new ConnectionProbe(t3.utils.settings.AppSettings.getInstance()).probe(this.getShell(), ((DatabaseSource) exportSource).getSettings()).get() == null) {
                b = true;
                break;
            }
        }
        return b;
    }

    public void openJsonImport(final t3.utils.connman.Connection connection, final String s, final String s2) {
        final TabSlot create = this.tabFolder.newSlot();
        final TabContainer createContainer = create.getHost().createContainer(create, false);
        createContainer.setShowClose(true);
        final JsonImportTab create2 = JsonImportTab.create(create, createContainer, connection, s, s2);
        createContainer.setText("JSON Import");
        createContainer.setControl((TabControl) create2);
        this.tabFolder.add(createContainer);
        this.onShellClean(this.getShell());
    }

    /**
     * Returns false and opens nothing when the SQL_IMPORT license check fails; usage is logged
     * only after the check passes.
     */
    private boolean openSqlImport(final t3.utils.connman.Connection connection, final String s, final String s2) {
        if (!LicenseChecker.check(this.shell, LicenseFeature.SQL_IMPORT)) {
            return false;
        }
        UsageLogger.INSTANCE.logOpenedSqlImportTab();
        final TabSlot create = this.tabFolder.newSlot();
        final TabContainer createContainer = create.getHost().createContainer(create, false);
        createContainer.setShowClose(true);
        createContainer.setControl((TabControl) SqlImportTab.createForConnection(create, createContainer, connection, s, s2));
        this.tabFolder.add(createContainer);
        this.onShellClean(this.getShell());
        return true;
    }

    /**
     * The tab is always opened once the license check passes. A reschema unit is added only for a
     * connection with a non-empty database and collection name that does not start with "system.".
     * For example, "admin"/"system.users" opens an empty tab without showing the dialog.
     */
    private boolean openReschema(final t3.utils.connman.Connection connection, final String s, final String s2) {
        if (!LicenseChecker.check(this.shell, LicenseFeature.RESCHEMA)) {
            return false;
        }
        final TabSlot create = this.tabFolder.newSlot();
        final TabContainer createContainer = create.getHost().createContainer(create, false);
        createContainer.setShowClose(true);
        createContainer.setText("Reschema");
        final ReschemaTab create2 = ReschemaTab.create(create, createContainer);
        createContainer.setControl((TabControl) create2);
        this.tabFolder.add(createContainer);
        if (connection != null && !Strings.isNullOrEmpty(s) && !Strings.isNullOrEmpty(s2) && !s2.startsWith("system.")) {
            final ReschemaOptions reschemaOptions = new ReschemaOptions("Add new reschema unit", false, true, true, new ReschemaValidator());
            // The unit is added only when the dialog returns 0; any other result leaves the tab
            // empty.
            if (new ReschemaDialog(this.getShell(), reschemaOptions).open() == 0) {
                create2.addReschemaUnit(reschemaOptions.getOptions(), new ReschemaSource(connection.getSettings().getId(), s, s2));
            }
        }
        return true;
    }

    /**
     * Creates the container through tabFolder itself rather than the slot's host, and marks the
     * shell stopped instead of clean.
     */
    private boolean openMigrationFromSql(final UUID uuid, final String s) {
        if (!LicenseChecker.check(this.shell, LicenseFeature.SQL_MIGRATION)) {
            return false;
        }
        UsageLogger.INSTANCE.logOpenedMigrationFromSqlTab();
        final TabSlot create = this.tabFolder.newSlot();
        final TabContainer container = this.tabFolder.createContainer(create, false);
        container.setShowClose(true);
        container.setText("Migration From SQL");
        container.setControl((TabControl) MigrationFromSqlTab.create(create, container, uuid, s));
        this.tabFolder.add(container);
        this.onShellStopped(this.getShell());
        return true;
    }

    private boolean openMigrationToSql(final t3.utils.connman.Connection connection, final List list) {
        if (!LicenseChecker.check(this.shell, LicenseFeature.SQL_MIGRATION)) {
            return false;
        }
        UsageLogger.INSTANCE.logOpenedMigrationToSqlTab();
        final TabSlot create = this.tabFolder.newSlot();
        final TabContainer container = this.tabFolder.createContainer(create, false);
        container.setShowClose(true);
        container.setText("Migration To SQL");
        final MigrationToSqlTab create2 = MigrationToSqlTab.createForConnection(create, container, connection, list);
        container.setControl((TabControl) create2);
        this.tabFolder.add(container);
        // The refresh action reloads the tab's units in place, without creating a new tab.
        UiUtils.setRefreshAction(create2, () -> {
            create2.reloadUnits();
            return;
        });
        this.onShellStopped(this.getShell());
        return true;
    }

    /**
     * Returns null when the connection manager gives no future for this spec. Callers get no
     * future in that case, not a failed one. Results also reach the manager through its onResult
     * listener.
     */
    ListenableFuture connectToSql(final SqlConnectionSpec sqlConnectionSpec) {
        final ConnectionManager instance = ConnectionManager.getInstance();
        final t3.utils.connman.ConnectionRequest connectionRequest = new t3.utils.connman.ConnectionRequest(this.getShell());
        connectionRequest.setListener(instance::onResult);
        connectionRequest.setTarget((Object) sqlConnectionSpec);
        final ListenableFuture connect = instance.connect(sqlConnectionSpec, t3.utils.connman.ConnectOperation.CONNECT, connectionRequest);
        if (connect == null) {
            return null;
        }
        // Completes with the established connection, or fails when none was returned.
        final SettableFuture<SqlConnection> create = SettableFuture.create();
        t3.utils.FutureCallbacks.attach(connect, (Consumer<SqlConnection>) connection -> {
            if (connection != null) {
                create.set(connection);
            } else {
                create.setException(new NullPointerException("Connection is null"));
            }
        }, (Consumer<Throwable>) exception -> create.setException(exception));
        return create;
    }

    /**
     * The success consumer receives the opened connection. A null or unknown UUID logs a warning
     * and calls the failure consumer with null, without trying to connect.
     */
    public void openSqlConnection(final UUID uuid, final Consumer consumer, final Consumer consumer2) {
        if (uuid == null) {
            Logger.warn("Tried to open SQL Connection with null UUID.");
            consumer2.accept((Object) null);
            return;
        }
        final SqlConnectionSpec sqlConnectionSpec = (SqlConnectionSpec) ConnectionManager.getInstance().findConnection(uuid);
        if (sqlConnectionSpec == null) {
            Logger.warn("Tried to open SQL connection with an unknown UUID.");
            consumer2.accept((Object) null);
            return;
        }
        t3.utils.FutureCallbacks.attach(this.connectToSql(sqlConnectionSpec), consumer, consumer2);
    }

    /**
     * Returns the tab without setting a query or paging; openReport sets those afterwards.
     */
    public CollectionTab openDocumentScreen(final String s, final String s2, final Connection connection) {
        final TabSlot create = this.tabFolder.newSlot();
        final TabContainer container = this.tabFolder.createContainer(create);
        container.setShowClose(true);
        final CollectionTab create2 = CollectionTab.create(create, this, connection, container, s, s2);
        this.tabFolder.add(container);
        return create2;
    }

    /**
     * The tab is placed in the given host, not necessarily in tabFolder.
     */
    public ViewTab openMapReduceView(final TabHost tabHost, final String s, final ViewInfo viewInfo, final Connection connection) {
        final TabSlot create = tabHost.newSlot();
        final TabContainer container = tabHost.createContainer(create);
        container.setShowClose(true);
        final ViewTab create2 = ViewTab.create(create, this, connection, container, s, viewInfo);
        tabHost.add(container);
        return create2;
    }

    public CommandHandler getNavigator() {
        return this.commandHandler;
    }

    /**
     * Titles the tab with the first argument; the remaining strings are passed through to NodeTab
     * unchanged.
     */
    private NodeTab openNamedTab(final String s, final Connection connection, final String s2, final String s3, final String s4) {
        final TabSlot create = this.tabFolder.newSlot();
        final TabContainer container = this.tabFolder.createContainer(create, false);
        final NodeTab create2 = NodeTab.create(create, this, connection, s2, s3, s4, container);
        container.setShowClose(true);
        container.setText(s);
        this.tabFolder.add(container);
        return create2;
    }

    private TabContainer openTabWithControl(final String text, final TabControl control) {
        final TabSlot create = this.tabFolder.newSlot();
        final TabContainer container = this.tabFolder.createContainer(create);
        container.setShowClose(true);
        container.setText(text);
        container.setControl(control);
        this.tabFolder.add(container);
        return container;
    }

    /**
     * A locked navigator is only unlocked, and nothing opens. Otherwise a map-reduce screen opens
     * when the active tab has a valid database and collection name. If no collection-aware tab
     * qualifies, the navigator is unlocked.
     */
    public void onTabActivated(final TabSlot tabSlot) {
        final TabHost host = tabSlot.getHost();
        if (host == null || host.isDisposed()) {
            return;
        }
        final CollectionAwareTab activeTab = this.findCollectionAwareTab(host);
        if (this.navigator.isLocked()) {
            this.navigator.unlock();
        } else if (activeTab != null && !this.isInvalidName(activeTab.getDatabaseName()) && !this.isInvalidName(activeTab.getCollectionName())) {
            // Sortable tabs hand over their map function, sort and limit. The limit is passed as
            // text, so a limit of 50 becomes "50".
            if (activeTab instanceof t3.utils.query.SortableTab) {
                if (!(activeTab instanceof ViewTab)) {
                    this.openMapReduceScreen(tabSlot, activeTab.getConnection(), activeTab.getDatabaseName(), activeTab.getCollectionName(), ((t3.utils.query.SortableTab) activeTab).getMapFunction(), ((t3.utils.query.SortableTab) activeTab).getSort(), "" + ((t3.utils.query.SortableTab) activeTab).getLimit());
                } else {
                    t3.utils.gui.dialogs.MessageDialogs.showInfo(this.getShell(), "Map-Reduce Tab", "Views do not support Map-Reduce operations");
                }
            } else {
                // Tabs without sort state open the screen with no map function, sort or limit.
                this.openMapReduceScreen(tabSlot, activeTab.getConnection(), activeTab.getDatabaseName(), activeTab.getCollectionName(), null, null, null);
            }
        } else {
            this.navigator.unlock();
        }
    }

    /**
     * Reuses the given slot and its host, so the screen goes to the same host as the slot; it is
     * not added to tabFolder directly.
     */
    public MapReduceTab openMapReduceScreen(final TabSlot tabSlot, final Connection connection, final String s, final String s2, final String s3, final String s4, final String s5) {
        UsageLogger.INSTANCE.logOpenedMapReduceScreen();
        final TabHost host = tabSlot.getHost();
        final TabContainer container = host.createContainer(tabSlot);
        final MapReduceTab create = MapReduceTab.create(tabSlot, this, connection, s, s2, s3, s4, s5, container);
        host.add(container);
        return create;
    }

    public void refreshView() {
        this.navigator.refresh();
    }

    /**
     * Does nothing when the slot's host is gone. A disconnected connection needs
     * promptServerVersion to succeed first. Usage is logged only when the tab is actually opened.
     */
    void openSearchTab(final TabSlot tabSlot, final Connection connection, final String s, final String s2) {
        final TabHost host = tabSlot.getHost();
        if (host == null || host.isDisposed()) {
            return;
        }
        if (!connection.isConnected() && !this.promptServerVersion(host.getShell(), connection, "Search Screen")) {
            return;
        }
        UsageLogger.INSTANCE.logOpenedSearchTab();
        this.openValueSearchTab(tabSlot, s, s2, connection);
    }
}
