package app.eldanex.gui;

import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import t3.common.lic.LicenseNotifier;
import t3.common.lic.store.LicenseStore;
import t3.compare.sync.CompareSyncCallbacks;
import t3.compare.sync.CompareSyncPanel;
import t3.eldanex.gui.collection.tab.CollectionTab;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnitFactory;
import t3.eldanex.gui.grid.GridSettings;
import t3.eldanex.gui.intellishell.EditorPanel;
import t3.eldanex.gui.mapreduce.MapReduceScreen;
import t3.eldanex.gui.notification.CommandHandler;
import t3.eldanex.gui.search.ValueSearchTab;
import t3.eldanex.gui.sql.SqlQueryTab;
import t3.eldanex.mongodb.app.MongoApp;
import t3.registration.ui.RegistrationView;
import t3.schema.SchemaOperation;
import t3.schema.explorer.ConnectionSource;
import t3.schema.explorer.SchemaExplorer;
import t3.utils.Feature;
import t3.utils.Platform;
import t3.utils.Product;
import t3.utils.StateProperties;
import t3.utils.TreeItems;
import t3.utils.analytics.Analytics;
import t3.utils.codegen.shell.ShellScriptGenerator;
import t3.utils.connman.ConnectAction;
import t3.utils.connman.ConnectProgressDialog;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.direct.DirectConnection;
import t3.utils.export.ExportJob;
import t3.utils.export.ExportTask;
import t3.utils.export.units.CollectionExportUnit;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.dialogs.preferences.PreferencesDialog;
import t3.utils.gui.dialogs.preferences.PreferencesPage;
import t3.utils.jobs.SqlMigrationTask;
import t3.utils.operations.model.Operation;
import t3.utils.panels.PanelCreationException;
import t3.utils.progress.LoggingProgressReporter;
import t3.utils.progress.ProgressReporter;
import t3.utils.settings.AppSettings;
import t3.utils.settings.ViewType;
import t3.utils.shell.ShellSettings;
import t3.utils.shell.ShellType;
import t3.utils.sqlexport.MigrationJob;
import t3.utils.ssh.SshException;
import t3.utils.state.StateHolder;
import t3.utils.state.WindowLifecycle;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.ServerNode;
import t3.utils.ui.LicenseNotice;
import t3.utils.ui.PanelCreationListener;
import t3.utils.ui.SplitPane;
import t3.utils.ui.UiUtils;
import t3.utils.ui.tabs.ConnectionTab;
import t3.utils.ui.tabs.TabArea;
import t3.utils.ui.tabs.TabContainer;
import t3.utils.ui.tabs.TabContent;
import t3.utils.ui.tabs.TabFolder;
import t3.utils.ui.tabs.TabManager;

// This part of the AppContext class supplies the later window operations: opening and
// saving editors, exports, tool bar visibility, license notices and window state.
// Members used here that are declared in other parts:
//   public Shell getShell()
//   public List getTreeWeights()
//   public void restoreOperationsSize()
//   private Pair findEditorByClass(Class c1)
//   ConnectionTab findActiveTabContent(TabManager d1)
//   private boolean isInvalidName(String s1)
//   MapReduceScreen openMapReduceScreen(...)
public final class AppContext implements WindowLifecycle {

	final Shell shell;
	MongoApp appService;
	private ConnectionSource connectionSource;
	private boolean maximized;
	protected ToolBar toolBar;
	private CommandHandler commandHandler;
	TabFolder tabFolder;
	private ConnectionNavigator navigator = null;
	private Composite collapsedBar;
	private SplitPane connectionsSash;
	private int[] expandedWeights;
	private boolean collapsed;
	public void showDropDatabaseError(Throwable t) {
		// Once the window is disposed, no dialog is shown.
		if (shell.isDisposed()) {
			return;
		}
		Dialogs.showException(shell, "Failed to drop database", t);
	}
	void openDatabaseNode(TabArea dao) {
		final TabManager parent = dao.getTabManager();
		if (parent == null || parent.isDisposed()) {
			return;
		}
		// A focused tree takes priority, and the query opens from the tree selection.
		if (navigator.isTreeFocused()) {
			navigator.openSqlQuery();
			return;
		}
		final ConnectionTab databaseNode = findActiveTabContent(parent);
		// Without a selected connection tab that has a valid database name and a live connection,
		// the navigator opens the query instead.
		if (databaseNode == null || isInvalidName(databaseNode.getDatabaseName()) || databaseNode.getConnection() == null) {
			navigator.openSqlQuery();
			return;
		}
		openSqlTab(dao, databaseNode.getConnection(), databaseNode.getDatabaseName(), databaseNode.getCollectionName());
	}
	void openSqlTab(TabArea dao, Connection c, String dbName, String username) {
		final TabManager parent = dao.getTabManager();
		if (parent == null || parent.isDisposed()) {
			return;
		}
		// The SQL tab opens only when the feature is available. If it is not and SQL was the
		// default view, the default is reset to the collection view, saved and explained to the
		// user. Nothing opens either way.
		if (!Product.isFeatureAvailable(shell, Feature.SQL_QUERY)) {
			if (AppSettings.getInstance().getDefaultCollectionView() == ViewType.SQL) {
				AppSettings.getInstance().setDefaultCollectionView(ViewType.COLLECTION_VIEW);
				AppSettings.getInstance().save();
				Dialogs.showInformation(getShell(), "Default View", "You currently have the SQL tab configured as your default collection view.\n\n" +
						"Unfortunately, the SQL tab is not available in your current edition of Nimbus Workbench.\n\nWe have activated the default collection view tab for you. " +
						"You can change this setting at any time in the 'General' section of your preferences.");
			}
			return;
		}
		Analytics.INSTANCE.logOpenedSqlTab();
		createSqlTab(dao, c, dbName, username);

	}
	private SqlQueryTab createSqlTab(TabArea dao, Connection c, String dbName, String username) {
		final TabManager parent = dao.getTabManager();
		// The container is created before the query tab because SqlQueryTab.create needs it. The
		// container is selected only after the content exists.
		final TabContainer parentTab = parent.createTab(dao);
		final SqlQueryTab sqlTab = SqlQueryTab.create(dao, 0, c, dbName, username, this, parentTab);
		parent.selectTab(parentTab);
		return sqlTab;
	}
	public void onNodeActivated(TabArea dao) {
		if (navigator.isTreeFocused()) {
			navigator.openIntelliShell();
		} else if (!openIntelliShellFor(dao.getTabManager(), pp -> {}, ex -> {
		})) {
			navigator.openIntelliShell();
		}
	}
	public boolean openIntelliShellFor(TabManager parent, Consumer<TabContainer> onOpenShellTabListener, Consumer<Exception> onCloseShellTabListener) {
		final TabContainer ce = parent.getSelectedTab();
		// Returns false when no tab is selected or the database name is invalid; the latter also
		// reports an IllegalArgumentException to the close listener. A tab without a connection
		// falls back to the navigator and still returns true.
		if (UiUtils.isDisposed(ce)) {
			return false;
		}
		final TabContent contentTab = ce.getContent();
		if (contentTab instanceof ConnectionTab) {
			final ConnectionTab md = (ConnectionTab) contentTab;
			if (isInvalidName(md.getDatabaseName())) {
				onCloseShellTabListener.accept(new IllegalArgumentException("Invalid database name: " + md.getDatabaseName()));
				return false;
			}
			openIntelliShell(parent, md.getConnection(), md.getDatabaseName(), md.getCollectionName(), null, ce::onPanelCreated, onOpenShellTabListener, onCloseShellTabListener);
		} else {
			navigator.openIntelliShell();
		}
		return true;
	}
	public void openIntelliShell(TabManager parent, Connection c,
								 String dbName, String username, Supplier snipSupplier,
								 PanelCreationListener panelCreationListener,
								 Consumer<TabContainer> onOpenShellTabListener,
								 Consumer<Exception> onCloseShellTabListener) {
		// Without a connection entry there is nothing to describe or connect, so this returns
		// quietly.
		if (c == null || c.getConnectionEntry() == null) {
			return;
		}
		Logger.debug("Opening IntelliShell on " + c.getConnectionEntry().getDescription() + "...");
		final ConnectionEntry entry = c.getConnectionEntry();
		// This listener always passes the exception to onCloseShellTabListener first. A null
		// exception stops there with no dialog. A non-null one is rethrown only so the catch
		// clauses can branch on its type.
		Consumer<Exception> errorListener = t -> {
			onCloseShellTabListener.accept(t);
			String errTitle = "Unable to open shell";
			String errBody = null;
			try {
				if (t != null) {
					throw t;
				} else {
					return;
				}
			} catch (SshException e) {
				errBody = "Unable to open SSH session.\n\n" + e.getMessage() + "\n\nPlease select review your connection settings.";
				Logger.error(e);
			} catch (Exception e) {
				// An IllegalArgumentException cause with the message "X509" gets an information
				// dialog showing only the outer message, and then returns without the generic
				// error text.
				if (e.getCause() instanceof IllegalArgumentException && "X509".equals(e.getCause().getMessage())) {
					shell.getDisplay().syncExec(() -> MessageDialog.openInformation(
							parent.getShell(), "IntelliShell", e.getMessage()));
					Logger.error(e);
					return;
				}
				errBody = "The 'mongo' shell executable, cannot be run due to the following reason:\n\n" + e.getMessage();
				Logger.error(e);
			}
			if (errBody != null) {
				if (entry.usesGlobalShellSettings()) {
					final String finalErrTitle = errTitle;
					final String finalErrBody = errBody + "\n\nPlease select 'Configure' below if you wish to update the settings.";
					// The dialog is run through syncExec on the shell's display so it opens on the
					// UI thread. Choosing button 0 ("Configure") opens the IntelliShell
					// preferences page.
					shell.getDisplay().syncExec(() -> {
						if (Dialogs.openMessage(parent.getShell(), finalErrTitle, finalErrBody, 3, new String[]{"Configure", "Cancel"}, 0) == 0) {
							PreferencesDialog.open(parent.getShell(), PreferencesPage.INTELLISHELL);
						}
					});
				} else {
					final String finalErrTitle = errTitle;
					final String finalErrBody = errBody + "Please update the settings in the 'Connection Settings' dialog,\nwhich is accessible from the 'Connection Manager'";
					Dialogs.showError(shell, finalErrTitle, finalErrBody);
				}
			} else {
				Logger.error("Something went wrong but NO error message was set. Report to developers");
			}
		};
		final ShellSettings shellSettings = entry.getShellSettings();
		if (shellSettings != null && shellSettings.getShellType().equals(ShellType.BUNDLED)) {
			// Only bundled shell settings are checked here. Any other shell type, or null
			// settings, skips the authentication-mode check.
			switch (c.getConnectionEntry().getAuthenticationMode()) {
				case KERBEROS:
				case LDAP:
					new LinkMessageDialog(this, parent.getShell(), "Unsupported Authentication Method", null,
							"KERBEROS and LDAP authentication methods are not supported by the bundled 'mongo' shell executable.\n\n" +
									"You can download the Enterprise 'mongo' shell from",
							2, new String[]{"OK"}, 0, "https://www.mongodb.com/download-center/enterprise")
							.open();
					// Passing the error through errorListener also notifies the caller's close
					// listener, the same as a failed session.
					errorListener.accept(new Exception("KERBEROS and LDAP authentication methods are not supported by the bundled 'mongo' shell executable.\n\n" +
							"Please configure " + Product.getName() + " to use the Enterprise 'mongo' shell."));
					break;
				default:
					break;
			}
		}
		Analytics.INSTANCE.logOpenedIntelliShell();
		final TabArea dao = parent.getActiveArea();
		openIntelliShellTab(dao, c, dbName, username, snipSupplier, panelCreationListener, onOpenShellTabListener, errorListener);
	}
	public void openIntelliShellTab(TabArea dao, Connection c,
								 String dbName, String username, Supplier snipSupplier,
								 PanelCreationListener panelCreationListener,
								 Consumer<TabContainer> onOpenShellTabListener,
								 Consumer<Exception> onTerminateTabListener) {
		final TabManager parent = dao.getTabManager();
		// Panel creation and tab setup run asynchronously, so this method returns before the tab
		// exists. If the panel cannot be created, no tab is added and no listener is called.
		UiUtils.runAsync(() -> {
			EditorPanel shellPanel = null;
			try {
				shellPanel = EditorPanel.create(dao, c, dbName, username, snipSupplier, panelCreationListener);
			} catch (PanelCreationException e) {
				Dialogs.showException(getShell(), "Error", e);
			}
			if (shellPanel == null) {
				return;
			}
			final TabContainer tab = parent.createTab(dao);
			tab.setShowClose(true);
			tab.setText("IntelliShell: " + c.getConnectionEntry().getName());
			final EditorPanel finalShell = shellPanel;
			// This keeps the panel's title in step with the tab text whenever a rename event fires
			// on the tab.
			tab.addEventListener("ScriptEditorRename", ren -> finalShell.setTabTitle(tab.getText()));
			tab.setControl(shellPanel);
			parent.selectTab(tab);
			onOpenShellTabListener.accept(tab);
			// When the session terminates, the terminate listener runs before the tab is closed.
			// The tab is only shown to onOpenShellTabListener after it has been selected.
			shellPanel.getShellSession().start(() -> {
			}, (Consumer<Exception>) t -> {
				onTerminateTabListener.accept(t);
				tab.close(true);
			});
		});
	}
	public void loadScriptIntoTab(TabManager parent, TabContainer intelliShellTab, Operation s) {
		final EditorPanel shellPanel = (EditorPanel) intelliShellTab.getContent();
		parent.selectTab(intelliShellTab);
		try {
			String text = new ShellScriptGenerator().generate(s);
			// The generated script may start with a one-line requirement header. It is cut at the
			// first newline and trimmed before loading, so "header\nscript" loads as "script".
			if (text.startsWith("// Requires official MongoShell 3.6+\n")) {
				text = text.substring(text.indexOf("\n") + 1).trim();
			}
			shellPanel.getShellSession().loadScript(text, true);
		} catch (Exception e) {
			Logger.error(e, "Failed to open IntelliShell Tab. Possible reason is failure load script from string.");
		}
	}
	private CollectionTab openMenuItemEditor(CollectionTab t) {
		String name = t.getDatabaseName();
		String path = t.getCollectionName();
		Connection conn = t.getConnection();

		// The new tab goes into the area holding the original tab when its parent is a TabArea,
		// and into the active area otherwise. The two methods below follow the same rule.
		TabArea dao = tabFolder.getActiveArea();
		Composite curTab = t.getParent();
		if (curTab instanceof TabArea) {
			dao = (TabArea) curTab;
		}
		return openMenuEditorTab(dao, name, path, conn);
	}
	private MapReduceScreen openHeaderEditor(MapReduceScreen t) {
		String name = t.getDatabaseName();
		String path = t.getCollectionName();
		Connection conn = t.getConnection();

		TabArea dao = tabFolder.getActiveArea();
		Composite curTab = t.getParent();
		if (curTab instanceof TabArea) {
			dao = (TabArea) curTab;
		}
		return openMapReduceScreen(dao, conn, name, path, null, null, null);
	}
	private SqlQueryTab reopenSqlTab(SqlQueryTab t) {
		String name = t.getDatabaseName();
		String path = t.getCollectionName();
		Connection conn = t.getConnection();

		TabArea dao = tabFolder.getActiveArea();
		Composite curTab = t.getParent();
		if (curTab instanceof TabArea) {
			dao = (TabArea) curTab;
		}
		return createSqlTab(dao, conn, name, path);
	}
	private CollectionTab openMenuEditorTab(TabArea dao, String name, String path,
														 Connection c) {
		final TabManager parent = dao.getTabManager();
		final TabContainer container = parent.createTab(dao);
		CollectionTab tab = CollectionTab.create(dao, 0, false, c, name, path, true, this, container);
		dao.getTabManager().selectTab(container);
		tab.setFocus();
		return tab;
	}
	private void openValueSearchTab(TabArea dao,
																		String dbName, String colName, Connection c) {
		final TabManager parent = dao.getTabManager();
		final ValueSearchTab searchTab = ValueSearchTab.create(c, dbName, colName, dao);
		// The search is started before the tab is selected and focused.
		final TabContainer tab = parent.addTab(dao, false);
		tab.setShowClose(true);
		tab.setText("Value Search: <all collections>");
		tab.setControl(searchTab);
		searchTab.startSearch();
		parent.selectTab(tab);
		searchTab.setFocus();
	}
	public CompareSyncCallbacks createEventHandler() {
		return new AppCompareSyncCallbacks(this);
	}
	private boolean openCompareAndSync(final Connection c, final String dbName, final String username) {
		// Returns false only when the feature is unavailable. A null connection opens the panel
		// with no preselected entry.
		if (!Product.isFeatureAvailable(shell, Feature.COMPARE_AND_SYNC)) {
			return false;
		}
		Analytics.INSTANCE.logOpenedDataCompareAndSync();
		final TabArea activeTab = tabFolder.getActiveArea();
		final TabContainer tab = tabFolder.addTab(activeTab, false);
		tab.setShowClose(true);
		tab.setText("Compare/Sync");
		ConnectionEntry defaultEntry = null;
		if (c != null) {
			defaultEntry = c.getConnectionEntry();
		}
		tab.setControl(CompareSyncPanel.create(activeTab, tab, null, defaultEntry, createEventHandler()));
		tabFolder.selectTab(tab);
		return true;
	}
	public SchemaExplorer openSchemaExplorer(String name, SchemaOperation operation) {
		Analytics.INSTANCE.logOpenedSchemaExplorer();
		final TabArea activeTab = tabFolder.getActiveArea();
		final SchemaExplorer schemaExplorer = SchemaExplorer.create(activeTab, connectionSource, operation);
		final TabContainer tab = tabFolder.createTab(activeTab);
		tab.setShowClose(true);
		tab.setText(name);
		tab.setControl(schemaExplorer);
		tabFolder.selectTab(tab);
		return schemaExplorer;
	}
	public boolean revealTreeItem(final ConnectionNode target, final boolean doubleClick) {
		final Tree wrappedTree = navigator.getTreeViewer().getTree();
		// Returns false when the node is not in the tree. Otherwise it expands, scrolls to and
		// selects the item before firing, so listeners see the new selection.
		final TreeItem item = TreeItems.find(wrappedTree.getItems(), target);
		if (item == null) {
			return false;
		}
		item.setExpanded(true);
		wrappedTree.showItem(item);
		wrappedTree.setSelection(item);
		navigator.fireSelection(doubleClick);
		return true;
	}
	/**
	 * Returns false only when the user declines to close a tab, and the loop stops at that tab. A
	 * disposed shell, a null connection or any exception counts as true, so the caller goes on.
	 */
	public boolean closeConnectionTabs(Connection c) {
		if (shell.isDisposed()) {
			return true;
		}
		if (c == null) {
			return true;
		}

		try {
			for (TabContainer tab : (List<TabContainer>) getOpenTabs()) {
				ConnectionTab contentTab = (ConnectionTab) tab.getContent();
				// Matching is by identity, not equals. Tabs that do not close with the connection
				// stay open, and a SchemaExplorer among them is disconnected.
				if (contentTab.getConnection() == c) {
					if (contentTab.closesWithConnection()) {
						if (!UiUtils.confirmClose(tab)) {
							return false;
						}
						tab.dispose();
					} else if (contentTab instanceof SchemaExplorer) {
						((SchemaExplorer) contentTab).disconnect();
					}
				}
			}
			return true;
		} catch (Exception e) {
			Logger.error(e);
			return true;
		}
	}
	public void refreshTabsFor(Connection c) {
		for (TabContainer tab : (List<TabContainer>) getOpenTabs()) {
			ConnectionTab dbTab = (ConnectionTab) tab.getContent();
			// Only tabs with no live connection whose stored id equals c's id are refreshed. c
			// must not be null.
			if (dbTab.getConnection() == null && Objects.equals(dbTab.getConnectionId(), c.getId())) {
				dbTab.refresh();
			}
		}
	}
	/**
	 * Gathers tabs from every live TabManager and keeps only those whose content is a
	 * ConnectionTab, which makes the casts in the callers hold. With no managers the result is an
	 * empty list.
	 */
	private List getOpenTabs() {
		return ((Stream<TabContainer>) TabManager.getAll().stream()
				.filter(w -> w != null && !w.isDisposed())
				.map(w -> Arrays.stream(w.getTabs())
						.filter(t -> t.getContent() instanceof ConnectionTab))
				.reduce(Stream::concat).orElse(Stream.empty()))
				.collect(Collectors.toList());
	}
	public void openReplicaMemberConnection() {
		final TreeItem[] selection = navigator.getSelectedItems();
		// This acts only on exactly one selected item, and only when that item is a server node.
		if (selection == null || selection.length != 1) {
			return;
		}
		final Object data = selection[0].getData();
		if (!(data instanceof ServerNode)) {
			return;
		}
		final ServerNode serverNode = (ServerNode) data;
		final DirectConnection connInfo = new DirectConnection(serverNode.getServerAddress());
		// The direct-connection entry keeps the color and folder of the member's original entry.
		final ConnectionEntry newConnEntry = serverNode.getConnectionEntry().forDirectConnection(connInfo);
		newConnEntry.getColorSettings().setColor(serverNode.getColor());
		newConnEntry.setFolder(serverNode.getConnectionEntry().getFolder());
		final ConnectProgressDialog monitor = new ConnectProgressDialog(getShell());
		monitor.setTitleAndMessage("Direct connection to Replica Member", serverNode.getServerAddress().toString());
		appService.connect(newConnEntry, monitor, serverNode.getServerAddress(), ConnectAction.CONNECT);
	}
	private void showLicenseNotice() {
		new LicenseNotice(shell, commandHandler).show(90);
	}
	private Timer notificationTimer;
	/**
	 * Any earlier timer is cancelled first so at most one notification task runs. A new one starts
	 * only when commandHandler is set.
	 */
	private void scheduleLicenseNotifications() {
		if (notificationTimer != null) {
			notificationTimer.cancel();
		}
		if (commandHandler != null) {
			// A daemon timer, so it never keeps the JVM alive. The first run is after 1000 ms,
			// then every 86,400,000 ms (one day).
			notificationTimer = new Timer("LegacyLicenseManager: Notifications", true);
			notificationTimer.scheduleAtFixedRate(new LicenseNotificationTask(this), Duration.of(1, ChronoUnit.SECONDS).toMillis(),
					Duration.of(1, ChronoUnit.DAYS).toMillis());
		}
	}
	public void updateNotificationArea() {
		try {
			// Throwable is caught so that a failure in the license check never reaches the caller.
			LicenseNotifier um = new LicenseNotifier(Product.getEditionCode(), Product.getVersion(), LicenseStore.getInstance().getLicense());
			um.update(commandHandler);
		} catch (Throwable t) {
			Logger.error(t, "Failed to update the notification area.");
		}
	}
	public void saveExport(ExportTask job, boolean runOnce) {
		appService.getExportScheduler().schedule(job, createExportProgress(), runOnce);
		restoreOperationsSize();
	}

	public void saveMaskingConfig(final MaskingUnitFactory factory, final List columnConfigs,
			final boolean runOnce) {
		appService.getMaskingScheduler().schedule(factory, columnConfigs, runOnce);
		restoreOperationsSize();
	}

	public void saveGridSettings(GridSettings settings, boolean runOnce){
		appService.getGridSettingsScheduler().schedule(settings, runOnce);
	}

	public void exportWithProgress(ExportJob b, boolean runOnce) {
		// The refresh after the export uses the source database of the first unit. b must have at
		// least one unit, and that unit must be a CollectionExportUnit. runInUi moves the refresh
		// onto the UI thread.
		final Runnable updateDatabase = () -> UiUtils.runInUi(() -> appService.refreshDatabase(((CollectionExportUnit) b.getUnits().get(0)).getSource().getDatabase()));
		appService.getExportScheduler().schedule(b, createExportProgress(), updateDatabase, runOnce);
		restoreOperationsSize();
	}
	public void saveSqlExport(MigrationJob b, boolean runOnce) {
		appService.getMigrationScheduler().schedule(b, runOnce);
		restoreOperationsSize();
	}
	public void saveSqlExportJob(SqlMigrationTask b, boolean runOnce) throws Exception {
		appService.getMigrationScheduler().schedule(b.getDefinition(), b, runOnce);
		restoreOperationsSize();
	}
	private ProgressReporter createExportProgress() {
		return new LoggingProgressReporter();
	}
	public void toggleToolBar() {
		if (toolBar.isDisposed()) {
			return;
		}
		setToolBarVisible(!toolBar.isVisible());
		// This is read after the toggle, so the stored value is true when the tool bar is now
		// hidden.
		AppSettings.getInstance().getWindowSettings().putBoolean("AppWindow.shell.", !toolBar.isVisible());
	}
	private void setToolBarVisible(boolean b) {
		final Object toolBarData = toolBar.getParent().getLayoutData();
		toolBar.setVisible(b);
		if (toolBarData instanceof GridData) {
			((GridData) toolBarData).heightHint = b ? SWT.DEFAULT : UiUtils.scale(Platform.isMac() ? 0 : 5);
		}
		toolBar.getParent().redraw();
		// Both flags are true so that every nested composite is laid out again and the new height
		// hint takes effect.
		shell.layout(true, true);
		notifyStateChanged();
	}
	public boolean isToolBarVisible() {
		if (toolBar.isDisposed()) {
			return false;
		}
		return toolBar.isVisible();
	}
	public void closeAllTabs() {
		tabFolder.closeAll();
	}
	public void showRegistrationDialog() {
		// All tabs are closed first. If no registration view is found, nothing is shown.
		closeAllTabs();
		final Pair registrationDialog = findEditorByClass(RegistrationView.class);
		if (registrationDialog != null) {
			((RegistrationView) registrationDialog.getSecond()).showRegistration();
		}
	}
	@Override
	public boolean canClose() {
		return true;
	}

	@Override
	public String getWindowName() {
		return "AppWindow";
	}

	public final WindowState createWindowState() {
		WindowState state = new WindowState(this);
		StateProperties windowLayout = state.getProperties();
		// Weights are stored as boxed lists, so {30, 70} becomes [30, 70]. expandedWeights must
		// not be null here, or Arrays.stream throws.
		windowLayout.put("window.openConnectionsTree.weights", (List) Arrays.stream(connectionsSash.getWeights()).boxed().collect(Collectors.toList()));
		windowLayout.put("window.openConnectionsTree.expandedWeights", (List) Arrays.stream(expandedWeights).boxed().collect(Collectors.toList()));
		windowLayout.put("window.openConnectionsTree.treeViewWeights", getTreeWeights());
		windowLayout.put("window.openConnectionsTree.collapsed", collapsed);

		windowLayout.put("window.toolBar.visible", toolBar.isVisible());
		windowLayout.put("window.taskBar.minimized", collapsedBar.isVisible());
		windowLayout.put("window.taskBar.poppedOut", maximized);

		return state;
	}

	@Override
	public StateHolder getLayoutState() {
		// A new state object is built from the current widgets on each call.
		return createWindowState();
	}
}
