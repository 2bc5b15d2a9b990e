package app.eldanex.gui;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import com.google.common.base.Strings;
import com.google.common.primitives.Ints;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import t3.common.lic.LicenseState;
import t3.common.lic.LicenseNotifier;
import t3.common.lic.store.LicenseStore;
import t3.compare.sync.CompareSyncCallbacks;
import t3.datacompare.gui.DataCompareTab;
import t3.eldanex.gui.commands.CommandHandler;
import t3.eldanex.gui.commands.DefaultCommandHandler;
import t3.eldanex.gui.currentop.CurrentOperationsTab;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingTab;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnitFactory;
import t3.eldanex.gui.diagnostics.DiagnosticsTab;
import t3.eldanex.gui.editor.EditorPanel;
import t3.eldanex.gui.favorites.FavoritesTab;
import t3.eldanex.gui.migrationsql.MigrationFromSqlTab;
import t3.eldanex.gui.listeners.DocumentViewListener;
import t3.eldanex.gui.grid.GridSettings;
import t3.eldanex.gui.gridfs.GridFsTab;
import t3.eldanex.gui.index.CreateIndexDialog;
import t3.eldanex.gui.index.IndexTab;
import t3.eldanex.gui.list.ListView;
import t3.eldanex.gui.mapreduce.MapReduceTab;
import t3.eldanex.gui.menu.view.MenuView;
import t3.eldanex.gui.migrationsql.MigrationToSqlTab;
import t3.eldanex.gui.remote.RemoteControl;
import t3.eldanex.gui.reschema.ReschemaSource;
import t3.eldanex.gui.reschema.ReschemaTab;
import t3.eldanex.gui.reschema.ReschemaValidator;
import t3.eldanex.gui.reschema.units.ReschemaOptions;
import t3.eldanex.gui.search.ValueSearchTab;
import t3.eldanex.gui.sql.SqlQueryTab;
import t3.eldanex.gui.stats.AllStatsTab;
import t3.eldanex.gui.stats.CollectionStatsTab;
import t3.eldanex.gui.stats.DatabaseStatsTab;
import t3.eldanex.gui.stats.IndexPropertiesTab;
import t3.eldanex.gui.stats.ServerInfoTab;
import t3.eldanex.gui.stats.ServerStatusChartsPanel;
import t3.eldanex.gui.stats.ServerStatusTab;
import t3.eldanex.gui.stats.StatsTab;
import t3.eldanex.gui.storedfunctions.StoredFunctionsPanel;
import t3.eldanex.gui.tables.TablesTab;
import t3.eldanex.gui.users.RoleManagementTab;
import t3.eldanex.gui.users.UserManagementTab;
import t3.eldanex.gui.validation.ValidatorDialog;
import t3.eldanex.gui.views.editor.ViewEditorTab;
import t3.eldanex.gui.visual.VisualQueryTab;
import t3.eldanex.gui.visual.VisualResultTab;
import t3.eldanex.gui.welcome.WelcomeTab;
import t3.eldanex.gui.whatsnew.WhatsNewTab;
import t3.eldanex.mongodb.app.AppService;
import t3.registration.ui.RegistrationView;
import t3.reports.ReportSpec;
import t3.reports.gui.ReportsTab;
import t3.schema.SchemaDescriptor;
import t3.schema.explorer.SchemaExplorer;
import t3.shell.gui.ShellEditorTab;
import t3.shell.gui.ShellTab;
import t3.sqlnosql.connection.SqlConnectionDetails;
import t3.sqlnosql.connection.SqlConnection;
import t3.task.BsonArchiveImportTask;
import t3.tasks.ui.TasksTab;
import t3.utils.BackgroundThread;
import t3.utils.BtnName;
import t3.utils.CancelledException;
import t3.utils.ErrorUtils;
import t3.utils.ItemType;
import t3.utils.KeyPart;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.Platform;
import t3.utils.PromptUtils;
import t3.utils.PropertyMap;
import t3.utils.ScriptControl;
import t3.utils.TextUtils2;
import t3.utils.TreeItems;
import t3.utils.actions.ActionId;
import t3.utils.analytics.UsageLogger;
import t3.utils.app.MainWindowContext;
import t3.utils.auth.model.Role;
import t3.utils.auth.model.User;
import t3.utils.codegen.shell.ShellScriptGenerator;
import t3.utils.connman.ConnectAction;
import t3.utils.connman.ConnectProgressDialog;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionActions;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.ConnectionException;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ConnectionSource;
import t3.utils.connman.ViewInfo;
import t3.utils.connman.model.ServerHost;
import t3.utils.connman.direct.DirectConnection;
import t3.utils.connman.store.ConnectionStore;
import t3.utils.connman.version.MongoVersion;
import t3.utils.document.DocumentStyles;
import t3.utils.events.ShellListener;
import t3.utils.export.CopyAction;
import t3.utils.export.CopyCollectionDialog;
import t3.utils.export.CopyDatabaseDialog;
import t3.utils.export.CopyDefaultMode;
import t3.utils.export.CopyMode;
import t3.utils.export.DuplicatePolicy;
import t3.utils.export.ExportJob;
import t3.tasks.ExportTask;
import t3.utils.export.InsertionMode;
import t3.utils.export.TaskTypeDialog;
import t3.utils.export.collectionimport.ArchiveImportTab;
import t3.utils.export.collectionimport.BsonArchiveImportTab;
import t3.utils.export.collectionimport.BsonFolderImportTab;
import t3.utils.export.collectionimport.CollectionImportTab;
import t3.utils.export.collectionimport.JsonImportTab;
import t3.utils.export.exporting.dialogs.ReschemaDialog;
import t3.utils.export.config.format.model.ExportFormat;
import t3.utils.export.source.DatabaseSource;
import t3.utils.export.source.ExportSource;
import t3.utils.export.sqlimport.SqlImportTab;
import t3.utils.export.ui.ExportSelection;
import t3.utils.export.ui.ExportTab;
import t3.utils.export.ui.wizard.ExportWizardState;
import t3.utils.export.ui.wizard.ExportWizard;
import t3.utils.export.unit.CollectionExportUnit;
import t3.utils.gui.Colors;
import t3.utils.gui.Images;
import t3.utils.gui.VerticalLabel;
import t3.utils.gui.dialogs.CollectionPickerDialog;
import t3.utils.gui.dialogs.CrashFeedbackDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.ServerVersionDialog;
import t3.utils.gui.dialogs.preferences.PreferencesDialog;
import t3.utils.gui.dialogs.preferences.PreferencesPage;
import t3.utils.gui.icons.DarkIconTheme;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.icons.IconTheme;
import t3.utils.gui.icons.LightIconTheme;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.index.transfer.importer.IndexImporter;
import t3.utils.index.transfer.importer.IndexWriter;
import t3.utils.sqlmigration.MigrationFromSqlJob;
import t3.utils.listeners.NodeChangeListener;
import t3.utils.operations.model.Operation;
import t3.utils.operations.view.OperationsView;
import t3.utils.panels.PanelCreationException;
import t3.utils.probe.ConnectionProbe;
import t3.utils.progress.LoggingProgressReporter;
import t3.utils.progress.ProgressReporter;
import t3.utils.query.QueryTab;
import t3.utils.schema.loading.FieldLoader;
import t3.utils.settings.AppSettings;
import t3.utils.settings.Settings;
import t3.utils.settings.ViewType;
import t3.utils.shell.ShellProvider;
import t3.utils.shell.ShellSettings;
import t3.utils.shell.ShellType;
import t3.utils.sqlexport.MigrationJob;
import t3.utils.sqlexport.PreviewRunner;
import t3.utils.ssh.SshException;
import t3.utils.state.Persistable;
import t3.utils.state.StateHolder;
import t3.utils.state.StateManager;
import t3.utils.state.StateReader;
import t3.utils.state.Stateful;
import t3.utils.state.WindowLifecycle;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.SplitPane;
import t3.utils.swt.UiUtils;
import t3.utils.swt.WidgetFactory;
import t3.utils.tasks.ProgressTask;
import t3.utils.tasks.TaskExecutor;
import t3.utils.tasks.TaskOption;
import t3.utils.tasks.TaskState;
import t3.utils.tasks.ui.TaskStatusBar;
import t3.utils.tasks.view.TaskView;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.DatabaseObjectNode;
import t3.utils.tree.FunctionNode;
import t3.utils.tree.GridFsBucketNode;
import t3.utils.tree.IndexNode;
import t3.utils.tree.SelectableNode;
import t3.utils.tree.ServerNode;
import t3.utils.tree.TreeNode;
import t3.utils.tree.UserRoleNode;
import t3.utils.tree.UsersNode;
import t3.utils.tree.ViewNode;
import t3.utils.tree.folders.BucketsFolder;
import t3.utils.tree.folders.CollectionsFolder;
import t3.utils.tree.folders.FunctionsFolder;
import t3.utils.tree.folders.RolesFolder;
import t3.utils.tree.folders.SystemCollectionsFolder;
import t3.utils.tree.folders.UsersFolder;
import t3.utils.tree.folders.ViewsFolder;
import t3.utils.ui.LicenseNotice;
import t3.utils.ui.PanelCreationListener;
import t3.utils.ui.tabs.CollectionAwareTab;
import t3.utils.ui.tabs.TabArea;
import t3.utils.ui.tabs.TabContainer;
import t3.utils.ui.tabs.TabItemBase;
import t3.utils.ui.tabs.TabSessionRestorer;
import t3.utils.ui.tabs.TabWindow;

/**
 * Builds the main window: the menu bar, the global toolbar, the collapsible connections pane and
 * the tab folder. It also keeps one AppWindowHolder per shell so keyboard shortcuts reach the menu
 * of whichever window is active.
 *
 * Shell listener that keeps one AppWindowHolder per Shell in menuHoldersByShell and switches each holder's
 * toolbar groups as shell events arrive. It also handles save and close prompts for scripts and
 * opens the import, migration, view and aggregation editors.
 *
 * GUI actions on the navigator selection: opening tabs and copying or dropping databases,
 * collections, views, buckets and indexes.
 *
 * Window-level actions for the connection tree and editor tabs. Most actions read the first
 * selected tree item, so they assume the navigator is set.
 *
 * Window-level context that opens the application's tabs, routes report requests and serves as the
 * ShellProvider for dialogs. Most tabs go into tabFolder; the map-reduce screen goes into the host
 * of the slot it is given.
 *
 * Keeps open editor tabs, the navigator tree and each connection's cached metadata in step when
 * databases, collections, views, GridFS buckets, functions, users or roles change. Public mutators
 * do nothing once the shell is disposed.
 *
 * It also supplies the later window operations: opening and
 * saving editors, exports, tool bar visibility, license notices and window state.
 */
public final class AppContext implements Persistable, Stateful, ShellListener, MainWindowContext, ShellProvider, NodeChangeListener, WindowLifecycle {
	/**
	 * Set by the private constructor before the controls are built and set again by create;
	 * getInstance and showWhatsNew read it, so there is one window per process.
	 */
	private static AppContext instance;
	final Shell shell;

	// restores the window from its saved state, or creates and registers a new one
	public static AppContext create(Shell shell) {
		// The holder is looked up by WINDOW_KEY, the same name getWindowName returns. The reader
		// exposes the shell under the key "shell", which the restoring constructor reads back to
		// build the window.
		final StateHolder stateHolder = StateManager.getInstance().getHolder(WINDOW_KEY);
		final StateReader reader = new StateReader("shell", shell);
		// A null result means nothing was restored, so a fresh window is built. Either way its state
		// is registered for saving.
		instance = (AppContext) Persistable.restore(AppContext.class, stateHolder, reader);
		if(instance == null) {
			instance = new AppContext(shell);
		}
		instance.registerState();
		// A schema explorer's report (a double-clicked field) opens through the window.
		instance.setConnectionSource(new t3.reports.gui.ConnectionSource());
		return instance;
	}

	// the program's start: one main window, run until its shell is closed
	public static void main(String[] args) {
		// The display and shell come first because the licence check needs a parent for its
		// dialogs. When the check reports that the app has shut down, the display is disposed and
		// main returns before any window is built.
		final Display display = new Display();
		final Shell shell = new Shell(display);
		if (checkLicense(shell)) {
			display.dispose();
			return;
		}
		// The IntelliShell preferences page gets its page factory before the window exists;
		// openIntelliShell's error dialog later opens that page through PreferencesDialog.open.
		t3.utils.gui.dialogs.preferences.PreferencesDialog.register(t3.utils.gui.dialogs.preferences.PreferencesPage.INTELLISHELL,
				t3.utils.connman.shellsettings.ShellSettingsPage::new);
		// appService is still null while create runs, so nothing in construction may use it
		// directly. It is set here from a service that shares the window's task executor and a
		// connection manager of its own.
		final AppContext app = create(shell);
		app.setMongoApp(new AppService(shell, app, new t3.eldanex.mongodb.app.TransferOperations(
				new t3.utils.importexport.ImportExportService(app.getTaskExecutor(), app.getConnectionManager(), app::getShell))));
		// show opens and raises the shell; start then runs the licence and terms checks, any
		// pending startup dialogs, the crash-feedback dialog and the optional update check, in
		// that order.
		app.show();
		app.start();
		// Standard SWT event loop: readAndDispatch handles one event and returns false when the
		// queue is empty, and the thread then sleeps until more events arrive.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// Reached only after the shell is disposed, that is on a normal exit. Removing the crash
		// file here is what tells the next start that this run ended normally, since start shows
		// the feedback dialog when it still finds one.
		t3.common.diagnostics.crash.CrashTracker.getInstance().removeCrashFile();
		display.dispose();
	}

	private AppContext(Shell shell) {
		this.shell = shell;
		// The connections pane reads getInstance() while the controls are built, before create returns.
		instance = this;
		// The icons are loaded into the icons list; the dispose listener registered in
		// createControls frees them when the shell goes away.
		t3.utils.LicenseChecker.loadAppIcons(icons);
		Window.setDefaultImages((Image[]) icons.toArray(new Image[0]));
		// The minimum size is a third of the monitor's bounds in each direction, never under 400
		// pixels. On a 1920x1080 monitor that gives 640x400, because 1080/3 = 360 is raised to
		// 400.
		final Rectangle bounds = UiUtils.getMonitor(shell).getBounds();
		shell.setMinimumSize(Math.max(bounds.width/3, 400), Math.max(bounds.height/3, 400));
		shell.setImages(Window.getDefaultImages());
		// AppShellListener receives the shell's events from now on; it is attached before any
		// control exists.
		shell.addShellListener(new AppShellListener(this));

		// The theme must be known before createControls, because every tool bar and pane icon is
		// fetched from IconRegistry while the controls are built.
		ThemeSettings.INSTANCE.init(shell.getDisplay());
		IconTheme theme = (ThemeSettings.INSTANCE.isDark() ? new DarkIconTheme()
				: new LightIconTheme());
		IconRegistry.INSTANCE.setTheme(theme);
		theme.load();

		createControls();

		// The shell's bounds are tracked under the SHELL_PREFIX key once the controls exist.
		UiUtils.trackBounds(shell, SHELL_PREFIX);

		DocumentStyles.initColours(shell.getDisplay());

		// The notification timer starts only when commandHandler is set, which createControls has
		// just done, so this must stay after createControls.
		scheduleLicenseNotifications();
		showLicenseNotice();

		// A command tied to the current licence, if there is one, is run at once through the
		// command handler built in createControls.
		final t3.eldanex.gui.commands.Command saved = t3.eldanex.gui.commands.Commands.forLicense(t3.utils.LicenseChecker.getLicense());
		if (saved != null){
			commandHandler.handle(saved);
		}

		// Open tabs are redrawn only when the date display time zone or date display format
		// changes, since those alter how dates are shown; other setting changes are ignored here.
		t3.utils.settings.AppSettings.getInstance().addChangeListener(s -> {
			if (s.contains("dateDisplayTimeZone")
					|| s.contains("dateDisplayFormat")) {
				refreshTabs();
			}
		});
	}

	// restores the layout saved with the window
	AppContext(SavedState savedState, StateReader reader) {
		// The full window is built first through the private constructor; the saved layout is then
		// applied on top of the defaults it set.
		this((Shell) reader.get("shell"));
		final PropertyMap values = savedState.getValues();
		// An empty property map means no layout was saved, so the defaults from createControls
		// stay in place.
		if (values.isEmpty()) {
			return;
		}
		// The connections sash weights are applied right away, before the tool bar and collapse
		// state.
		List weights = (List) values.get("window.openConnectionsTree.weights");
		connectionsSash.setWeights(Ints.toArray(weights));
		// Unboxing a missing value would throw, so the saved map must hold this key;
		// createWindowState always writes it.
		boolean toolBarVisible = (Boolean) values.get("window.toolBar.visible");
		// Only hiding needs work here, because the tool bar is already visible after
		// createControls unless the start-up preference hid it.
		if (!toolBarVisible) {
			setToolBarVisible(toolBarVisible);
		}
		// The remaining steps are handed to afterRestore rather than run now, so they act on the
		// window after the restore step.
		afterRestore(() -> {
			// Collapsing first stores the current weights as expandedWeights; the saved expanded
			// weights on the next step then replace them, so expanding again returns to the saved
			// width.
			if ((Boolean) values.get("window.openConnectionsTree.collapsed")) {
				showAlternateLayout();
			}
			expandedWeights = Ints.toArray((List) values.get("window.openConnectionsTree.expandedWeights"));
			List treeViewWeights = (List) values.get("window.openConnectionsTree.treeViewWeights");
			// The saved weights are applied only when their count matches innerSplit's children,
			// the navigator and the operations pane; a saved pair fits only while both are
			// present.
			if (treeViewWeights.size() == innerSplit.getChildren().length) {
				innerSplit.setWeights(Ints.toArray(treeViewWeights));
			}
			// Missing task bar values default to minimized and not popped out, so the operations
			// pane is brought back to its size only when it was saved as shown and docked.
			Boolean minimizedValue = (Boolean) values.get("window.taskBar.minimized");
			Boolean poppedOutValue = (Boolean) values.get("window.taskBar.poppedOut");
			boolean taskBarMinimized = minimizedValue == null ? true : minimizedValue.booleanValue();
			if (!(poppedOutValue == null ? false : poppedOutValue.booleanValue()) && !taskBarMinimized) {
				restoreOperationsSize();
			}
		});
	}

	private AppWindowHolder mainMenu;
	/**
	 * Set by setMongoApp after construction and null until then; the tool bar lambdas and the task
	 * executor callback read it only when they run.
	 */
	AppService appService;
	/**
	 * Built on first use by getMigrationScheduler.
	 */
	private PreviewRunner migrationScheduler;
	/**
	 * Created by createScriptView when the operations pane is first built and shared with the task
	 * view; getTaskExecutor returns it.
	 */
	TaskExecutor progressService;

	private t3.reports.gui.ConnectionSource connectionSource;
	/**
	 * Set by beginShutdown; once true, createOperationsPane, maximizeOperations and
	 * restoreOperationsSize do nothing.
	 */
	private boolean closing;
	private boolean minimized = false;
	/**
	 * Application icons, shared as the default window images and disposed together with the shell.
	 */
	final List icons = new ArrayList<>();

	/**
	 * Either the shell's native tool bar or, when there is none or on macOS Monterey, a tool bar
	 * inside a composite at the top of the shell.
	 */
	protected ToolBar toolBar;
	ToolItem connectItem;
	private ToolItem collectionItem;
	private ToolItem aggregateItem;
	private ToolItem closeItem;
	private ToolItem copyItem;
	private ToolItem pasteItem;
	private ToolItem importItem;
	private ToolItem exportItem;
	private ToolItem exitItem;
	ToolItem closeItem2;
	private ToolItem findItem;
	private ToolItem redoItem;
	private ToolItem copyItem2;
	private ToolItem compareItem;
	private ToolItem deleteItem;
	private ToolItem dataMaskingItem;
	private CommandHandler commandHandler;

	/**
	 * The tab area beside the connections pane; most open* methods create their tab in it.
	 */
	TabArea tabFolder;
	/**
	 * The connections tree and its selection; it is null until createControls builds it, which is
	 * why revealItem and revealConnection check it.
	 */
	private WindowState navigator = null;
	private final t3.eldanex.gui.listeners.ChangeNotifier changeNotifier = new t3.eldanex.gui.listeners.ChangeNotifier();
	private Timer notificationTimer;

	/**
	 * Bar under the navigator that stands in for the operations pane while the pane is hidden; its
	 * buttons pop the operations out or show them again.
	 */
	private Composite collapsedBar;
	TaskStatusBar statusBar;
	Label messageLabel = null;

	/**
	 * Horizontal split between the connections pane (layoutHost) and the tab area.
	 */
	private SplitPane connectionsSash;
	/**
	 * Holds the expanded and collapsed forms of the connections pane in a StackLayout, which shows
	 * only its topControl.
	 */
	private Composite layoutHost;
	private Composite expandedArea;
	private Composite alternateArea;
	private SplitPane innerSplit;
	/**
	 * The connectionsSash weights to return to when the pane expands; kept while the pane is
	 * collapsed and saved instead of the narrow weights.
	 */
	private int[] expandedWeights;
	private boolean collapsed;

	/**
	 * Resize listener that keeps the collapsed bar narrow; it is added to the shell only while the
	 * pane is collapsed.
	 */
	private Listener shellListener;
	/**
	 * The connectionsSash's sash control and its original selection listener, found once after the
	 * first layout; the listener is removed while collapsed and added back when the pane expands.
	 */
	private Sash sash;
	private Listener sashListener;

	private static final int SASH_WIDTH = 25;
	private static final String SHELL_PREFIX = "AppWindow.shell.";
	static final int SHELL_OFFSET = t3.utils.Platform.isWindows() ? 0 : 4;
	protected Composite contentComposite;

	private static final String WINDOW_KEY = "AppWindow";

	public static AppContext getInstance() {
		return instance;
	}

	public Shell getShell() {
		return shell;
	}

	public t3.utils.connman.ConnectionManager getConnectionManager() {
		// A new manager is built on every call; a connection it opens joins the connections pane.
		return new t3.utils.connman.ShellConnectionManager(getShell()) {
			@Override
			public Connection open(ConnectionEntry entry) throws ConnectionException {
				Connection connection = super.open(entry);
				// The tree update runs later on the UI thread because open can be called from a
				// background thread, as connect does; the null and disposal checks cover a window
				// closed meanwhile.
				shell.getDisplay().asyncExec(() -> {
					if (navigator != null && !UiUtils.isDisposed(navigator.getTree()))
						navigator.getConnectionTree().updateView(true, connection);
				});
				return connection;
			}
		};
	}

	public TabArea getController() {
		return tabFolder;
	}

	public AppService getAppService() {
		return appService;
	}

	/** Runs the migrations to and from SQL; built on first use, once the application service is set. */
	public PreviewRunner getMigrationScheduler() {
		// appService must already be set on the first call, because the runner is built with its
		// import service.
		if (migrationScheduler == null)
			migrationScheduler = new PreviewRunner(progressService, appService.getImportService(), this::getShell);
		return migrationScheduler;
	}

	public TaskExecutor getTaskExecutor() {
		return progressService;
	}

	public TaskStatusBar getStatusBar() {
		return statusBar;
	}

	/**
	 * Boxed into a List so it can be stored in the saved state and handed to OperationsView.
	 */
	public List getTreeWeights() {
		return Arrays.stream(innerSplit.getWeights()).boxed()
				.collect(Collectors.toList());
	}

	public void setTreeWeights(List weights) {
		innerSplit.setWeights(Ints.toArray(weights));
	}

	public boolean isClosing() {
		return closing;
	}

	public boolean isMinimized() {
		return minimized;
	}

	/**
	 * Normal means neither closing nor minimized.
	 */
	public boolean isNormalState() {
		return !isClosing() && !isMinimized();
	}

	public void setMinimized(boolean flag) {
		this.minimized = flag;
	}

	/**
	 * The flag is stored in maximized, which createWindowState saves as
	 * "window.taskBar.poppedOut".
	 */
	public void setPoppedOut(boolean flag) {
		this.maximized = flag;
	}

	/**
	 * forceActive after setActive asks the platform to bring the window to the front even when
	 * another application has focus.
	 */
	public void show() {
		shell.open();
		shell.setActive();
		shell.forceActive();
	}

	public void start() {
		if (checkLicense(shell)) { // returns true if the app has shut down
			return;
		}

		// The terms check can end the process with System.exit when the terms are declined, so it
		// runs before anything else is shown.
		checkTerms();
		t3.utils.gui.dialogs.StartupDialogs.showPending(shell);

		// removeCrashFile returns true when a file from an earlier run was still there, which
		// means that run did not reach the normal exit in main; the user is then asked for
		// feedback.
		if (t3.common.diagnostics.crash.CrashTracker.getInstance().removeCrashFile()){
			shell.getDisplay().syncExec(() -> {
				CrashFeedbackDialog userFeedback = new CrashFeedbackDialog(shell);
				userFeedback.open();
			});
		}
		// this run's crash file, removed when the run ends normally
		t3.common.diagnostics.crash.CrashTracker.getInstance().createCrashFile();
		// The update check is posted to run later, so start returns and the window is shown before
		// the check begins.
		if (t3.utils.settings.AppSettings.getInstance().isUpdateCheckOnStartup()){
			shell.getDisplay().asyncExec(() -> appService.checkForUpdates(true));
		}
	}

	// keeps asking for a valid licence until one is present or the user closes the app
	private static boolean checkLicense(Shell shell) {

		// When no licence is required the loop is skipped and false returned. Otherwise the dialog
		// repeats until the active licence (installed or trial, as getActiveLicense picks) is
		// valid: result 0 opens the licence dialog and refreshes, result 1 closes the shell and
		// returns true, and any other result shows the dialog again.
		if (t3.utils.LicenseChecker.getLicenseMode().isLicenseRequired()) {
			while (true) {
				if (getActiveLicense().isValid())
					break;
				int result = new t3.common.lic.ui.LicenseRequiredDialog(shell,
						t3.utils.LicenseChecker.getTrialLicense() instanceof t3.common.lic.trial.TrialLicense)
								.open();
				if (result == 0) {
					t3.common.lic.ui.account.LicenseDialog.show(shell, true);
					t3.utils.LicenseChecker.refresh();
				} else if (result == 1) {
					shell.close();
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * The installed licence when the licence mode uses one, otherwise the trial licence.
	 */
	private static t3.common.lic.LicenseState getActiveLicense(){
		if (t3.utils.LicenseChecker.getLicenseMode().usesInstalledLicense()) {
			return t3.utils.LicenseChecker.getLicense();
		}
		return t3.utils.LicenseChecker.getTrialLicense();
	}

	/**
	 * Only non-commercial licences are checked, and only once three or more connections are saved.
	 * Declining the terms dialog ends the process with exit code -1; accepting clears the pending
	 * flag and saves the settings so the dialog does not come back.
	 */
	private void checkTerms() {
		if (!t3.utils.LicenseChecker.getLicense().isNonCommercial())
			return;

		final List connections = new ConnectionStore(false)
				.getConnections();
		if (connections.size() >= 3) {
			if (t3.utils.settings.AppSettings.getInstance().isNonCommercialTermsPending()) {
				if (new t3.common.lic.ui.NonCommercialTermsDialog(shell).open() != 0) {
					Logger.error("Declined non-comm terms, exiting.");
					System.exit(-1);
				} else {
					t3.utils.settings.AppSettings.getInstance().setNonCommercialTermsPending(false);
					t3.utils.settings.AppSettings.getInstance().save();
				}
			}
		}
	}

	public void refreshTabs() {
		TabArea.refreshAll();
	}
    /**
     * Holder of the main shell's menu bar and actions; refreshToolbar's group setters act on it.
     */
    private AppWindowHolder currentToolbarState;
    /**
     * Maps each open shell, the main window and every torn-off tab window, to its menu holder;
     * stateFor reads it and windowCreator adds to it.
     */
    protected HashMap menuHoldersByShell = new HashMap<>();
    private ToolItem mapReduceItem;
    private ToolItem tasksItem;
    private ToolItem schemaItem;
    private ToolItem reschemaItem;
    private ToolItem intelliShellItem;
    private ToolItem sqlItem;
    ToolItem sqlMigrationItem;
    private ToolItem usersItem;
    private ToolItem rolesItem;


    /**
     * Builds every control in a fixed order: menu bar and holder, display-wide key filters, global
     * tool bar, the connections pane with its collapsed form, the navigator, the operations pane
     * and its collapsed bar, the tab area, then the sash wiring. The order matters: innerSplit
     * must exist before the navigator, and the navigator before createOperationsPane and
     * maximizeOperations.
     */
    protected void createControls() {
        // One column with no margins or spacing, so the tool bar and the main split sit flush
        // against the shell's edges.
        shell.setLayout(GridLayoutBuilder
                        .swtDefaults()
                        .numColumns(1)
                        .equalWidth(false)
                        .spacing(0,0)
                        .margins(0, 0)
                        .extendedMargins(0,0,0,0)
                        .create());
        boolean macOs = Platform.isMac();
        Menu bar = new Menu(this.shell, SWT.BAR);
        shell.setMenuBar(bar);

        // The main shell's holder is built on the menu bar with the eight top menus in their
        // menu-bar order.
        currentToolbarState = new AppWindowHolder(this,null,bar);
        currentToolbarState.setMainWindow(true);
        currentToolbarState.createFileMenu();
        currentToolbarState.createEditMenu();
        currentToolbarState.createDatabaseMenu();
        currentToolbarState.createCollectionMenu();
        currentToolbarState.createIndexMenu();
        currentToolbarState.createDocumentMenu();
        currentToolbarState.createToolsMenu();
        currentToolbarState.createHelpMenu();

        menuHoldersByShell.put(shell,currentToolbarState);

        // One tracker records which shell was activated last; it is attached to the main shell
        // here and to every tab window in windowCreator.
        ShellActivationTracker shellTracker = new ShellActivationTracker();
        // Tab windows attach the same tracker in windowCreator. The active shell can therefore be the
        // main window or any tab window.
        shell.addShellListener(shellTracker);
        
        // Returns the holder of the shell the tracker last saw activated, or null, logged, when
        // that shell has none.
        var holderSupplier = (Supplier<AppWindowHolder>)()->{
            Shell shell = shellTracker.getActiveShell();
            AppWindowHolder menuWrapper = this.stateFor(shell);
            if(menuWrapper == null){
                Logger.debug("no shell menu found for shell: " + shell);
            }
            return menuWrapper;
        };
        // shortcuts of the active window's menu take precedence over the focused widget
        var filter = (Listener)event -> {
            // Events a previous filter already consumed are skipped; clearing doit when the holder
            // handles the key stops SWT from delivering it to the focused widget.
            if(!event.doit)return;
            var menuWrapper = holderSupplier.get();
            if(menuWrapper != null && menuWrapper.getActions().handleKeyDown(event.keyCode,event.stateMask)) {
                event.doit = false;
            }
        };
        // The same scheme for traversal keys, which SWT sends as Traverse events rather than
        // KeyDown events.
        var altFilter = (Listener)event -> {
            if(!event.doit)return;
            var menuWrapper = holderSupplier.get();
            if(menuWrapper != null && menuWrapper.getActions().handleTraverse(event.keyCode,event.stateMask)) {
                event.doit = false;
            }
        };
        Display display = shell.getDisplay();
        // The filters are on the Display, so they see keys for every shell, tab windows included.
        display.addFilter(SWT.KeyDown,filter);
        display.addFilter(SWT.Traverse,altFilter);

        // Spacing between tool items: 5 pixels between items of a group on Windows, and 25 on
        // Windows or 10 elsewhere between groups.
        var leftToolMargin = 5;
        var rightMargin = Platform.isWindows() ? 25 : 10;
        boolean windows = Platform.isWindows();
        boolean enterprise = LicenseChecker.getLicense().isEnterprise();
        boolean professional = LicenseChecker.getLicense().isProfessional();
        boolean isMacOsMonterey = Platform.isMacOsMonterey();
        // On macOS Monterey the composite tool bar is always used; elsewhere the shell's native
        // tool bar is tried first, and getToolBar returns null where the platform has none.
        if (!isMacOsMonterey) {
            this.toolBar = this.shell.getShell().getToolBar();
        }
        // Fallback: a tool bar inside a composite that spans the shell's width, with a bottom
        // border painted on Windows and Monterey.
        if (null == toolBar) {
            Composite holder = new AlternateBackgroundComposite(this.shell, SWT.NONE);
            GridData complHolderLayout = LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, false).create();
            holder.setLayoutData(complHolderLayout);
            if(isMacOsMonterey) {
                holder.setLayout(GridLayoutBuilder.fillDefaults().extendedMargins(10,1,8,8).create());
            } else {
                holder.setLayout(GridLayoutBuilder.fillDefaults().extendedMargins(0,0,4,4).create());
            }
            // The border is drawn in the background colour while the tool bar is hidden, so a
            // hidden bar leaves no line.
            holder.addPaintListener(event -> {
                if(Platform.isWindows() || isMacOsMonterey) {
                    Color color = Theme.getColor("smooth-border", Colors.rgb(203, 202, 203));
                    UiUtils.drawBorder(event.gc, holder, this.toolBar.isVisible() ? color : holder.getBackground(), false, true, false, false);
                }
            });
            this.toolBar = WidgetFactory.TOOLBAR.create(holder);
            GridData toolBarLayout = LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create();
            toolBar.setLayoutData(toolBarLayout);
            toolBar.setBackground(holder.getBackground());
        } else {
            toolBar.setForeground(Colors.getToolBarForeground());
            // draws a dark theme arrow over the drop down items of the native tool bar
            toolBar.addPaintListener((event)->{
                if(ThemeSettings.INSTANCE.isDark()) {
                    for(ToolItem item: toolBar.getItems()) {
                        Rectangle bounds = item.getBounds();
                        if ((item.getStyle() & SWT.DROP_DOWN) != 0) {
                            Image image = Images.get("t3/utils/Icons8/dark/Dropdown-arrow.png");
                            Rectangle rect = image.getBounds();
                            // The arrow image is drawn 5 scaled pixels in from the item's right
                            // edge, near the tool bar's vertical middle, at 9x6 pixels.
                            event.gc.drawImage(image, rect.x, rect.y, rect.width, rect.height, (bounds.x + bounds.width) - rect.width - UiUtils.scaleX(5), (toolBar.getBounds().height / 2) - rect.height + UiUtils.scaleY(Platform.isMacCatalinaOrEarlier() ? 2 : 1)  , 9, 6);
                        }
                    }
                }
            });
            GridData toolBarLayout = LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, false).create();
            toolBar.setLayoutData(toolBarLayout);
            // The native tool bar is redrawn on every shell resize so the painted arrows follow
            // the items.
            this.getShell().addListener(SWT.Resize, (event)->toolBar.redraw());
        }
        this.connectItem = new ToolItem(this.toolBar, SWT.DROP_DOWN);
        // Data key that UI tests use to find the Connect button.
        connectItem.setData("SWTBOT_ID_KEY_TOOLBAR_CONNECT_BUTTON", 1);
        connectItem.setText(BtnName.CONNECT.getName());
        connectItem.setToolTipText(BtnName.CONNECT.getToolTipText());
        connectItem.setImage(IconRegistry.getImage(IconKey.GlobalToolBarConnect));
        // The drop-down listener offers recent connections from the arrow part of Connect.
        connectItem.addSelectionListener(new RecentConnectionsDropDownListener(this,this.toolBar));

        // Each quick-connect action is enabled only while the service has quick connections for
        // it, and runs by connecting every one of them with source QUICK_CONNECT. The lambdas read
        // appService when they run, so they work although appService is set after construction.
        var appState = currentToolbarState.getActions();
        for(ActionId action: ConnectionActions.QUICK_CONNECT_ACTIONS){
            appState.action(action).enabledWhen((Predicate<Void>) v -> appService.hasQuickConnections(action))
                    .onExecute(()->appService.getQuickConnections(action).forEach(li->{
                appService.connect(li, true, ConnectionSource.QUICK_CONNECT);
            }));
        }

        // On macOS without Monterey a separator follows Connect; Monterey uses a fixed 25-pixel
        // spacer between groups, other systems a spacer of rightMargin.
        if (macOs && !isMacOsMonterey)
            new ToolItem(this.toolBar, SWT.SEPARATOR);
        if (isMacOsMonterey)
            UiUtils.addSpacer(this.toolBar, 25, false);
        else
            UiUtils.addSpacer(this.toolBar, rightMargin, true);
        this.collectionItem = new ToolItem(this.toolBar, SWT.PUSH);
        this.collectionItem.setText(BtnName.COLLECTION.getName());
        this.collectionItem.setImage(IconRegistry.getImage(IconKey.GlobalToolBarCollection));
        this.collectionItem.setToolTipText(BtnName.COLLECTION.getToolTipText());
        this.collectionItem.addSelectionListener(new CollectionButtonListener(this));

        // Small spacers between the items of a group are added on Windows only.
        if (windows)
            UiUtils.addSpacer(this.toolBar, leftToolMargin, true);
        this.intelliShellItem = new ToolItem(this.toolBar, SWT.PUSH);
        this.intelliShellItem.setText(BtnName.INTELLISHELL.getName());
        this.intelliShellItem.setImage(IconRegistry.getImage(IconKey.GlobalToolBarIntelliShell));
        this.intelliShellItem.setToolTipText(BtnName.INTELLISHELL.getToolTipText());
        // IntelliShell, SQL, Aggregate, Map-Reduce, Schema, Users and Roles start disabled;
        // updateToolbar enables them from the tree's selection.
        this.intelliShellItem.setEnabled(false);
        this.intelliShellItem.addSelectionListener(new IntelliShellButtonListener(this));

        if (windows)
            UiUtils.addSpacer(this.toolBar, leftToolMargin, true);
        this.sqlItem = new ToolItem(this.toolBar, SWT.PUSH);
        setToolItemText(this.sqlItem, BtnName.SQL.getName());
        this.sqlItem.setImage(IconRegistry.getImage(IconKey.GlobalToolBarSQL));
        this.sqlItem.setToolTipText(BtnName.SQL.getToolTipText());
        this.sqlItem.setEnabled(false);
        this.sqlItem.addSelectionListener(new SqlButtonListener(this));

        if (windows)
            UiUtils.addSpacer(this.toolBar, leftToolMargin, true);
        this.aggregateItem = new ToolItem(this.toolBar, SWT.PUSH);
        this.aggregateItem.setText(BtnName.AGGREGATE.getName());
        this.aggregateItem.setToolTipText(BtnName.AGGREGATE.getToolTipText());
        this.aggregateItem.setEnabled(false);
        this.aggregateItem.setImage(IconRegistry.getImage(IconKey.GlobalToolBarAggregation));
        this.aggregateItem.addSelectionListener(new AggregateButtonListener(this));

        if (windows)
            UiUtils.addSpacer(this.toolBar, leftToolMargin, true);
        this.mapReduceItem = new ToolItem(this.toolBar, SWT.PUSH);
        this.mapReduceItem.setText(BtnName.MAPREDUCE.getName());
        this.mapReduceItem.setImage(IconRegistry.getImage(IconKey.GlobalToolBarMapReduce));
        this.mapReduceItem.setToolTipText(BtnName.MAPREDUCE.getToolTipText());
        this.mapReduceItem.setEnabled(false);
        this.mapReduceItem.addSelectionListener(new MapReduceButtonListener(this));


        // The spacer before Compare is added only for the enterprise and professional editions;
        // the else binds to the inner if, so other editions get no spacer at all there.
        if (enterprise || professional)
            if (isMacOsMonterey)
                UiUtils.addSpacer(this.toolBar, 25, false);
            else
                UiUtils.addSpacer(this.toolBar, rightMargin, true);
        this.compareItem = new ToolItem(this.toolBar, SWT.PUSH);
        setToolItemText(this.compareItem, BtnName.COMPARE.getName());
        this.compareItem.setImage(IconRegistry.getImage(IconKey.GlobalToolBarDCS));
        this.compareItem.setToolTipText(BtnName.COMPARE.getToolTipText());
        // The Compare and Data Masking listeners are given the main shell's holder rather than the
        // window.
        this.compareItem.addSelectionListener(new CompareDataListener(currentToolbarState));

        if (windows)
            UiUtils.addSpacer(this.toolBar, leftToolMargin, true);
        this.schemaItem = new ToolItem(this.toolBar, SWT.PUSH);
        setToolItemText(this.schemaItem, BtnName.SCHEMA.getName());
        this.schemaItem.setImage(IconRegistry.getImage(IconKey.GlobalToolBarSchema));
        this.schemaItem.setToolTipText(BtnName.SCHEMA.getToolTipText());
        this.schemaItem.setEnabled(false);
        this.schemaItem.addSelectionListener(new SchemaButtonListener(this));

        // Reschema, Export and Import are created with style SWT.NONE; the other buttons are push
        // items or drop-downs.
        this.reschemaItem = new ToolItem(this.toolBar, SWT.NONE);
        setToolItemText(this.reschemaItem, BtnName.RESCHEMA.getName());
        this.reschemaItem.setImage(IconRegistry.getImage(IconKey.GlobalToolbarReschema));
        this.reschemaItem.setToolTipText(BtnName.RESCHEMA.getToolTipText());
        this.reschemaItem.addSelectionListener(new ReschemaToolbarListener(this));
        if (isMacOsMonterey)
            UiUtils.addSpacer(this.toolBar, 25, false);
        else
            UiUtils.addSpacer(this.toolBar, rightMargin, true);
        this.tasksItem = new ToolItem(this.toolBar, SWT.PUSH);
        this.tasksItem.setText(BtnName.TASKS.getName());
        this.tasksItem.setImage(IconRegistry.getImage(IconKey.GlobalToolBarTasks));
        this.tasksItem.setToolTipText(BtnName.TASKS.getToolTipText());
        this.tasksItem.addSelectionListener(new TasksButtonListener(this));

        if (windows)
            UiUtils.addSpacer(this.toolBar, leftToolMargin, true);
        this.exportItem = new ToolItem(this.toolBar, SWT.NONE);
        setToolItemText(this.exportItem, BtnName.EXPORT.getName());
        this.exportItem.setImage(IconRegistry.getImage(IconKey.GlobalToolBarExport));
        this.exportItem.setToolTipText(BtnName.EXPORT.getToolTipText());
        this.exportItem.addSelectionListener(new ExportButtonListener(this));

        if (windows)
            UiUtils.addSpacer(this.toolBar, leftToolMargin, true);
        this.importItem = new ToolItem(this.toolBar, SWT.NONE);
        setToolItemText(this.importItem, BtnName.IMPORT.getName());
        this.importItem.setImage(IconRegistry.getImage(IconKey.GlobalToolBarImport));
        this.importItem.setToolTipText(BtnName.IMPORT.getToolTipText());
        this.importItem.addSelectionListener(new ImportButtonListener(this));

        if (windows)
            UiUtils.addSpacer(this.toolBar, leftToolMargin, true);
        this.dataMaskingItem = new ToolItem(this.toolBar, SWT.PUSH);
        this.dataMaskingItem.setText(BtnName.DATAMASKING.getName());
        this.dataMaskingItem.setImage(IconRegistry.getImage(IconKey.GlobalToolBarDataMasking));
        this.dataMaskingItem.setToolTipText(BtnName.DATAMASKING.getToolTipText());
        this.dataMaskingItem.addSelectionListener(new OpenDataMaskingListener(currentToolbarState));

        this.sqlMigrationItem = new ToolItem(this.toolBar, SWT.DROP_DOWN);
        this.sqlMigrationItem.setText(BtnName.SQLMIGRATION.getName());
        this.sqlMigrationItem.setImage(IconRegistry.getImage(IconKey.GlobalToolBarSQLMigration));
        this.sqlMigrationItem.setToolTipText(BtnName.SQLMIGRATION.getToolTipText());
        this.sqlMigrationItem.addSelectionListener(new SqlMigrationDropDownListener(this, this.toolBar));
        if (isMacOsMonterey) {
            UiUtils.addSpacer(this.toolBar, 25, false);
        } else {
            UiUtils.addSpacer(this.toolBar, rightMargin, true);
        }
        this.usersItem = new ToolItem(this.toolBar, SWT.PUSH);
        setToolItemText(this.usersItem, BtnName.USERS.getName());
        this.usersItem.setImage(IconRegistry.getImage(IconKey.GlobalToolBarUsers));
        this.usersItem.setToolTipText(BtnName.USERS.getToolTipText());
        this.usersItem.setEnabled(false);
        this.usersItem.addSelectionListener(new ToolbarLogUsersListener(this));

        if (windows)
            UiUtils.addSpacer(this.toolBar, leftToolMargin, true);
        this.rolesItem = new ToolItem(this.toolBar, SWT.PUSH);
        setToolItemText(this.rolesItem, BtnName.ROLES.getName());
        this.rolesItem.setImage(IconRegistry.getImage(IconKey.GlobalToolBarRoles));
        this.rolesItem.setToolTipText(BtnName.ROLES.getToolTipText());
        this.rolesItem.setEnabled(false);
        this.rolesItem.addSelectionListener(new ToolbarLogRolesListener(this));

        if (windows)
            UiUtils.addSpacer(this.toolBar, leftToolMargin, true);
        if (isMacOsMonterey)
            UiUtils.addSpacer(this.toolBar, 25, false);
        else
            UiUtils.addSpacer(this.toolBar, rightMargin, true);
        ToolItem feedbackItem = new ToolItem(this.toolBar, SWT.PUSH);
        feedbackItem.setImage(IconRegistry.getImage(IconKey.GlobalToolBarFeedback));
        feedbackItem.setText(BtnName.FEEDBACK.getName());
        feedbackItem.setToolTipText(BtnName.FEEDBACK.getToolTipText());
        feedbackItem.addSelectionListener(new FeedbackButtonListener(this));

        // A true value under this key hides the tool bar on start; toggleToolBar writes it as the
        // inverse of the tool bar's visibility.
        if(AppSettings.getInstance().getPreferences().getBoolean("AppWindow.shell.",false)){
            setToolBarVisible(false);
        }

        // The command handler must exist before scheduleLicenseNotifications and
        // showLicenseNotice, which the constructor calls after this method returns.
        commandHandler = new DefaultCommandHandler(this.shell, SWT.NONE);

        connectionsSash = new SplitPane(this.shell, SWT.NONE);
        layoutHost = new Composite(connectionsSash,SWT.NONE);
        // StackLayout shows only topControl, so the pane switches between expandedArea and
        // alternateArea without rebuilding either.
        StackLayout localStackLayout = new StackLayout();
        layoutHost.setLayout(localStackLayout);
        layoutHost.setLayoutData(GridDataFactory.swtDefaults()
                .align(SWT.FILL, SWT.FILL).grab(true, true).create());
        // Any resize of the host re-pins the collapsed width through handleResize.
        layoutHost.addListener(SWT.Resize, (Listener) event -> handleResize());

        expandedArea = new Composite(layoutHost, SWT.NONE);
        // Top margin of 8 pixels everywhere but macOS.
        expandedArea.setLayout(GridLayoutBuilder.fillDefaults().margins(0,0).extendedMargins(0,0, Platform.isMac()?0:8, 3).spacing(0,0).create());
        // collapsed connections pane
        alternateArea = new Composite(layoutHost, SWT.BORDER);
        alternateArea.setLayout(GridLayoutBuilder.fillDefaults().margins(0,0).extendedMargins(0,0,0,0).spacing(0,0).create());
        alternateArea.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.CENTER,
            SWT.FILL).grab(false, false).create());

        // A narrow column: the expand button at the top and, below it, a label turned by -90
        // degrees.
        Composite t = new Composite(alternateArea,SWT.NONE);
        t.setLayout(GridLayoutBuilder.fillDefaults().margins(0,0).spacing(0,0).extendedMargins(0,0,0,0).create());
        t.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.CENTER,
                SWT.FILL).grab(true, false).create());

        ToolBar pane2ToolBar = WidgetFactory.TOOLBAR.create(t);
        pane2ToolBar.setBackground(t.getBackground());

        ToolItem expandButton = new ToolItem(pane2ToolBar, SWT.PUSH);
        expandButton.setToolTipText("Expands the connections pane");
        expandButton.setImage(IconRegistry.getImage(IconKey.ExpandRight));
        expandButton.addSelectionListener(new ExpandConnectionsListener(this));

        Composite pane2Body = new Composite(alternateArea,SWT.NONE);
        pane2Body.setLayout(GridLayoutBuilder.fillDefaults().create());
        pane2Body.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true,true).create());

        VerticalLabel pane2Label = new VerticalLabel(pane2Body,"Connections",-90.0F);
        pane2Label.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true,true).align(SWT.FILL, SWT.FILL).create());
        pane2Label.addMouseListener(new ConnectionsLabelMouseListener(this));

        // Vertical split: the navigator on top, the operations pane below.
        innerSplit = new SplitPane(expandedArea,SWT.VERTICAL);
        innerSplit.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true,true).create());

        WindowState nav = navigator;
        // The navigator is created inside innerSplit, so it becomes innerSplit's first child.
        navigator = WindowState.create(this.innerSplit,this);
        navigator.addSelectionListener(new MainSelectionListener(this));
        // Resizes of the navigator also re-pin the collapsed width.
        navigator.getControl().addListener(SWT.Resize, (Listener) event -> handleResize());
        // the connections pane's tool bar (the navigator's first child) collapses the pane to its bar
        ToolItem collapseBtn = new ToolItem((ToolBar) ((Composite) navigator.getControl()).getChildren()[0], SWT.PUSH);
        collapseBtn.setToolTipText("Collapses the connections pane");
        collapseBtn.setImage(IconRegistry.getImage(IconKey.CollapseLeft));
        collapseBtn.addListener(SWT.Selection, event -> toggleLayout());

        // The operations pane becomes innerSplit's second child and the collapsed bar sits below
        // the split in expandedArea; maximizeOperations then shows only the navigator and the
        // collapsed bar, so the operations pane starts hidden.
        createOperationsPane();
        createCollapsedBar(expandedArea,innerSplit);
        maximizeOperations();
        // 70/30 is the split used when the operations pane is shown; expandedWeights starts as 2:5
        // and is replaced further down once the tab area exists.
        this.innerSplit.setWeights(new int[] {70, 30});
        expandedWeights = new int[] {2,5};

        navigator.getConnectionTree().refreshIfChanged();

        // Every torn-off tab window gets its own menu holder, registered by its shell, and the
        // activation tracker, so the key filters follow it.
        Consumer windowCreator = (Consumer<TabWindow>) window -> {
            AppWindowHolder menuWrapper = new AppWindowHolder(this,window.getWindow());
            menuWrapper.create();
            menuHoldersByShell.put(window.getShell(),menuWrapper);
            window.getShell().addShellListener(shellTracker);
        };
        // The tab area becomes connectionsSash's second child, after layoutHost.
        tabFolder = TabArea.create(connectionsSash,windowCreator);
        currentToolbarState.setTabFolder(tabFolder);
        // the menus follow the kind of view in front
        tabFolder.addListener(SWT.Selection, e -> closeControl(tabFolder));
        connectionsSash.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).indent(0,0).span(1,1).grab(true,true).create());
        // Default 25/75 split between the connections pane and the tab area.
        connectionsSash.setWeights(new int[] {25,75});

        // Used only while collapsed: on each shell resize the narrow width is recomputed from the
        // new client width.
        shellListener = event -> connectionsSash.setWeights(computeSashWeights());

        String settingName = "AppWindow.lhs_rhs_sash.";
        // When the sash weights are saved, a collapsed pane stores expandedWeights rather than its
        // narrow weights, so the next start opens at the expanded width.
        UiUtils.bindSashWeights(shell,settingName,connectionsSash, (Listener)(e)->{
            if(connectionsSash.isDisposed())return;

            if(collapsed){
                AppSettings.getInstance().getPreferences().putInts(settingName + UiUtils.getShellKey(shell),expandedWeights);
            } else {
                AppSettings.getInstance().getPreferences().putInts(settingName + UiUtils.getShellKey(shell),connectionsSash.getWeights());
            }
        });

        // The weights in place after binding become the expanded ones, and the expanded pane is
        // shown with them.
        expandedWeights = connectionsSash.getWeights();
        localStackLayout.topControl = expandedArea;
        connectionsSash.setWeights(expandedWeights);
        layoutHost.layout(true, true);

        // Posted and then delayed 10 ms, so the SplitPane has created its Sash child before it is
        // searched for; the disposal checks cover a window closed in that time.
        this.shell.getDisplay().asyncExec(()->{
            if(shell.isDisposed())return;
            this.shell.getDisplay().timerExec(10,()->{
                if (shell.isDisposed()) return;
                Control[] controls = null;
                try {
                    controls = connectionsSash.getChildren();
                } catch(SWTException e){
                    // A disposed sash pane means the window is going away, so the search stops
                    // quietly; any other SWT error is rethrown.
                    if(e.code == SWT.ERROR_WIDGET_DISPOSED)return;
                    throw e;
                }
                for(var c: controls){
                    if(c instanceof Sash){
                        this.sash = (Sash)c;
                        // The sash's first selection listener is kept so showAlternateLayout can
                        // detach it and showMainLayout can attach it again.
                        sashListener = c.getListeners(SWT.Selection)[0];
                        // releasing the sash while collapsed computes the expanded weights and restores the main layout
                        var defaultListener = (Listener)(e)->{
                            if(collapsed) {
                                Control[] composites = connectionsSash.getChildren();
                                Control leftHandSide = composites[0];
                                Control rightHandSide = composites[1];

                                Rectangle startBounds = leftHandSide.getBounds();
                                Rectangle rhsStartBounds = rightHandSide.getBounds();
                                Rectangle sashBounds = c.getBounds();
                                var sashWidth = sashBounds.width;
                                // The narrowest width in pixels either side may be given.
                                int min = 125;
                                Point p = Display.getCurrent().getCursorLocation();
                                // The cursor position is converted into the focus control's
                                // coordinates and its x is used as the drag distance.
                                Point rp = Display.getCurrent().getFocusControl().toControl(p);
                                // Example: left side at x=0 with width 25, a 5-pixel sash, right
                                // side at x=30 with width 970 gives a total of 1000; a delta of
                                // 300 widens the left to 325 and moves the right to x=330 with
                                // width 670.
                                var totalWidth = rhsStartBounds.x + rhsStartBounds.width - startBounds.x;
                                int delta = rp.x;
                                startBounds.width += delta ;
                                rhsStartBounds.x += delta;
                                rhsStartBounds.width -= delta;
                                // A left side under 125 is raised to 125 and the right is placed
                                // after it and the sash: from the same start a delta of 50 gives
                                // 75, raised to 125, with the right at x=130 and width
                                // 1000-130=870.
                                if(startBounds.width  < min) {
                                    startBounds.width = min;
                                    rhsStartBounds.x = startBounds.x + startBounds.width + sashWidth;
                                    rhsStartBounds.width = totalWidth - rhsStartBounds.x;
                                }
                                // Likewise a right side under 125 is set to 125 and the left gets
                                // the rest less the sash: with total 1000 and sash 5, the left
                                // becomes 870.
                                if(rhsStartBounds.width < min){
                                    startBounds.width = totalWidth - min - sashWidth;
                                    rhsStartBounds.x = startBounds.x + startBounds.width + sashWidth;
                                    rhsStartBounds.width = min;
                                }

                                // The two pixel widths become the expanded weights that
                                // showMainLayout applies.
                                expandedWeights = new int[]{startBounds.width, rhsStartBounds.width};

                                showMainLayout();
                            }
                        };
                        // MouseUp fires when the drag ends, so the pane expands once the sash is
                        // released.
                        c.addListener(SWT.MouseUp,defaultListener);

                    }
                }
            });
        });
        updateTitle();
        // The title is rebuilt whenever the licence observable notifies its observers.
        LicenseChecker.getLicenseObservable().addObserver((obs,arg)->{
            updateTitle();
        });
        // Images hold operating-system resources, so the icons are disposed when the shell is.
        this.shell.addDisposeListener((event)->{
            for(Image img: (List<Image>) this.icons){
                if(img != null)
                    img.dispose();
            }
        });
        // The tab session restore and the What's New check run later, after the constructor
        // returns; What's New is queued again behind the restored tabs.
        UiUtils.runLater(()-> {
            TabSessionRestorer.restore(tabFolder,windowCreator);
            UiUtils.runLater(this::showWhatsNewIfNeeded);
        });
    }

    /**
     * Never on the very first launch. Otherwise What's New shows when it is enabled and the last
     * recorded version does not match the running one; a null last version counts as not matching.
     */
    private boolean shouldShowWhatsNew(){
        if(AppSettings.getInstance().isFirstLaunch())
            return false;
        var current = LicenseChecker.getVersionInfo().getVersion();
        var previous = AppSettings.getInstance().getLastVersion();
        var performedLatest = previous != null && previous.matches(current);
        var shouldCheckLatest = AppSettings.getInstance().isWhatsNewEnabled();
        return !performedLatest && shouldCheckLatest;
    }

    private void showWhatsNewIfNeeded(){
        if(shouldShowWhatsNew()){
            var ctx = AppContext.getInstance();
            ctx.showWhatsNew();
        }
    }



    /**
     * Checked together with closing by maximizeOperations and restoreOperationsSize.
     */
    private boolean exiting = false;
	/**
	 * Saved as "window.taskBar.poppedOut"; setPoppedOut sets it, while maximizeOperations and
	 * restoreOperationsSize clear it.
	 */
	private boolean maximized;
	TabArea panel;
    /**
     * Task view of the background operations, created once and moved between containers by
     * createOperationsPane.
     */
    TaskView scriptView;
    

	
    /**
     * Reuses the What's New tab when WhatsNewTab.getCurrent finds one. Otherwise it creates the
     * tab and a closable container in the active area's host; if SWT fails while creating it, the
     * error is logged and nothing opens.
     */
    void showWhatsNew() {
		TabArea tabFolder = instance.getController().getActiveArea();
		WhatsNewTab tab = null;
		TabContainer tabItem = WhatsNewTab.getCurrent();
		if (tabItem == null) {
			try {
				tab = WhatsNewTab.create(tabFolder);
				TabArea folderHost = tabFolder.getHost();
				tabItem = folderHost.createContainer(tabFolder, false);
				tabItem.setShowClose(true);
				tabItem.setText("What's New");
			} catch (SWTError e) {
				Logger.error(e, "What's New Tab cannot be created");
				return;
			}
		} else {
			tab = (WhatsNewTab) tabItem.getContent();
		}
		// setControl runs in both cases, so a reused tab is shown again with its content and then
		// selected and focused.
		tabItem.setControl(tab);
		tabFolder.setSelection(tabItem);
		tab.setFocus();
	}

	protected void setPanelVisible(boolean visible) {
		panel.setVisible(visible);
		
	}

	private static void setToolItemText(ToolItem button, String text) {
		if (Platform.isWindows()) {
			button.setText(new String(new char[]{}) + text + new String(new char[]{}));
		} else {
			button.setText(text);
		}
	}
	
    /**
     * Example: a trial licence with no OrganizationName setting gives the product name, the
     * edition's display string, " for MongoDB" and then " - TRIAL LICENSE".
     */
    private void updateTitle() {
        LicenseState licenseInfo = LicenseChecker.getLicense();
        String title = LicenseChecker.getName() + " " + licenseInfo.edition().displayString() + " for ";
        if (Settings.getProperty("OrganizationName") != null) {
            title += Settings.getProperty("OrganizationName");
        } else {
            title += "MongoDB";
        }
        if (licenseInfo.isTrial()) {
            title += " - TRIAL LICENSE";
        } else if (licenseInfo.isNonCommercial()) {
            title += " - Non-Commercial License";
        }
        // Development builds append a bracketed marker; a readable revision file adds its trimmed
        // content, or "<unknown>" when reading fails.
        if (LicenseChecker.isDevelopment()) {
            title += " [development";
            File revisionFile = new File("");
            if (revisionFile.canRead()) {
                String revision = "<unknown>";
                try {
					revision = FileUtils.readFileToString(revisionFile, "UTF-8").trim();
				} catch (IOException e) {
                    // keep "<unknown>"
				}
                title += ", " + revision;
            }
            title += "]";
        }
        shell.setText(title);
    }

    /**
	 * Creates the background operations view under the given container.
	 */
	public TaskView createScriptView(final Composite container) {
		// The executor is created here, so getTaskExecutor returns null until the operations pane
		// has been built. Each added task is reported to the application service, which must be
		// set by the time a task is added.
		progressService = new TaskExecutor(task -> appService.onTaskAdded(task));
        // The label updater and the task view both listen to the executor.
        progressService.addListener(new OperationsLabelUpdater(this));
        scriptView = new TaskView(container, progressService);			
        progressService.addListener(scriptView);	        
        // The theme is applied on a later UI turn, after the view exists.
        scriptView.getDisplay().asyncExec(() -> UiUtils.applyTheme(scriptView, Theme.current()));
		return scriptView;
	}
	
    /**
     * Builds the operations pane as innerSplit's second child: a bordered title row with Clear,
     * Pop out and Minimize buttons over the task view. On later calls the existing task view is
     * moved into the new container instead of being rebuilt, so its tasks are kept.
     */
    public void createOperationsPane() {

        // Nothing is built while closing or once innerSplit has been disposed.
        if (closing || innerSplit.isDisposed()) {
            return;
        }
    	contentComposite = new Composite(innerSplit, SWT.NONE);
		contentComposite.setLayout(GridLayoutBuilder.create().numColumns(1).equalWidth(false).spacing(5, 0).margins(0, 0).extendedMargins(5, 0, 1, 2).build());
		Composite bottomComposite = new Composite(contentComposite, SWT.NONE);
		bottomComposite.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		bottomComposite.setLayout(GridLayoutBuilder.create().numColumns(1).spacing(5, 0).margins(0, 0).extendedMargins(0, 0, 0, 0).build());

		
    	final Composite titlePanel;
        titlePanel = new Composite(bottomComposite, SWT.NONE);
        titlePanel.setLayoutData(LayoutDataBuilder.create().align(GridData.FILL, SWT.CENTER).grab(true, false).build());
        titlePanel.setLayout(GridLayoutBuilder.create().numColumns(2).margins(3, 4).extendedMargins(0, 0, 0, 1).build());
        titlePanel.addPaintListener(e -> {
			UiUtils.drawBorderSides(e.gc, titlePanel,
					Theme.get("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)),
					true, false, true, true);
		});

        
        final Label titleLabel = new Label(titlePanel, SWT.NONE);
        titleLabel.setText("Operations");
        titleLabel.setBackground(titlePanel.getBackground());
        titleLabel.setLayoutData(LayoutDataBuilder.create().align(GridData.FILL, SWT.CENTER).grab(true, false).build());
        titleLabel.addMouseListener(new MainDoubleClickListener(this));
        
        final ToolBar bottomToolBar = WidgetFactory.TOOLBAR.create(titlePanel);
		bottomToolBar.setBackground(titlePanel.getBackground());
		
		final ToolItem clearAll = new ToolItem(bottomToolBar, SWT.PUSH);
        clearAll.setToolTipText("Clears all finished operations");
        clearAll.setImage(IconRegistry.getImage(IconKey.Clear));
        clearAll.addSelectionListener(new ClearListListener(this));
        
		final ToolItem popOut = new ToolItem(bottomToolBar, SWT.PUSH);
        popOut.setToolTipText("Pop out into full tab");
        popOut.setImage(IconRegistry.getImage(IconKey.PopOut));
        popOut.addSelectionListener(new MainDropDownListener(this));
        
		final ToolItem minimize = new ToolItem(bottomToolBar, SWT.PUSH);
		// Component id that UI tests use to find the hide button; the collapsed bar's show button
		// carries the matching id.
		minimize.setData("@@_3T_COMPONENT_ID_@@", "BACKGROUND_OPERATIONS_HIDE_BUTTON");
        minimize.setToolTipText("Minimizes the operations pane");
        minimize.setImage(IconRegistry.getImage(IconKey.ExpandDown));
        minimize.addSelectionListener(new MainConnectListener(this));
        
        // The first call creates the executor and the task view; later calls reparent the existing
        // view.
        if (scriptView == null) {
        	createScriptView(bottomComposite);
        } else {
			scriptView.setParent(bottomComposite);
        }
				
        // Themes are applied on a later UI turn, after every widget of the pane exists.
        scriptView.getDisplay().asyncExec(() -> {
			UiUtils.applyTheme(titlePanel, Theme.current());
			UiUtils.applyTheme(titleLabel, Theme.current());
			UiUtils.applyTheme(bottomToolBar, Theme.current());
			UiUtils.applyTheme(scriptView, Theme.current());
			UiUtils.applyTheme(contentComposite, Theme.current());
			UiUtils.applyTheme(bottomComposite, Theme.current());
        });
        
		scriptView.setLayoutData(
				LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		
        innerSplit.layout(true, true);
    }

	/**
	 * Expands the connections pane: the stack shows expandedArea, the remembered expandedWeights
	 * are put back, width pinning on shell resize stops and the sash's own selection listener is
	 * attached again.
	 */
	final void showMainLayout() {
		((StackLayout) layoutHost.getLayout()).topControl = expandedArea;
        // cleared first: the layout and setWeights below run handleResize, which keeps a collapsed pane narrow
        collapsed = false;
        layoutHost.layout(true, true);
        // expandedWeights holds the width from before the collapse, the width set by the sash's
        // MouseUp listener, or the value read from the saved state.
        connectionsSash.setWeights(expandedWeights);
        shell.removeListener(SWT.Resize, shellListener);
        if (null != sash) {
			sash.addListener(SWT.Selection, sashListener);
        }
        // The layout change is reported through stateChanged, as every layout change in this class
        // is.
        stateChanged();
    }

    /** While the connections pane is collapsed, its bar keeps its narrow width when the window resizes. */
    private void handleResize() {
        if (collapsed)
            connectionsSash.setWeights(computeSashWeights());
    }

    /**
     * Collapses the connections pane to its bar. In order: show alternateArea, remember the
     * current weights, narrow the pane, set collapsed, pin the width on shell resizes and detach
     * the sash's own selection listener.
     */
    final void showAlternateLayout() {
		((StackLayout) layoutHost.getLayout()).topControl = alternateArea;
        layoutHost.layout(true, true);
        // Read before the narrow weights are set; otherwise the narrow width would be remembered
        // as the expanded one.
        expandedWeights = connectionsSash.getWeights();
        connectionsSash.setWeights(computeSashWeights());
        collapsed = true;
        shell.addListener(SWT.Resize, shellListener);
        if (null != sash) {
			sash.removeListener(SWT.Selection, sashListener);
        }
        stateChanged();
    }

    /**
     * Switches between the two forms; the pane's collapse button calls it.
     */
    public void toggleLayout() {
        if (collapsed) {
            showMainLayout();
        } else {
            showAlternateLayout();
        }
    }

    /**
     * Weights out of 1,000,000 that give the left side 25 scaled pixels: a 1000-pixel client area
     * where 25 stays 25 gives 25000 and 975000. The array from getWeights is overwritten, so it
     * must have two entries.
     */
    private int[] computeSashWeights() {
        int shellWidth = shell.getClientArea().width;
        int[] weights = connectionsSash.getWeights();
        weights[0] = 1000000 * UiUtils.scale(25) / shellWidth;
        weights[1] = 1000000 - weights[0];
        return weights;
    }

    /**
     * Hides the operations pane: innerSplit shows only the navigator, the collapsed bar takes its
     * natural height and becomes visible, and expandedArea's vertical spacing is set to the sash
     * width. It returns early while closing, or at the first needed widget that is disposed.
     */
    public void maximizeOperations() {
    	
    	if (closing || exiting) {
    		return;
    	}
    	
    	if (UiUtils.isDisposed(innerSplit)) {
    	    return;
    	}
    	
		innerSplit.setMaximizedControl(navigator.getControl());    	
		((GridLayout) expandedArea.getLayout()).verticalSpacing = innerSplit.getSashWidth();
		
		if (UiUtils.isDisposed(collapsedBar)) {
    	    return;
    	}
    	
		((GridData) collapsedBar.getLayoutData()).heightHint = SWT.DEFAULT;
		collapsedBar.setVisible(true);

		if (UiUtils.isDisposed(expandedArea)) {
    	    return;
    	}
    	
		expandedArea.layout(true, true);
		// Hiding also clears the popped-out flag, and the change is reported through stateChanged.
		maximized = false;
		stateChanged();
	}

	/**
	 * Disposes the operations pane's container and hides the collapsed bar; nothing happens when
	 * the container is already gone.
	 */
	public void removeFooterPane() {

    	if (UiUtils.isDisposed(contentComposite)) {
    	    return;
    	}
    	
		contentComposite.dispose();
		// Set to null so later checks see the pane as gone.
		contentComposite = null;
		collapseOperationsBar();
		innerSplit.layout(true, true);
	}

	/**
	 * Shows the operations pane again below the navigator at its split weights and hides the
	 * collapsed bar. Copy, export and migration methods call it so their progress becomes visible.
	 */
	public void restoreOperationsSize() {
		if (closing || exiting) {
			return;
		}
		if (UiUtils.isDisposed(innerSplit)) {
    	    return;
    	}
		// null clears innerSplit's maximized control, so both children share the split by their
		// weights.
		innerSplit.setMaximizedControl(null);
		collapseOperationsBar();
		maximized = false;
		stateChanged();
	}

	/**
	 * Hides the collapsed bar completely: zero spacing, a zero height hint and invisible, so it
	 * takes no room.
	 */
	private void collapseOperationsBar() {
		((GridLayout) expandedArea.getLayout()).verticalSpacing = 0;
		((GridData) collapsedBar.getLayoutData()).heightHint = 0;
		collapsedBar.setVisible(false);
		expandedArea.layout(true, true);
	}

	/**
	 * Builds the bar that stands for the hidden operations pane: a bordered row with the
	 * "Operations" label, a Pop out and a Show button. It starts with a zero height hint and
	 * invisible; maximizeOperations shows it.
	 */
	private void createCollapsedBar(final Composite container, final SplitPane splash) {
		collapsedBar = new Composite(container, SWT.NONE);
		collapsedBar.setLayoutData(
				LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).hint(SWT.DEFAULT, 0).grab(true, false).build());
		collapsedBar.setLayout(GridLayoutBuilder.create().numColumns(1).equalWidth(false).spacing(5, 0).margins(0, 0).extendedMargins(5, 0, 1, 2).build());
        
		final Composite bottomPanel = new Composite(collapsedBar, SWT.NONE);
		bottomPanel.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
		bottomPanel.setLayout(GridLayoutBuilder.create().numColumns(2).margins(3, 1).extendedMargins(0, 0, 3, 4).build());
		bottomPanel.addPaintListener(e -> {
			UiUtils.drawBorder(e.gc, bottomPanel,
					Theme.get("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)));
		});
		
		messageLabel = new Label(bottomPanel, SWT.NONE);
		messageLabel.setText("Operations");
		messageLabel.setBackground(collapsedBar.getBackground());
		messageLabel.setLayoutData(LayoutDataBuilder.create().align(GridData.FILL, SWT.CENTER).grab(true, false).build());
		messageLabel.addMouseListener(new MainTreeDoubleClickListener(this));

		final ToolBar bottomToolBar = WidgetFactory.TOOLBAR.create(bottomPanel);
		bottomToolBar.setBackground(collapsedBar.getBackground());
				
		final ToolItem popOutBtn = new ToolItem(bottomToolBar, SWT.PUSH);
		popOutBtn.setToolTipText("Pop out into full tab");
		popOutBtn.setImage(IconRegistry.getImage(IconKey.PopOut));
		popOutBtn.addSelectionListener(new MainSelectionHandler(this));
		
		final ToolItem maximizeBtn = new ToolItem(bottomToolBar, SWT.PUSH);
		// Same test id scheme as the pane's hide button.
		maximizeBtn.setData("@@_3T_COMPONENT_ID_@@", "BACKGROUND_OPERATIONS_SHOW_BUTTON");
		maximizeBtn.setToolTipText("Show all operations");
		maximizeBtn.setImage(IconRegistry.getImage(IconKey.CollapseUp));
		maximizeBtn.addSelectionListener(new ShowOperationsListener(this));
				
		collapsedBar.getDisplay().asyncExec(() -> {
			UiUtils.applyTheme(bottomPanel, Theme.current());
			UiUtils.applyTheme(messageLabel, Theme.current());
			UiUtils.applyTheme(bottomToolBar, Theme.current());
		});
		collapsedBar.setVisible(false);
	}

	// Updates the shell's actions for the kind of view active in the given tab host
	public void closeControl(TabArea tabFolderHost) {
		// A null host does nothing. Otherwise the checks below run in order and the first view
		// kind found wins, so a view matched by more than one find call gets the earlier branch's
		// groups.
		if (tabFolderHost != null) {
    		if (tabFolderHost.isDisposed()) {
        	    return;
        	}


			Shell shell = tabFolderHost.getShell();
    		if (UiUtils.isDisposed(shell)) {
        	    return;
        	}

			// The menu, list and editor views are looked up up front because their branches call
			// refreshActions on them instead of an update*Actions method.
			MenuView menuView = findMenuView(tabFolderHost);
    		ListView listView = findListView(tabFolderHost);
			EditorPanel editorPanel = findFileComponent(tabFolderHost);
			if (findCollectionTab(tabFolderHost) != null) {
				updateCollectionActions(shell);
			} else if (findViewTab(tabFolderHost) != null) {
				updateDocumentActions(shell);
			} else if (findQueryTab(tabFolderHost) != null) {
				updateQueryActions(shell);
			} else if (findAggregationTab(tabFolderHost) != null) {
				updateAggregationActions(shell);
			} else if (findMapReduceTab(tabFolderHost) != null) {
				updateMapReduceActions(shell);
			} else if (menuView != null) {
				menuView.refreshActions();
			} else if (findCompareTab(tabFolderHost) != null) {
				updateCompareActions(shell);
			} else if (findImportTab(tabFolderHost) != null
					|| findImportWizard(tabFolderHost) != null
					|| findExportWizard(tabFolderHost) != null
					|| findMigrationToSqlTab(tabFolderHost) != null
					|| findMigrationFromSqlTab(tabFolderHost) != null
					|| findTasksTab(tabFolderHost) != null
					|| findExportTab(tabFolderHost) != null) {
				// Every import, export, migration and task screen shares one set of groups, Save
				// only.
				updateImportExportActions(shell);
			} else if (findSchemaExplorer(tabFolderHost) != null) {
				updateSchemaActions(shell);
			} else if (findFileComponent(tabFolderHost) != null) {
				editorPanel.refreshActions();
			} else if (findUsersTab(tabFolderHost) != null) {
				updateUsersActions(shell);
			} else if (findServerStatusTab(tabFolderHost) != null) {
				updateServerStatusActions(shell);
			} else if (findRolesTab(tabFolderHost) != null) {
				updateRolesActions(shell);
			} else if (findRolesTab(tabFolderHost) != null) {
				updateRolesActions(shell);
			} else if (findIndexTab(tabFolderHost) != null) {
				updateIndexActions(shell);
			} else if (findProfilerView(tabFolderHost) != null) {
				updateProfilerActions(shell);
			} else if (findExplainView(tabFolderHost) != null) {
				updateExplainActions(shell);
			} else if (listView != null) {
				listView.refreshActions();
			} else if (findGridFsTab(tabFolderHost) != null) {
				updateGridFsActions(shell);
			} else if (findVisualQueryTab(tabFolderHost) != null) {
				updateQueryBuilderActions(shell);
			} else if (findSqlQueryTab(tabFolderHost) != null) {
				updateSqlActions(shell);
			} else if (findServerStatusChartsPanel(tabFolderHost) != null) {
				updateChartActions(shell);
			} else if (findLogView(tabFolderHost) != null) {
				updateLogActions(shell);
			} else if (findWelcomeTab(tabFolderHost) != null) {
				updateWelcomeActions(shell);
			} else if (findReschemaTab(tabFolderHost) != null || findDataMaskingTab(tabFolderHost) != null) {
				updateReschemaActions(shell);
			} else {
				// Nothing matched: every group of the shell's holder is disabled, the main shell's
				// tool items are refreshed, and all tab items are turned off.
				AppWindowHolder context = stateFor(shell);
				updateToolbarState(context, new OptionsBuilder());
				if (isActiveShell(shell)) {
					refreshToolbar();
				}
				setEditorItemsEnabled(shell, false);
			}
		}
	}
    
    /*
     * Which tool bar and menu groups each kind of active view enables (viewGroup is the tree/table/JSON
     * view, dataGroup add/edit/delete document), applied the way the shell events apply theirs.
     */
    private void updateActions(Shell shell, OptionsBuilder options) {
        // Sets the holder's groups from the options, refreshes the global tool items when the
        // shell is the main one, and enables the tab items, with next and previous only when there
        // is more than one tab.
        updateToolbarState(stateFor(shell), options);
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    void updateCollectionActions(Shell shell) {
        // Collection tabs get every group but Save and Edit: find, copy, export, import, history,
        // view and data.
        updateActions(shell, new OptionsBuilder().enableFindGroup().enableCopyGroup().enableExportGroup().enableImportGroup().enableHistoryGroup().enableViewGroup().enableDataGroup());
    }

    void updateDocumentActions(Shell shell) {
        // View tabs get edit, find, copy, export and view, but not the data group with add, edit
        // and delete document; Import is enabled too, through the edit and find flags.
        updateActions(shell, new OptionsBuilder().enableEditGroup().enableFindGroup().enableCopyGroup().enableExportGroup().enableViewGroup());
    }

    void updateQueryActions(Shell shell) {
        // Queries and aggregations get the same set: save, find, copy, export, history and view.
        updateActions(shell, new OptionsBuilder().enableSaveGroup().enableFindGroup().enableCopyGroup().enableExportGroup().enableHistoryGroup().enableViewGroup());
    }

    void updateAggregationActions(Shell shell) {
        updateActions(shell, new OptionsBuilder().enableSaveGroup().enableFindGroup().enableCopyGroup().enableExportGroup().enableHistoryGroup().enableViewGroup());
    }

    void updateMapReduceActions(Shell shell) {
        // Map-Reduce, SQL and the query builder get the query set without history.
        updateActions(shell, new OptionsBuilder().enableSaveGroup().enableFindGroup().enableCopyGroup().enableExportGroup().enableViewGroup());
    }

    void updateSqlActions(Shell shell) {
        updateActions(shell, new OptionsBuilder().enableSaveGroup().enableFindGroup().enableCopyGroup().enableExportGroup().enableViewGroup());
    }

    void updateQueryBuilderActions(Shell shell) {
        updateActions(shell, new OptionsBuilder().enableSaveGroup().enableFindGroup().enableCopyGroup().enableExportGroup().enableViewGroup());
    }

    void updateGridFsActions(Shell shell) {
        // GridFS tabs get find, copy and data; the find flag also enables Import.
        updateActions(shell, new OptionsBuilder().enableFindGroup().enableCopyGroup().enableDataGroup());
    }

    void updateCompareActions(Shell shell) {
        // Compare/Sync gets Save only; Import stays disabled because none of its four flags is
        // set.
        updateActions(shell, new OptionsBuilder().enableSaveGroup());
    }

    void updateImportExportActions(Shell shell) {
        updateActions(shell, new OptionsBuilder().enableSaveGroup());
    }

    void updateReschemaActions(Shell shell) {
        updateActions(shell, new OptionsBuilder().enableSaveGroup());
    }

    void updateSchemaActions(Shell shell) {
        // The schema explorer gets save and export.
        updateActions(shell, new OptionsBuilder().enableSaveGroup().enableExportGroup());
    }

    void updateChartActions(Shell shell) {
        updateActions(shell, new OptionsBuilder().enableExportGroup());
    }

    void updateUsersActions(Shell shell) {
        // Users, roles and index tabs get find only, which also enables Import.
        updateActions(shell, new OptionsBuilder().enableFindGroup());
    }

    void updateRolesActions(Shell shell) {
        updateActions(shell, new OptionsBuilder().enableFindGroup());
    }

    void updateIndexActions(Shell shell) {
        updateActions(shell, new OptionsBuilder().enableFindGroup());
    }

    void updateProfilerActions(Shell shell) {
        updateActions(shell, new OptionsBuilder().enableFindGroup().enableCopyGroup());
    }

    void updateExplainActions(Shell shell) {
        updateActions(shell, new OptionsBuilder().enableFindGroup().enableCopyGroup());
    }

    void updateLogActions(Shell shell) {
        updateActions(shell, new OptionsBuilder().enableFindGroup().enableCopyGroup());
    }

    void updateServerStatusActions(Shell shell) {
        // An empty builder turns every listed group off, while updateActions still enables the tab
        // items.
        updateActions(shell, new OptionsBuilder());
    }

    void updateWelcomeActions(Shell shell) {
        updateActions(shell, new OptionsBuilder());
    }

    /**
     * Counts tasks that are running, abortable and in the foreground; with none, closing goes
     * ahead without asking.
     */
    public boolean requestClose() {

        boolean result = true;
        
        int runningCount = (int) progressService.getTasks().stream().filter(task -> 
        	task.getState() == TaskState.RUNNING && task.isAbortable() && task.isForeground()).count();
        
        // The operations pane is shown first so the running tasks are visible behind the question.
        if (runningCount > 0) {
            restoreOperationsSize();
            result = confirmExitAnyway(runningCount);
        }

        return result;
    }
    
    /**
     * Singular and plural forms: 1 gives "There is still 1 operation running in the background.",
     * 3 gives "There are still 3 operations running in the background.".
     */
    private boolean confirmExitAnyway(int runningCount) {                
    	
    	String running;
        if (runningCount == 1) {
            running = "There is still 1 operation running in the background.";
        } else {
            running = String.format("There are still %d operations running in the background.", runningCount);
        }

        String msg = running + "\n\nClosing Studio 3T will abort the operations. Do you want to exit anyway?";
        return MessageDialogs.confirm(shell, "Running operations", msg, "Exit");
    }

    /**
     * The window is marked as closing before the service shuts down, so the operations-pane
     * methods stop touching widgets from then on.
     */
    public void beginShutdown() {
        closing = true;
        appService.shutdown();
    }
    
    /**
     * The listener that receives afterClose is attached before the shell is closed, so it sees the
     * close event this call triggers.
     */
    public void closeWindow(Runnable afterClose) {
        shell.addShellListener(new CloseListener(this, afterClose));
        shell.close();
	}
    
    /**
     * Opens files into the script control shown in the host's current container; a missing host,
     * no container or content that is no script does nothing.
     */
    public void openExportFromC(final TabArea tabFolder) {
		ScriptControl scriptControl;
		
		TabArea host = tabFolder.getHost();
		if (host == null) {
            return;
		}

		TabContainer c = host.getContainer();
		
		if(c != null) {
			TabItemBase ct = c.getContent();
			if (ct instanceof ScriptControl) {
				scriptControl = (ScriptControl) ct;
		        openScript(scriptControl);
		    }
		}
	}
    
    /**
     * Asks to save unsaved changes first, and a cancel stops here; then the open dialog runs and
     * the chosen files are loaded.
     */
    public void openScript(final ScriptControl scriptControl) {
    	if(!canCloseScript(scriptControl)) {
			return;
		}
		List files = chooseOpenFiles(scriptControl);
		openScriptFiles(scriptControl, files);
	}    

	public void openScriptFile(final ScriptControl scriptControl, String path) {
		if(!canCloseScript(scriptControl)) {
			return;
		}
		openScriptFiles(scriptControl, List.of(new File(path)));
	}
		
	/**
	 * Loads files on a background thread: the first into the given control, each later one into a
	 * control made on the UI thread. A control whose load failed is reused for the next file;
	 * errors are collected per file and shown together once all files have been tried.
	 */
	private void openScriptFiles(ScriptControl scriptControl, List files) {
		
		if(files.isEmpty()) {
			return;
		}

		new BackgroundThread(() -> {
			
			// This is the control that will be used for the first file.
			// The rest will be handled by creating a new control and then
			// associating it immediately with the next file
			ScriptControl currentControl = scriptControl;
			Map<File, Exception> errors = new HashMap<>();
			
			for (Iterator<File> iter = files.iterator(); iter.hasNext();) {
				
				File file = iter.next();

				if(currentControl == null) {
					currentControl = createScriptControl(scriptControl);
				}
				
				if(currentControl != null) {
					try {
						currentControl.loadFile(file.getPath());
						currentControl = null;
					} catch (Exception e) {
						errors.put(file, e);
					}
				}
			}

			// A control is still held after the loop only when the last load failed; when that
			// control was a newly created one, its tab is selected.
			if (currentControl != null && currentControl != scriptControl) {
				final ScriptControl lastControl = currentControl;
				shell.getDisplay().syncExec(() -> {
					markScriptSaved(lastControl);
				});
			}
				
			// Errors are shown on the UI thread under the item type's name, sorted by file, one
			// "name: message" line each.
			if (!errors.isEmpty()) {
				final ItemType type = scriptControl.getItemType();
				shell.getDisplay().asyncExec(() -> {
                	MessageDialogs.showError(getShell(), type.getName() + " Errors", formatErrors(errors));
                });
			}					
		}, "3T::openScript").start();
	}

	/**
	 * Blocks the background thread until the UI thread has built a control or reported an error,
	 * waiting at most 30 seconds; the result is null on error or timeout. The lock is taken before
	 * the request is posted, and the UI thread's notify needs the same lock, which wait releases,
	 * so the notify cannot come before the wait starts.
	 */
	private ScriptControl createScriptControl(ScriptControl scriptControl) {

		Object lock = new Object();

		// block current thread while creating new scripting control
		synchronized (lock) {

			final AtomicReference ref = new AtomicReference<>();

			// UI creation stuff should run on UI thread
			shell.getDisplay().asyncExec(() -> {
				createScriptControlAsync(scriptControl, control -> {
					ref.set(control);
					synchronized (lock) {
						lock.notify();
					}
				}, (Consumer<Exception>) e2 -> {
					MessageDialogs.showException(getShell(), "Error Opening View", e2);
					synchronized (lock) {
						lock.notify();
					}
				});
			});

			try {
				lock.wait(30 * 1000); // Waiting no longer than 30 seconds
			} catch (InterruptedException e1) {
				// An interruption restores the interrupt flag and returns whatever was set so far,
				// possibly null.
				Thread.currentThread().interrupt();
			}

			return (ScriptControl) ref.get();
		}
	}
	
	// Menu, list and remote-control views have no kind of their own that could be opened anew: the files load into the one given.
	private ScriptControl openNewMenuView(MenuView view) {
		return view;
	}

	private ScriptControl openNewListView(ListView view) {
		return view;
	}

	private ScriptControl openNewRemoteControl(RemoteControl control) {
		return control;
	}

	/**
	 * A tabbed editor panel gets a new IntelliShell tab in the same host and hands over that tab's
	 * panel; an untabbed editor, a menu view, a list view or a remote control is handed back
	 * unchanged. Any other type is reported as an error.
	 */
	private void createScriptControlAsync(ScriptControl scriptControl, Consumer onCreated, Consumer onError) {
		if(scriptControl instanceof EditorPanel) {
			EditorPanel editor = (EditorPanel) scriptControl;
			if (editor.getEditorState().isTabbed()) {
				openIntelliShellFor(editor.getTabFolder().getHost(), (Consumer<TabContainer>) item -> {
					onCreated.accept((EditorPanel) item.getContent());
				}, onError);
			} else {
				onCreated.accept(scriptControl);
			}
		}		
					
		else if(scriptControl instanceof MenuView) {
			onCreated.accept(openNewMenuView((MenuView) scriptControl));
		}
			
		else if(scriptControl instanceof ListView) {
			onCreated.accept(openNewListView((ListView) scriptControl));
		}	
			            	
		else if(scriptControl instanceof RemoteControl) {
			onCreated.accept(openNewRemoteControl((RemoteControl) scriptControl));			
		}
			
		else {
            onError.accept(new Exception("Unknown type of scriptable control: " + scriptControl));
		}
	}

	/**
	 * Selects every tab of the control's parent TabArea whose content is this control; controls
	 * that are not SWT controls, or whose parent is no TabArea, are left alone.
	 */
	private static void markScriptSaved(ScriptControl control) {
		
		if (control instanceof Control) {
			// The cast assumes every script control that is a Control is also a TabItemBase.
			TabItemBase content = (TabItemBase) control;
			Composite cn = content.getParent();
			if (cn instanceof TabArea) {
				for (TabContainer item : ((TabArea) cn).getTabs()) {
					if(item.getContent() == content) {
						item.setSelected(true);
					}
				}
			}
		}
	}
	
	/**
	 * One filter mask per file type, its extensions joined with ";": a type with extensions a and
	 * b gives "a;b".
	 */
	private String[] toKeyStrings(KeyPart[] keys) {
        String[] keyStrings = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            keyStrings[i] = String.join(";", keys[i].getExtensions());
        }
        return keyStrings;
    }

    /**
     * The label for each mask: the type's name and its extensions joined with ", " in brackets,
     * for example "Scripts (a, b)".
     */
    private String[] toDisplayStrings(KeyPart[] keys) {
        String[] keyStrings = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            KeyPart key = keys[i];
            String mask = String.join(", ", key.getExtensions());
            keyStrings[i] = key.getName() + " (" + mask + ")";
        }
        return keyStrings;
    }
    
	/**
	 * Sorted by file, one "name: message" line per failed file.
	 */
	private String formatErrors(Map<File, Exception> errors) {
		return errors.entrySet().stream().sorted(Comparator.comparing(entry -> entry.getKey()))
				.map(entry -> entry.getKey().getName() + ": " + entry.getValue().getMessage())
				.collect(Collectors.joining("\n"));
	}
	
	/**
	 * Every chosen path is also added to the control's recent files before anything loads.
	 */
	private List chooseOpenFiles(ScriptControl scriptControl) {
		ItemType type = scriptControl.getItemType();
		KeyPart[] keys = type.getFileTypes();
		List<File> paths = UiUtils.showOpenDialog(getShell(), "Open " + type.getName(), toKeyStrings(keys),
				toDisplayStrings(keys), Optional.empty());
		paths.stream().map(File::getPath).forEach(scriptControl::addRecentFile);
		return paths;
	}

	/**
	 * Suggests "untitled" and starts from the control's current path; returns null when the dialog
	 * is cancelled.
	 */
	private File chooseSaveFile(ScriptControl scriptControl) {
		ItemType type = scriptControl.getItemType();
		KeyPart[] keys = type.getFileTypes();
		String name = UiUtils.showSaveDialog(getShell(), "Save " + type.getName(), true, toKeyStrings(keys),
				Optional.of(toDisplayStrings(keys)), Optional.of("untitled"),
				Optional.ofNullable(scriptControl.getFilePath()));
		return name == null ? null : new File(name);
	}	

	public void saveActiveScript(final TabArea tabFolderHost) {
		ScriptControl scriptControl;
		if(tabFolderHost == null) {
			return;
		}

		TabContainer c = tabFolderHost.getContainer();
		if(c != null) {
			TabItemBase ct = c.getContent();
			if(ct instanceof ScriptControl) {
				scriptControl = (ScriptControl) ct;
				saveScriptAsync(scriptControl);
			}
		}
	}


    public void saveActiveScriptAs(t3.utils.ui.tabs.TabArea document) {
        if (document == null)
            return;
        t3.utils.ui.tabs.TabContainer tab = document.getActiveTab();
        if (tab != null) {
            TabItemBase content = tab.getContent();
            if ((content instanceof t3.utils.ScriptControl))
                saveScriptToNewFile((t3.utils.ScriptControl) content);
        }
    }

    /**
     * A clean script closes at once. For a dirty one the answer decides: null (cancel) keeps it
     * open, false (don't save) lets it close, true saves synchronously and allows closing only
     * when the save succeeded.
     */
    public boolean canCloseScript(t3.utils.ScriptControl script) {
        if (!script.isDirty())
            return true;
        Boolean answer = promptUnsavedChanges(script);
        if (answer == null)
            return false;
        if (!answer.booleanValue())
            return true;
        return saveScript(script, false, false);
    }

    public void saveScriptAsync(t3.utils.ScriptControl script) {
        saveScript(script, false, true);
    }

    /**
     * Returns false without writing when the script cannot save, the dialog is cancelled or
     * serializing fails. The content is serialized on the calling thread before any background
     * work starts.
     */
    public boolean saveScript(t3.utils.ScriptControl script, boolean saveAs, boolean async) {
        String currentPath = script.getFilePath();
        if (!script.canSave())
            return false;
        String path;
        // The current file is reused unless a new location is requested or the script has none yet.
        if ((currentPath == null) || (!script.isFileBacked()) || (saveAs)) {
            File file = chooseSaveFile(script);
            if (file == null)
                return false;
            path = file.getPath();
        } else {
            path = currentPath;
        }
        String content;
        try {
            content = script.serialize();
        } catch (Exception e) {
            script.showError("Failed to serialize script", e);
            return false;
        }
        // Path, file-backed flag and dirty flag change only after writeToFile reports success;
        // null content writes nothing.
        Callable saveTask = () -> {
            if (content == null)
                return Boolean.valueOf(false);
            if (script.writeToFile(path, content)) {
                script.setFilePath(path);
                script.setFileBacked(true);
                script.setDirty(false);
                return Boolean.valueOf(true);
            }
            return Boolean.valueOf(false);
        };
        // With async the write runs on a background thread and true is returned at once, before
        // the write's outcome is known; failures are then shown by the script itself.
        if (async) {
            new BackgroundThread(() -> {
                try {
                    saveTask.call();
                } catch (Exception e) {
                    script.showError("Failed to save script", e);
                }

            }, "Eldanex::saveScript").start();
            return true;
        }
        try {
            return ((Boolean) saveTask.call()).booleanValue();
        } catch (Exception e) {
            script.showError("Failed to save script", e);
        }
        return false;
    }

    public void saveScriptToNewFile(t3.utils.ScriptControl script) {
        saveScript(script, true, true);
    }

    /**
     * A script that is not a Control, or not inside a CTabItem, counts as yes. Otherwise its tab
     * is selected and the message names the script by its tab title, or "Current script" when
     * blank, plus the platform's close-without-saving shortcut; the answer is true, false or null
     * as canCloseScript reads it.
     */
    public Boolean promptUnsavedChanges(t3.utils.ScriptControl script) {
        if ((script instanceof Control)) {
            Control control = (Control) script;
            CTabItem tabItem = UiUtils.findTabItem(control);
            if (tabItem == null)
                return Boolean.valueOf(true);
            UiUtils.selectTabItem(control);
            String title = tabItem.getText();
            String subject = t3.utils.TextUtils2.isBlank(title) ? "Current script" : new StringBuilder().append("Script '").append(title).append("'").toString();
            StringBuilder message = new StringBuilder();
            message.append(subject).append(" contains unsaved changes.\n\n");
            message.append("Would you like to save the changes now?\n\n");
            message.append("(Use ");
            if (t3.utils.Platform.isWindows()) {
                message.append("Control+Shift+F4");
            } else if (t3.utils.Platform.isMac()) {
                message.append("\u2318+Shift+W");
            } else {
                message.append("Control+Shift+W");
            }
            message.append(" to close a tab without being prompted to save.)");
            if (t3.utils.Platform.isMac())
                control.setFocus();
            return t3.utils.gui.dialogs.MessageDialogs.askYesNoCancel(script.getShell(), script.getItemType().getName(), message.toString());
        }
        return Boolean.valueOf(true);
    }

    /**
     * Each flag in the builder drives one toolbar group on the holder, and a null holder is
     * ignored by every group setter. Import is the exception: it is enabled if any of importGroup,
     * findGroup, flag4 or editGroup is set. An empty builder therefore disables every group listed here.
     */
    public void updateToolbarState(AppWindowHolder holder, OptionsBuilder options) {
        setSaveGroupEnabled(holder, options.saveGroup);
        setEditGroupEnabled(holder, options.editGroup);
        setFindGroupEnabled(holder, options.findGroup);
        setCopyGroupEnabled(holder, options.copyGroup);
        setExportGroupEnabled(holder, options.exportGroup);
        // For example onShellSaved sets flag4 but not the import flag, and Import is still
        // enabled.
        setImportGroupEnabled(holder, (options.importGroup) || (options.findGroup) || (options.flag4) || (options.editGroup));
        setHistoryGroupEnabled(holder, options.historyGroup);
        setViewGroupEnabled(holder, options.viewGroup);
        setDataGroupEnabled(holder, options.dataGroup);
    }

    private void setSaveGroupEnabled(AppWindowHolder holder, boolean enabled) {
        if (holder == null)
            return;
        UiUtils.setEnabled(holder.saveItem, enabled);
    }

    private void setEditGroupEnabled(AppWindowHolder holder, boolean enabled) {
        if (holder == null)
            return;
        UiUtils.setEnabled(holder.editItem, enabled);
    }

    private void setFindGroupEnabled(AppWindowHolder holder, boolean enabled) {
        if (holder == null)
            return;
        UiUtils.setEnabled(holder.findItem, enabled);
    }

    /**
     * The run and stop groups are set only by refreshToolbar, never by updateToolbarState.
     */
    private void setRunGroupEnabled(AppWindowHolder holder, boolean enabled) {
        if (holder == null)
            return;
        UiUtils.setEnabled(holder.runItem, enabled);
    }

    private void setStopGroupEnabled(AppWindowHolder holder, boolean enabled) {
        if (holder == null)
            return;
        UiUtils.setEnabled(holder.stopItem, enabled);
    }

    private void setCopyGroupEnabled(AppWindowHolder holder, boolean enabled) {
        if (holder == null)
            return;
        UiUtils.setEnabled(holder.copyItem, enabled);
    }

    public void setExportGroupEnabled(AppWindowHolder holder, boolean enabled) {
        if (holder == null)
            return;
        UiUtils.setEnabled(holder.exportItem, enabled);
    }

    private void setImportGroupEnabled(AppWindowHolder holder, boolean enabled) {
        if (holder == null)
            return;
        UiUtils.setEnabled(holder.importItem, enabled);
    }

    /**
     * The view group is the tree, table and JSON view items together.
     */
    private void setViewGroupEnabled(AppWindowHolder holder, boolean enabled) {
        if (holder == null)
            return;
        UiUtils.setEnabled(holder.treeViewItem, enabled);
        UiUtils.setEnabled(holder.tableViewItem, enabled);
        UiUtils.setEnabled(holder.jsonViewItem, enabled);
    }

    private void setDataGroupEnabled(AppWindowHolder holder, boolean enabled) {
        if (holder == null)
            return;
        UiUtils.setEnabled(holder.addDocumentItem, enabled);
        UiUtils.setEnabled(holder.editDocumentItem, enabled);
        UiUtils.setEnabled(holder.deleteDocumentItem, enabled);
    }

    private void setHistoryGroupEnabled(AppWindowHolder holder, boolean enabled) {
        if (holder == null)
            return;
        UiUtils.setEnabled(holder.historyItem, enabled);
    }

    /**
     * Null for a disposed shell or one without a holder; every group setter ignores a null holder.
     */
    public AppWindowHolder stateFor(Shell shell) {
        if (UiUtils.isDisposed(shell))
            return null;
        return (AppWindowHolder) menuHoldersByShell.get(shell);
    }

    private void releaseResources() {
        if (appService != null)
            appService.shutdown();
        refreshAllScripts();
    }

    /**
     * Three sources in order: a focused navigator exports its selection, a DocsView in front runs
     * its own export, otherwise the wizard asks for source and format and only result 0 opens the
     * export tab.
     */
    public void runExportWizard() {
        TabItemBase content = tabFolder.getActiveContent();
        if (navigator.isFocused()) {
            navigator.exportSelection();
        } else if ((content instanceof t3.utils.docsview.DocsView)) {
            ((t3.utils.docsview.DocsView) content).runExport();
        } else {
            ExportWizardState settings = new ExportWizardState();
            ExportWizard wizard = new ExportWizard(getShell(), settings);
            int result = wizard.open();
            if (result != 0)
                return;
            openExport(settings.getSource(), settings.getFormat(), "T3WizardDialog");
        }
    }

    /**
     * Resolves a target and opens the screen for the task type. The result is false only when a
     * licence check refused the feature or the editor tab already runs this task; every other case
     * returns true.
     */
    public boolean runAction(t3.tasks.schedule.TaskType taskType) {
        EditorTab editorTab = findEditorTab(tabFolder);
        t3.utils.ConnectionTarget target = null;
        // Targets come from the navigator unless a connection tab is the active editor.
        if (navigator.isFocused()) {
            target = navigator.getSelectedTarget();
        } else if ((editorTab == null) || (!editorTab.getClass().equals(TabItemBase.class))) {
            target = navigator.getSelectedTarget();
        } else {
            if (editorTab.isTaskRunning(taskType.getDescription())) {
                return false;
            }
            t3.utils.connman.Connection tabConnection = editorTab.getConnection();
            String tabDatabase = editorTab.getDatabaseName();
            String tabCollection = editorTab.getCollectionName();
            target = new t3.utils.ConnectionTarget(tabConnection, tabDatabase, tabCollection);
        }
        // The selection pairs a connection with a list of (database, collection) pairs, as the
        // reschema and masking cases read it; it is null when nothing fitting is selected.
        Pair selection = navigator.getSelectedNamespaces();
        t3.utils.connman.Connection connection = target == null ? null : (t3.utils.connman.Connection) target.connection;
        UUID connectionId = connection == null ? null : connection.getId();
        // Without a target, database and collection are empty strings and connection and id are
        // null.
        String database = target == null ? "" : target.database;
        String collection = target == null ? "" : target.collection;
        boolean result = true;
        switch (taskType) {
            case JSON_IMPORT:
                openJsonImport(connection, database, collection);
                break;
            case CSV_IMPORT:
                openCsvImport(connection, database, collection);
                break;
            case COLLECTION_IMPORT:
                openCollectionImport(connection, database, collection);
                break;
            case SQL_IMPORT:
                result = openSqlImport(connection, database, collection);
                break;
            case MIGRATION_FROM_SQL:
                result = openMigrationFromSql(connectionId, database);
                break;
            case MIGRATION_TO_SQL: {
                t3.utils.connman.Connection sourceConnection = null;
                List collections = Collections.emptyList();
                // Migration to SQL takes its source from the selected namespaces, not from the
                // target; with none it gets a null connection and an empty list.
                if (selection != null) {
                    sourceConnection = (t3.utils.connman.Connection) selection.getFirst();
                    collections = (List) selection.getSecond();
                }
                result = openMigrationToSql(sourceConnection, collections);
                break;
            }
            case BSON_ARCHIVE_IMPORT:
                openBsonArchiveImport(new t3.task.BsonArchiveImportTask("", connection, database, collection));
                break;
            case BSON_FOLDER_IMPORT:
                openBsonFolderImport(new t3.task.Task(""), connectionId);
                break;
            case DCS:
                result = openCompareAndSync(connection, database, collection);
                break;
            case RESCHEMA:
                // Reschema prefers the first selected namespace: a selection of (shop, orders) and
                // (shop, users) opens on shop.orders; with none it uses the target.
                if (selection != null) {
                    List selected = (List) selection.getSecond();
                    if (!selected.isEmpty()) {
                        result = openReschema(connection, (String) ((Pair) selected.get(0)).getFirst(), (String) ((Pair) selected.get(0)).getSecond());
                        break;
                    }
                }
                result = openReschema(connection, database, collection);
                break;
            // Data masking: with a focused navigator it takes the selected namespaces, or failing
            // those the first selected node's connection with no collections; otherwise the
            // target's single namespace.
            case DATA_MASKING: {
                t3.utils.connman.Connection maskingConnection = null;
                List collections = new ArrayList();
                if (navigator.isFocused()) {
                    if (selection != null) {
                        maskingConnection = (t3.utils.connman.Connection) selection.getFirst();
                        collections = (List) selection.getSecond();
                    } else {
                        List nodes = navigator.getSelectedNodes();
                        if (!nodes.isEmpty()) {
                            maskingConnection = ((t3.utils.tree.TreeNode) nodes.get(0)).getConnection();
                        }
                    }
                } else if (target != null) {
                    maskingConnection = (t3.utils.connman.Connection) target.connection;
                    collections.add(Pair.create(target.database, target.collection));
                }
                result = openDataMasking(maskingConnection, collections);
                break;
            }
            default:
                break;
        }
        return result;
    }

    /**
     * Offers every export task type; result 0 runs the chosen type through runAction.
     */
    void runTaskWizard() {
        TaskTypeDialog dialog = new TaskTypeDialog(getShell(), EnumSet.allOf(t3.utils.export.tasks.ExportTaskType.class));
        if (dialog.open() == 0) {
            runAction(dialog.getSelection().getTaskType());
        }
    }

    /**
     * Close, close all, close others and new tab follow the flag; next and previous also need more
     * than one tab in the main shell's tab area.
     */
    private void setEditorItemsEnabled(Shell shell, boolean enabled) {
        AppWindowHolder holder = stateFor(shell);
        if (holder == null)
            return;
        UiUtils.setEnabled(holder.closeOtherTabsItem, enabled);
        UiUtils.setEnabled(holder.closeAllTabsItem, enabled);
        UiUtils.setEnabled(holder.closeTabItem, enabled);
        UiUtils.setEnabled(holder.newTabItem, enabled);
        enabled = (enabled) && (hasMultipleItems());
        UiUtils.setEnabled(holder.nextTabItem, enabled);
        UiUtils.setEnabled(holder.previousTabItem, enabled);
    }

    /**
     * Counts the tabs in the folder of the main shell's tab area; false when there is none or it
     * is disposed.
     */
    private boolean hasMultipleItems() {
        t3.utils.ui.tabs.TabArea document = t3.utils.ui.tabs.TabArea.of(shell);
        if (document == null)
            return false;
        t3.utils.ui.tabs.TabArea folder = document.getFolder();
        if (UiUtils.isDisposed(folder))
            return false;
        return folder.getItemCount() > 1;
    }

    /**
     * Enables the global tool items and the save, find, run, stop, edit and copy groups of the
     * main shell's holder.
     */
    public void refreshToolbar() {
        UiUtils.setEnabled(connectItem, true);
        UiUtils.setEnabled(collectionItem, true);
        setSaveGroupEnabled(currentState(), true);
        UiUtils.setEnabled(copyItem, true);
        setFindGroupEnabled(currentState(), true);
        UiUtils.setEnabled(pasteItem, true);
        setRunGroupEnabled(currentState(), true);
        setStopGroupEnabled(currentState(), true);
        UiUtils.setEnabled(aggregateItem, true);
        setEditGroupEnabled(currentState(), true);
        UiUtils.setEnabled(closeItem, true);
        setCopyGroupEnabled(currentState(), true);
        UiUtils.setEnabled(exportItem, true);
        UiUtils.setEnabled(importItem, true);
        UiUtils.setEnabled(closeItem2, true);
        UiUtils.setEnabled(findItem, true);
        UiUtils.setEnabled(redoItem, true);
        UiUtils.setEnabled(copyItem2, true);
        UiUtils.setEnabled(compareItem, true);
    }

    AppWindowHolder currentState() {
        return currentToolbarState;
    }

    void showLicenseDialog(Shell shell) {
        t3.common.lic.ui.account.LicenseDialog.show(shell, false);
    }

    /**
     * True only for the main shell, whichever shell is focused, so only updates of the main window
     * call refreshToolbar.
     */
    public boolean isActiveShell(Shell shell) {
        return shell == this.shell;
    }

    /**
     * Every group except view; the copy group is what sets it apart from onShellDisabled.
     */
    public void onShellEnabled(Shell shell) {
        updateToolbarState(stateFor(shell), new OptionsBuilder().enableSaveGroup().enableEditGroup().enableFindGroup().enableCopyGroup().enableExportGroup().enableImportGroup().enableHistoryGroup().enableDataGroup());
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    /**
     * The same as onShellEnabled without the copy group.
     */
    public void onShellDisabled(Shell shell) {
        updateToolbarState(stateFor(shell), new OptionsBuilder().enableSaveGroup().enableEditGroup().enableFindGroup().enableExportGroup().enableImportGroup().enableHistoryGroup().enableDataGroup());
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    /**
     * Find only, and Import with it.
     */
    public void onShellDirty(Shell shell) {
        updateToolbarState(stateFor(shell), new OptionsBuilder().enableFindGroup());
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    public void onShellClean(Shell shell) {
        updateToolbarState(stateFor(shell), new OptionsBuilder().enableFindGroup());
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    /**
     * Find and view always, history and data by the flags: (true, false) gives find, view, history
     * and Import.
     */
    public void updateForShell(Shell shell, boolean historyEnabled, boolean dataEnabled) {
        AppWindowHolder holder = stateFor(shell);
        OptionsBuilder options = new OptionsBuilder().enableFindGroup().enableViewGroup();
        if (historyEnabled)
            options = options.enableHistoryGroup();
        if (dataEnabled)
            options = options.enableDataGroup();
        updateToolbarState(holder, options);
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    private void resetShellState(Shell shell) {
        updateToolbarState(stateFor(shell), new OptionsBuilder());
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    /**
     * Find, view, export and history, plus data when dataEnabled is true.
     */
    public void setSaveStateForShell(Shell shell, boolean dataEnabled) {
        AppWindowHolder holder = stateFor(shell);
        OptionsBuilder options = new OptionsBuilder().enableFindGroup().enableViewGroup().enableExportGroup().enableHistoryGroup();
        if (dataEnabled)
            options.enableDataGroup();
        updateToolbarState(holder, options);
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    /**
     * flag4 drives no group of its own in updateToolbarState; here it only enables Import.
     */
    public void onShellSaved(Shell shell) {
        updateToolbarState(stateFor(shell), new OptionsBuilder().enableFlag4().enableViewGroup().enableHistoryGroup().enableDataGroup());
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    public void onShellLoaded(Shell shell) {
        updateToolbarState(stateFor(shell), new OptionsBuilder().enableFindGroup().enableHistoryGroup());
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    /**
     * Closed, opened, focused, deactivated, started and stopped all set find only, and Import
     * through it.
     */
    public void onShellClosed(Shell shell) {
        updateToolbarState(stateFor(shell), new OptionsBuilder().enableFindGroup());
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    public void onShellOpened(Shell shell) {
        updateToolbarState(stateFor(shell), new OptionsBuilder().enableFindGroup());
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    public void onShellFocused(Shell shell) {
        updateToolbarState(stateFor(shell), new OptionsBuilder().enableFindGroup());
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    /**
     * Copy and view, plus data when asked; Import stays off since none of its flags is set.
     */
    public void setRunStateForShell(Shell shell, boolean dataEnabled) {
        AppWindowHolder holder = stateFor(shell);
        OptionsBuilder options = new OptionsBuilder().enableCopyGroup().enableViewGroup();
        if (dataEnabled)
            options.enableDataGroup();
        updateToolbarState(holder, options);
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    /**
     * flag11 is not read by updateToolbarState, so every group ends up off, as with an empty
     * builder.
     */
    public void onShellResized(Shell shell) {
        updateToolbarState(stateFor(shell), new OptionsBuilder().enableFlag11());
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    /**
     * Touches only the tab items, never the groups.
     */
    private void onShellHidden(Shell shell) {
        setEditorItemsEnabled(shell, true);
    }

    /**
     * History alone; Import stays off because none of its four flags is set.
     */
    private void onShellMinimized(Shell shell) {
        updateToolbarState(stateFor(shell), new OptionsBuilder().enableHistoryGroup());
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    private void onShellMaximized(Shell shell) {
        updateToolbarState(stateFor(shell), new OptionsBuilder().enableHistoryGroup());
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    public void onShellMoved(Shell shell) {
        updateToolbarState(stateFor(shell), new OptionsBuilder().enableFindGroup().enableHistoryGroup());
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    /**
     * Activated, moved and restored set find and history.
     */
    public void onShellActivated(Shell shell) {
        updateToolbarState(stateFor(shell), new OptionsBuilder().enableFindGroup().enableHistoryGroup());
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    public void onShellDeactivated(Shell shell) {
        updateToolbarState(stateFor(shell), new OptionsBuilder().enableFindGroup());
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    public void onShellRestored(Shell shell) {
        updateToolbarState(stateFor(shell), new OptionsBuilder().enableFindGroup().enableHistoryGroup());
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    public void onShellReset(Shell shell) {
        updateToolbarState(stateFor(shell), new OptionsBuilder());
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    public void onShellUpdated(Shell shell) {
        updateToolbarState(stateFor(shell), new OptionsBuilder().enableHistoryGroup());
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    private void onShellStarted(Shell shell) {
        updateToolbarState(stateFor(shell), new OptionsBuilder().enableFindGroup());
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    private void onShellStopped(Shell shell) {
        updateToolbarState(stateFor(shell), new OptionsBuilder().enableFindGroup());
        if (isActiveShell(shell))
            refreshToolbar();
        setEditorItemsEnabled(shell, true);
    }

    /**
     * Clears every group, then turns next and previous off, sets close others and close all by the
     * tab count, and leaves close and new tab on; a null holder stops after the groups.
     */
    private void refreshShellState(Shell shell) {
        AppWindowHolder holder = stateFor(shell);
        updateToolbarState(holder, new OptionsBuilder());
        if (isActiveShell(shell))
            refreshToolbar();
        if (holder == null)
            return;
        setEditorItemsEnabled(shell, false);
        boolean multipleItems = hasMultipleItems();
        UiUtils.setEnabled(holder.closeOtherTabsItem, multipleItems);
        UiUtils.setEnabled(holder.closeAllTabsItem, multipleItems);
        UiUtils.setEnabled(holder.closeTabItem, true);
        UiUtils.setEnabled(holder.newTabItem, true);
    }

    private t3.utils.ui.tabs.CollectionAwareTab aggregationFor(t3.utils.ui.tabs.TabArea document) {
        // A focused navigator yields no aggregation target, so the callers take the tree's
        // selection instead.
        return (navigator.isFocused()) ? null : document.getComponent(t3.utils.ui.tabs.CollectionAwareTab.class);
    }

    /**
     * The target comes from the active collection-aware tab, or from the tree's selection when the
     * tab gives no connection or a name that is blank or contains < or >; with neither, the
     * navigator shows a hint instead.
     */
    void openSelectedEditor(t3.utils.ui.tabs.TabArea folder) {
        t3.utils.ui.tabs.TabArea document = folder.getDocument();
        if ((document == null) || (document.isDisposed())) {
            return;
        }
        t3.utils.ui.tabs.CollectionAwareTab target = aggregationFor(document);
        t3.utils.connman.Connection connection = null;
        String database = null;
        String collection = null;
        if (target != null) {
            connection = target.getConnection();
            database = target.getDatabaseName();
            collection = target.getCollectionName();
        }
        // Without a collection from the active tab, the tree's selected one (as openSelectedCollection falls back).
        t3.utils.ConnectionTarget selected = navigator.getSelectedTarget();
        // Example: an active tab with database "shop" and collection "" falls back to the tree's
        // selection.
        if (((connection == null) || (isInvalidName(database)) || (isInvalidName(collection))) && (selected != null)) {
            connection = (t3.utils.connman.Connection) selected.connection;
            database = selected.database;
            collection = selected.collection;
        }
        if ((connection == null) || (isInvalidName(database)) || (isInvalidName(collection))) {
            navigator.showSelectCollectionHint();
        } else {
            openAggregationEditor(folder, connection, database, collection);
        }
    }

    /**
     * Returns null when the folder's document is gone or the version prompt is declined; otherwise
     * the new aggregation tab.
     */
    t3.eldanex.gui.menu.tabs.TabFactory openAggregationEditor(t3.utils.ui.tabs.TabArea folder, t3.utils.connman.Connection connection, String database, String collection) {
        t3.utils.ui.tabs.TabArea document = folder.getDocument();
        if ((document == null) || (document.isDisposed())) {
            return null;
        }
        // When the server version is unknown, the user is asked for it. Declining
        // returns null before anything is logged or opened.
        if ((!connection.isServerVersionKnown()) && (!promptServerVersion(folder.getDocument().getShell(), connection, "Aggregation Editor")))
            return null;
        t3.utils.analytics.UsageLogger.INSTANCE.logOpenedAggregationScreen();
        return openCollectionTab(folder, database, collection, connection);
    }

    /** Opens the aggregation editor on the collection in a new tab of the folder. */
    t3.eldanex.gui.menu.tabs.TabFactory openCollectionTab(t3.utils.ui.tabs.TabArea folder, String database, String collection, t3.utils.connman.Connection connection) {
        // The tab is created through tabFolder for the given folder and shown after the factory
        // has filled it.
        t3.utils.ui.tabs.TabContainer tab = tabFolder.createTab(folder);
        t3.eldanex.gui.menu.tabs.TabFactory aggregation = t3.eldanex.gui.menu.tabs.TabFactory.create(folder, connection, database, collection, tab);
        tabFolder.showTab(tab);
        return aggregation;
    }

    /**
     * Like the other view screens, asks for the server version when it is not known, and stops
     * when the user declines.
     */
    void openCreateView(t3.utils.connman.Connection connection, String database, String collection) {
        if ((tabFolder == null) || (tabFolder.isDisposed())) {
            return;
        }
        if ((!connection.isServerVersionKnown()) && (!promptServerVersion(tabFolder.getShell(), connection, "Create View")))
            return;
        t3.utils.analytics.UsageLogger.INSTANCE.logOpenedCreateView();
        t3.utils.ui.tabs.TabArea folder = tabFolder.getFolder();
        t3.utils.ui.tabs.TabContainer tab = tabFolder.createTab(folder);
        t3.eldanex.gui.menu.tabs.TabFactory.openCreateView(folder, 0, true, connection, database, collection, true, this, tab);
        tabFolder.showTab(tab);
    }

    void openEditViewFor(t3.utils.tree.ViewNode viewNode) {
        openEditView(viewNode.getConnection(), viewNode.getDatabaseName(), viewNode.definition);
    }

    void openEditView(t3.utils.connman.Connection connection, String database, t3.utils.connman.ViewInfo viewInfo) {
        if ((tabFolder == null) || (tabFolder.isDisposed())) {
            return;
        }
        if ((!connection.isServerVersionKnown()) && (!promptServerVersion(tabFolder.getShell(), connection, "Create View")))
            return;
        t3.utils.analytics.UsageLogger.INSTANCE.logOpenedEditView();
        t3.utils.ui.tabs.TabArea folder = tabFolder.getFolder();
        t3.utils.ui.tabs.TabContainer tab = tabFolder.createTab(folder);
        t3.eldanex.gui.menu.tabs.TabFactory.openEditView(folder, 0, connection, database, viewInfo, this, tab);
        tabFolder.showTab(tab);
    }

    /**
     * The first tab across all tab areas whose content is of the type, paired with its container;
     * null when none exists or the shell is disposed.
     */
    private Pair findEditorByClass(Class type) {
        if (shell.isDisposed())
            return null;
        for (t3.utils.ui.tabs.TabArea document : (Collection<t3.utils.ui.tabs.TabArea>) t3.utils.ui.tabs.TabArea.getAll()) {
            if ((document != null) && (!document.isDisposed()))
                for (t3.utils.ui.tabs.TabContainer container : document.getTabs()) {
                    TabItemBase content = container.getContent();
                    if (type.isInstance(content))
                        return new Pair(container, (TabItemBase) type.cast(content));
                }
        }
        return null;
    }

    /**
     * Matches content of the type by connection id, database and collection with null-safe
     * equality; a connection without an id matches nothing. The cast assumes the type is an
     * EditorTab.
     */
    private Pair findEditorByConnection(Class type, t3.utils.connman.Connection connection, String database, String collection) {
        if (shell.isDisposed())
            return null;
        UUID connectionId = connection.getId();
        if (connectionId == null)
            return null;
        for (t3.utils.ui.tabs.TabArea document : (Collection<t3.utils.ui.tabs.TabArea>) t3.utils.ui.tabs.TabArea.getAll()) {
            if ((document == null) || (document.isDisposed()))
                continue;
            for (t3.utils.ui.tabs.TabContainer container : document.getTabs()) {
                TabItemBase content = container.getContent();
                if (type.isInstance(content)) {
                    EditorTab editorTab = (EditorTab) content;
                    UUID tabConnectionId = null;
                    if (editorTab.getConnection() != null)
                        tabConnectionId = editorTab.getConnection().getId();
                    if ((Objects.equals(tabConnectionId, connectionId)) && (Objects.equals(database, editorTab.getDatabaseName())) && (Objects.equals(collection, editorTab.getCollectionName())))
                        return new Pair(container, editorTab);
                }
            }
        }
        return null;
    }


    /**
     * A valid namespace from the active tab opens as a view or a collection, depending on whether
     * the connection knows a view of that name; otherwise the navigator opens its own selection.
     */
    void openSelectedCollection() {
        var collPane = aggregationFor(this.tabFolder.getFolder().getDocument());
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
            ViewInfo view = connection.getViewInfo(dbName, collName);
            if (null != view) {
                this.openView(connection, dbName, view);
            } else {
                this.openCollectionView(connection, dbName, collName);
            }

        }
    }

    /**
     * Logs the use, reuses an open tab unless the setting asks for a new tab each time, and
     * otherwise opens and loads a new collection tab.
     */
    CollectionTab openCollectionView(final Connection connection, final String dbName, final String collName) {
        UsageLogger.INSTANCE.logOpenedCollectionView();
        // Bring an already open tab to the front instead of opening a second one
        if (!AppSettings.getInstance().isAlwaysOpenNewTab()) {
            final Pair<TabContainer, CollectionTab> p = this.findEditorByConnection(CollectionTab.class, connection, dbName, collName);
            if (p != null) {
                p.getFirst().getParentFolder().showItem(p.getFirst());
                UiUtils.bringToFront(p.getSecond().getShell());
                return p.getSecond();
            }
        }

        final CollectionTab view = this.openDocumentScreen(dbName, collName, connection);
        // The read mode comes from the connection's entry, or from the app settings when there is
        // no connection.
        int readMode = 0;
        if (connection != null) {
            readMode = connection.getConnectionEntry().getReadMode();
        } else {
            readMode = AppSettings.getInstance().getReadMode();

        }
        view.load(readMode, 0, false);
        return view;
    }

    ViewTab openView(final Connection connection, final String dbName, final ViewInfo view) {
        return this.openViewInFolder(this.tabFolder, connection, dbName, view);
    }

    /**
     * Same as openCollectionView but for views and in a given folder.
     */
    ViewTab openViewInFolder(final TabArea folder, final Connection connection, final String dbName, final ViewInfo view) {
        UsageLogger.INSTANCE.logOpenedViewView();
        // Bring an already open tab to the front instead of opening a second one
        if (!AppSettings.getInstance().isAlwaysOpenNewTab()) {
            final Pair<TabContainer, ViewTab> p = this.findEditorByConnection(ViewTab.class, connection, dbName, view.name);
            if (p != null) {
                p.getFirst().getParentFolder().showItem(p.getFirst());
                UiUtils.bringToFront(p.getSecond().getShell());
                // Unlike a reused collection tab, a reused view tab is refreshed before being
                // returned.
                p.getSecond().refresh();
                return p.getSecond();
            }
        }

        final ViewTab viewTab = this.openViewScreen(folder, dbName, view, connection);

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
     * Always opens a new tab; the query selects the referenced id in formatted JSON, as "{ _id: "
     * + formatted id + " }", and runs it at once.
     */
    public CollectionTab openReferenceView(final Connection connection, final Object dbrefId, final String dbName, final String collName) {
        UsageLogger.INSTANCE.logOpenedReferenceView();
        final CollectionTab view = this.openDocumentScreen(dbName, collName, connection);
        view.setQuery("{ _id: " + new t3.utils.json.JsonFormatter().format(dbrefId) + " }");
        view.runQuery(1, 0);
        return view;
    }

    /**
     * A collection node opens "Add Index"; an index node opens that index under its parent
     * collection. Other nodes, placeholder collections and a declined version prompt return null.
     */
    IndexTab openIndexTab(final Object selected) {
        final String indexName;
        t3.utils.tree.CollectionNode collNode;
        boolean newIndex;
        if (selected instanceof t3.utils.tree.CollectionNode) {
            newIndex = true;
            indexName = "";
            collNode = (t3.utils.tree.CollectionNode) selected;
        } else if (selected instanceof t3.utils.tree.IndexNode) {
            final t3.utils.tree.IndexNode indexNode = (t3.utils.tree.IndexNode) selected;
            newIndex = false;
            indexName = indexNode.getName();
            collNode = (t3.utils.tree.CollectionNode) indexNode.getParentNode();
        } else {
            return null;
        }

        // Placeholder collections have no real collection behind them, so nothing opens.
        if (collNode.isPlaceholder()) {
            return null;
        }

        final String dbName = collNode.getDatabaseName();
        final String collName = collNode.getName();
        final Connection connection = collNode.getConnection();

        if (!connection.isServerVersionKnown()) {
            if (!this.promptServerVersion(this.getShell(), connection, "Index Management")) {
                return null;
            }
        }

        UsageLogger.INSTANCE.logOpenedIndexTab();
        // Open new tab to add or edit an index

        final TabArea container = this.tabFolder.getActiveTabFolder();
        final TabContainer tab = this.tabFolder.createTab(container);
        tab.setShowClose(true);
        if (newIndex) {
            tab.setText("Add Index");
        } else {
            tab.setText(indexName);
        }

        final IndexTab indexAdd = IndexTab.create(container, this, newIndex, connection, dbName, collName, newIndex ? null : indexName, tab);
        indexAdd.initialize();

        if (!newIndex) {
            // For an existing index its definition is loaded asynchronously into the tab; the
            // collection's fields load in both cases.
            this.appService.loadIndex(connection, collNode.getDatabaseName(), collNode.getName(), indexName, result -> {
                indexAdd.setIndex(result);
                return null;
            });
        }


        // The read mode comes from the connection's entry when there is a connection, otherwise
        // from the app settings.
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

    /**
     * Returns false without opening when the licence lacks data masking. The list holds the
     * (database, collection) pairs the tab starts with.
     */
    public boolean openDataMasking(Connection connection, List result) {

        if (!LicenseChecker.checkFeature(this.shell, LicenseFeature.DATA_MASKING)){
            return false;
        }

        UsageLogger.INSTANCE.logDataMaskingOpened();
        final TabArea container = tabFolder.getActiveTabFolder();
        final TabArea tabFolderContainer = container.getTabArea();
        final TabContainer tab = tabFolderContainer.createTab(container);
        tab.setShowClose(true);
        tab.setText("Data Masking");

        final DataMaskingTab dataMaskingTab = DataMaskingTab.create(container, tab, connection, result);
        tab.setControl(dataMaskingTab);
        tabFolder.showTab(tab);
        // onShellStarted sets the find group, and Import with it, on the main shell.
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

    /**
     * Only a non-placeholder collection selection is handled. The current validator is read first;
     * on success the dialog shows it and OK saves the edited one. Failures show as dialogs, and
     * the disposal check covers a callback that arrives after the window closed.
     */
    void openValidator() {
        final TreeItem[] selection = this.navigator.getSelection();
        if (selection == null || selection.length == 0) {
            return;
        }
        final Object sel = selection[0].getData();
        if (sel instanceof t3.utils.tree.CollectionNode) {
            final t3.utils.tree.CollectionNode coll = (t3.utils.tree.CollectionNode) sel;
            if (coll.isPlaceholder()) {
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
            this.appService.loadValidator(connection, dbName, collName, result -> {
                if (shell.isDisposed()) {
                    return null;
                }
                // A read error ends here with a dialog; the editing dialog never opens.
                if (result.error != null) {
                    MessageDialogs.showError(shell, "Validator", "Could not read validation information", result.error);
                    return null;
                }
                final ValidatorDialog dialog = new ValidatorDialog(shell, connection, dbName);
                dialog.setCollectionName(collName);
                dialog.setValidation(result);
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
     * True only when the dialog's OK (result 0) was chosen, after storing the chosen version on
     * the connection; a disposed shell or a cancel gives false.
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

    /**
     * Pops the operations pane out into a tab: the view receives the tree weights and whether the
     * collapsed bar was visible, then the docked pane is hidden and the popped-out flag set.
     */
    void openOperations() {
        final TabArea container = this.tabFolder.getActiveTabFolder();
        final TabContainer tab = this.tabFolder.addTab(container, false);
        tab.setShowClose(true);
        tab.setText("Operations");

        final OperationsView control = OperationsView.create(container, this, this.getTreeWeights(), this.collapsedBar.isVisible());
        tab.setControl(control);
        // the pane gives way to the tab until the tab closes
        maximizeOperations();
        // setPoppedOut must follow maximizeOperations, which clears the same flag.
        setPoppedOut(true);
        container.setSelection(tab);
        tab.getContent().layout();

        this.onShellDeactivated(this.getShell());
        this.updateToolbar();
    }

    /**
     * Null without a connection, when the version prompt is declined, or for servers older than
     * 3.0.0; the use is logged before any of these checks.
     */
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
        // Example: a 2.6 server gets an information dialog and no tab.
        if (!connection.isVersionAtLeast(MongoVersion.of(3, 0, 0))) {
            
            MessageDialog.openInformation(this.getShell(), "User Management",
                    "We are very sorry!\n\n" + LicenseChecker.getName() + " currently supports user management for MongoDB 3.0 and later.");
            return null;
        }

        final TabArea container = this.tabFolder.getActiveTabFolder();
        final TabContainer tab = this.tabFolder.createTab(container);
        tab.setShowClose(true);
        tab.setText("Users: " + dbName);

        // The role cache is fetched before the tab is created.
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
        final var openCollPane = aggregationFor(this.tabFolder.getFolder().getDocument());
        if (openCollPane != null) {
            connection = openCollPane.getConnection();
            dbName = openCollPane.getDatabaseName();
        }
        // Falls back to the tree when the active tab gives no connection or an invalid database: a
        // database, a users folder or a user, where a user that is the only selection is also
        // preselected.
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
                dbName = Strings.nullToEmpty(((t3.utils.tree.DatabaseNode) sel).getName());
            } else if (sel instanceof UsersFolder) {
                connection = ((UsersFolder) sel).getConnection();
                dbName = Strings.nullToEmpty(((UsersFolder) sel).getDatabaseName());
            } else if (sel instanceof UsersNode) {
                connection = ((UsersNode) sel).getConnection();
                dbName = Strings.nullToEmpty(((UsersNode) sel).getDatabaseName());
                // With several users selected, the tab opens on the database without a preselected
                // user.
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

    /**
     * The same checks and 3.0.0 limit as openUsers; the role cache is handed to the tab.
     */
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
        if (!connection.isVersionAtLeast(MongoVersion.of(3, 0, 0))) {
            MessageDialog.openInformation(this.getShell(), "Roles Management",
                    "We are very sorry!\n\n" + LicenseChecker.getName() + " currently supports roles management for MongoDB 3.0 and later.");
            return null;
        }

        final TabArea container = this.tabFolder.getActiveTabFolder();
        final TabContainer tab = this.tabFolder.createTab(container);
        tab.setShowClose(true);
        tab.setText("Roles: " + dbName);

        final RoleManagementTab roleMgmt = RoleManagementTab.create(container, this, connection, this.appService.getRoleCache(), dbName, selectedRole);

        tab.setControl(roleMgmt);
        this.tabFolder.showTab(tab);
        roleMgmt.refresh();
        return roleMgmt;

    }

    /**
     * Resolves connection and database the way openUsersTab does, with the roles folder and role
     * nodes in place of users.
     */
    RoleManagementTab openRolesTab() {
        // Opens roles tab starting with selected database
        Connection connection = null;
        String dbName = null;
        String selectedRole = null;
        final var openCollPane = aggregationFor(this.tabFolder.getFolder().getDocument());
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

            // $external is checked only for databases taken from the tree.
            if (DatabaseNode.isExternal(dbName)) {
                MessageDialogs.showWarning(this.navigator.getTree().getShell(), "Roles Tab", "This operation is not available on $external.");
                this.navigator.getTree().setFocus();
                return null;
            }
        }

        return this.openRoles(connection, dbName, selectedRole);
    }

    // The server screens as the menus and the tool bar open them (ShowUsers/Roles/Privileges/Sessions/Processes/LocksListener,
    // ToolbarLogUsers/RolesListener): a role's privileges are in the roles tab, sessions and processes are the current
    // operations of the selected connection, its locks are in the server status.
    void showUsers() {
        openUsersTab();
    }

    void showRoles() {
        openRolesTab();
    }

    void showPrivileges() {
        openRolesTab();
    }

    void showSessions() {
        showProcesses();
    }

    /**
     * Uses the first selected node's connection; without a selected node nothing opens.
     */
    void showProcesses() {
        final Connection connection = resolveConnection(null);
        if (connection != null) {
            openCurrentOperations(tabFolder, connection, null, null);
        }
    }

    void showLocks() {
        openServerStatus();
    }

    /**
     * One Tasks tab at most: an existing one in any tab area is brought to the front.
     */
    public TasksTab openTasks() {
        final Pair<TabContainer, TasksTab> t = this.findEditorByClass(TasksTab.class);
        if (t != null) {
            t.getFirst().getParentFolder().showItem(t.getFirst());
            UiUtils.bringToFront(t.getSecond().getShell());
            return t.getSecond();
        }

        final TabArea container = this.tabFolder.getActiveTabFolder();
        final TabContainer tab = this.tabFolder.addTab(container, false);
        tab.setShowClose(true);
        tab.setText("Tasks");

        final TasksTab ts = TasksTab.create(container);
        tab.setControl(ts);
        this.tabFolder.showTab(tab);
        return ts;
    }

    /**
     * Only a non-placeholder collection selection opens a tab, titled "Stats:
     * database.collection".
     */
    StatsTab openCollectionStats() {
        // Opens stats tab for selected collection
        final TreeItem[] selection = this.navigator.getSelection();
        if (selection == null || selection.length == 0) {
            return null;
        }

        final Object sel = selection[0].getData();
        if (sel instanceof t3.utils.tree.CollectionNode) {
            final t3.utils.tree.CollectionNode collNode = (t3.utils.tree.CollectionNode) sel;
            if (collNode.isPlaceholder()) {
                return null;
            }
            final DatabaseNode dbNode = collNode.getDatabase();
            final Connection connection = collNode.getConnection();
            final TabArea container = this.tabFolder.getActiveTabFolder();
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
     * A database, a collections folder or a collection selects its database; other nodes return
     * null.
     */
    StatsTab openDatabaseStats() {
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

        // Unavailable databases open nothing.
        if (dbNode.isUnavailable()) {
            return null;
        }
        final Connection connection = dbNode.getConnection();

        final TabArea container = this.tabFolder.getActiveTabFolder();
        final StatsTab collectionStats = DatabaseStatsTab.create(container, this, connection);
        this.openTabWithControl("Stats: " + dbNode.getName(), collectionStats);

        collectionStats.setDatabaseName(dbNode.getName());
        collectionStats.refresh();

        return collectionStats;
    }

    /**
     * Only a database node opens the tab, titled "All Stats: " plus its name.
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

        final Connection connection = dbNode.getConnection();
        final TabArea container = this.tabFolder.getActiveTabFolder();
        final StatsTab allStats = AllStatsTab.create(container, this, connection);
        this.openTabWithControl("All Stats: " + dbNode.getName(), allStats);

        allStats.setDatabaseName(dbNode.getName());
        allStats.refresh();
        return allStats;
    }

    /**
     * The tab goes into the given folder's active tab folder and is refreshed once shown; database
     * and collection may be null, as showProcesses passes them.
     */
    CurrentOperationsTab openCurrentOperations(final TabArea folder, final Connection connection, final String dbName, final String collectionName) {
        final TabArea container = folder.getActiveTabFolder();
        if (container == null) {
            return null;
        }

        final CurrentOperationsTab curOps = CurrentOperationsTab.create(container, this, connection, dbName, collectionName);
        final TabContainer tab = folder.createTab(container);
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
     * With a target, resolveConnection connects to that host alone; the dispose listener receives
     * the connection and the target when the tab is disposed.
     */
    StatsTab openServerInfoFor(final ServerHost target) {
        final Connection connection = this.resolveConnection(target);
        final ServerInfoTab serverInfo = ServerInfoTab.create(this.tabFolder.getActiveTabFolder(), this, connection);
        this.openTabWithControl("Server Info", serverInfo);
        // The tab is pointed at the admin database.
        serverInfo.setDatabaseName("admin");
        serverInfo.refresh();
        serverInfo.addDisposeListener(new ServerStatusDisposeListener(this, connection, target));
        return serverInfo;
    }

    Composite openServerStatusCharts() {
        return openServerStatusChartsFor(null);
    }

    Composite openServerStatusChartsFor(final ServerHost target) {
        final Connection connection = this.resolveConnection(target);
        final ServerStatusChartsPanel control = ServerStatusChartsPanel.create(this.tabFolder.getActiveTabFolder(), connection);
        this.openTabWithControl("Server Status Charts", control);
        control.addDisposeListener(new ServerStatusDisposeListener(this, connection, target));
        return control;
    }

    StatsTab openServerStatus() {
        return openServerStatusFor(null);
    }

    StatsTab openServerStatusFor(final ServerHost target) {
        final Connection connection = this.resolveConnection(target);
        final ServerStatusTab serverStatus = ServerStatusTab.create(this.tabFolder.getActiveTabFolder(), this, connection);
        this.openTabWithControl("Server Status", serverStatus);
        serverStatus.setDatabaseName("admin");
        serverStatus.refresh();
        serverStatus.addDisposeListener(new ServerStatusDisposeListener(this, connection, target));
        return serverStatus;
    }

    /**
     * The connection of the first selected tree node; null when nothing or something other than a
     * TreeNode is selected.
     */
    private Connection resolveConnection(final ServerHost target) {
        final TreeItem[] selection = this.navigator.getSelection();
        if (selection == null || selection.length == 0) {
            return null;
        }

        final Object sel = selection[0].getData();
        if (sel instanceof TreeNode) {
            final Connection connection = ((TreeNode) sel).getConnection();
            // With a target, the entry's hosts are set to just that host and a new Connection is
            // built from it; if that fails, the node's own connection is returned.
            if (target != null) {
                // Connect directly to the given shard server instead of the selected connection
                final ConnectionEntry curConnEntry = connection.getConnectionEntry();
                Logger.info("Showing server status for single shard server: " + connection.getDisplayName());
                curConnEntry.setHosts(List.of(target));

                try {
                    return new Connection(curConnEntry);
                } catch (final ConnectionException e) {
                    Logger.error("Error during establishing connection to dedicated server. Showing default status charts.\n" + e);
                }
            }
            return connection;
        }
        return null;
    }

    /**
     * Only index nodes open a tab; anything else returns null.
     */
    StatsTab openIndexProperties(final Object selected) {
        IndexPropertiesTab tab = null;
        if (selected instanceof t3.utils.tree.IndexNode) {
            final t3.utils.tree.IndexNode indexNode = (t3.utils.tree.IndexNode) selected;
            final t3.utils.tree.CollectionNode collNode = (t3.utils.tree.CollectionNode) indexNode.getParentNode();

            tab = this.openIndexPropertiesTab("Index Properties: " + indexNode.getName(), collNode.getConnection(), indexNode.getDatabaseName(), indexNode.getParentNode().getName(),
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







  /**
   * Asks for an initial page size and opens a collection view with it.
   */
  CollectionTab openCollectionView2(Connection conn, String dbName, String collName) {
    int defaultPageSize;
    if (conn != null) {
      defaultPageSize = conn.getSettings().getPageSize();
    } else {
      defaultPageSize = AppSettings.getInstance().getPageSize();
    }
    InputDialog dd = new InputDialog(getShell(),
            "Collection View Page Size", "Initial Page Size:",
            String.valueOf(defaultPageSize), new CollectionPageSizeValidator(this));
    // Cancel, a non-number or a size of zero or less return null without opening; "50" opens the
    // tab with page size 50 and loads its first page.
    if (dd.open() != Window.OK) {
      return null;
    }
    int pageSize;
    try {
      pageSize = Integer.parseInt(dd.getValue());
      if (pageSize <= 0) {
        return null;
      }
    } catch (NumberFormatException ex) {
      return null;
    }

    UsageLogger.INSTANCE.logOpenedCollectionViewCustomPageSize();

    CollectionTab newCollTab = openDocumentScreen(dbName, collName, conn);

    newCollTab.setPageSize(pageSize);

    newCollTab.loadPage(pageSize, 0, false);

    return newCollTab;
  }

  /**
   * The same flow as openCollectionView2 for views, in the main tab area.
   */
  ViewTab openViewTab(Connection conn, String dbName, ViewInfo kNode) {
    int defaultPageSize;
    if (conn != null) {
      defaultPageSize = conn.getSettings().getPageSize();
    } else {
      defaultPageSize = AppSettings.getInstance().getPageSize();
    }
    InputDialog dd = new InputDialog(getShell(),
      "View Tab Page Size", "Initial Page Size:",
      String.valueOf(defaultPageSize), new ViewPageSizeValidator(this));
    if (dd.open() != Window.OK) {
      return null;
    }
    int pageSize;
    try {
      pageSize = Integer.parseInt(dd.getValue());
      if (pageSize <= 0) {
        return null;
      }
    } catch (NumberFormatException ex) {
      return null;
    }

    UsageLogger.INSTANCE.logOpenedViewView();

    ViewTab newViewTab = openViewScreen(tabFolder, dbName, kNode, conn);

    newViewTab.setPageSize(pageSize);

    newViewTab.loadPage(pageSize, 0, false);

    return newViewTab;
  }

  /**
   * Create a new GridFS browser tab for the selected bucket.
   *
   * @param conn Connection.
   * @param dbName Database name.
   * @param bucketName GridFS bucket name
   */
  void openGridFsTab(Connection conn, String dbName, String bucketName) {
    UsageLogger.INSTANCE.logOpenedGridFsTab();

    // openTab is given the database as its title type and the bucket as the caption.
    GridFsTab newTab = openTab(dbName, bucketName, conn);

    newTab.setDatabaseName(dbName);
    newTab.setBucketName(bucketName);

    newTab.createContents();
    newTab.activate();
  }

  void copySelectedItems() {
    // away from the tree (Edit > Copy, ctrl+c in the grid) the documents selected in the tab in front go to the clipboard
    if (!navigator.isFocused() && tabFolder.getDocument().getActiveContent() instanceof DocumentViewListener) {
      ((DocumentViewListener) tabFolder.getDocument().getActiveContent()).onCopyDocuments();
      return;
    }
    // From the tree, the items go to the service only when DatabaseNode.hasInvalidSelection
    // accepts them.
    List<?> selectedItems = navigator.getSelectedItemsToCopy();
    if (DatabaseNode.hasInvalidSelection(selectedItems)) {
      return;
    }

    appService.copyItems(selectedItems);
  }

  /** Database > Cut: the selection goes to the clipboard as Copy puts it, marked cut (AppService.cutItems). */
  void cutSelectedItems() {
    List<?> selectedItems = navigator.getSelectedItemsToCopy();
    if (!DatabaseNode.hasInvalidSelection(selectedItems)) {
      appService.cutItems(selectedItems);
    }
  }

  /** Pastes the copied items into the selection: databases into its connection, collections and views into its database or collection. */
  void pasteCopiedItems(boolean databases) {
    List<?> copied = appService.getCopiedItems();
    TreeNode target = navigator.getSelectedNode();
    if (copied == null || target == null) {
      return;
    }
    // The service is told of the paste before any copy starts.
    appService.pasted();
    // With databases, the target connection is the selected connection or a selected database's
    // connection; only database nodes of the copied items are used.
    if (databases) {
      copyDatabases((ConnectionNode) (target instanceof DatabaseNode ? target.getParentNode() : target),
          copied.stream().filter(DatabaseNode.class::isInstance).map(DatabaseNode.class::cast).collect(Collectors.toList()));
    } else if (target instanceof CollectionNode) {
      // Onto a collection: copied indexes are imported into it, then copied collections are copied
      // into it.
      copyIndexes(copied.stream().filter(IndexNode.class::isInstance).map(IndexNode.class::cast).collect(Collectors.toList()), (CollectionNode) target);
      copyCollectionsInto(copied.stream().filter(CollectionNode.class::isInstance).collect(Collectors.toList()), (CollectionNode) target);
    } else if (target instanceof DatabaseNode) {
      // Onto a database, collections and views are copied into it; any other target node does
      // nothing.
      copyCollectionsAndViews(copied.stream().filter(CollectionNode.class::isInstance).collect(Collectors.toList()),
          copied.stream().filter(ViewNode.class::isInstance).collect(Collectors.toList()), (DatabaseNode) target);
    }
  }

  void removeSelectedItems() {
    // selected indexes (Index > Drop Index) are dropped on the server once confirmed, then leave the tree
    List<IndexNode> indexes = navigator.getSelectedNodes().stream().filter(IndexNode.class::isInstance).map(IndexNode.class::cast)
        .collect(Collectors.toList());
    if (!indexes.isEmpty() && MessageDialogs.confirm(shell, "Drop Index",
        "Drop " + indexes.stream().map(TreeNode::getName).collect(Collectors.joining(", ")) + "?\n\nThis operation cannot be undone.")) {
      try {
        for (IndexNode index : indexes) {
          // Each index is dropped on the server and its collection's cached metadata evicted; one
          // failure stops the loop, shows the error and leaves every index in the tree.
          index.getConnection().getDatabase(index.getDatabaseName()).getCollection(index.getParentNode().getName()).dropIndex(index.getName());
          index.getConnection().getMetadataCache().evict(index.getDatabaseName(), index.getParentNode().getName());
        }
        // The tree changes only after all drops succeeded.
        removeIndexes(indexes);
      } catch (com.mongodb.MongoException e) {
        showCollectionError(e);
      }
    }
    // Selected collections then go to the service whether or not any index was dropped.
    final List<?> selectedItems = navigator.getSelectedCollections();
    appService.removeItems(selectedItems);
  }

  /**
   * Views take precedence when both selections are active.
   */
  void dropSelected() {
    if (navigator.getViewSelection().active) {
      dropViews();
    } else if (navigator.getCollectionSelection().active) {
      dropCollections();
    }
  }

  void dropCollections() {
    final List<?> selectedItems = navigator.getSelectedCollections();
    appService.dropItems(selectedItems);
  }

  void dropViews() {
    final List<?> viewItems = navigator.getSelectedViews();
    appService.dropItems(viewItems);

  }

  /**
   * Each bucket maps to its name.files and name.chunks collections, found in its database; bucket
   * fs gives fs.files and fs.chunks.
   */
  void dropBuckets() {
    final List<Object> selectedItems = new ArrayList<>();
    final List<GridFsBucketNode> bucketNodes = navigator.getSelectedBuckets();
    for (GridFsBucketNode node: bucketNodes) {
      DatabaseNode dbNode = node.getDatabase();
      if (dbNode == null) {
        continue;
      }

      CollectionNode filesNode
              = dbNode.findCollection(node.getName() + ".files");

      CollectionNode chunksNode
              = dbNode.findCollection(node.getName() + ".chunks");

      if (filesNode != null) {
        selectedItems.add(filesNode);
      }
      if (chunksNode != null) {
        selectedItems.add(chunksNode);
      }
    }

    if (bucketNodes.isEmpty()) {
      return;
    }

    Connection conn = bucketNodes.get(0).getConnection();
    if (conn == null) {
      return;
    }

    int choice;

    // One confirmation for all buckets, singular or plural; choice 0 is the Drop button. The first
    // bucket's connection names the server in the text.
    if (bucketNodes.size() == 1) {
      choice = MessageDialogs.open(getShell(),
        "Drop Bucket",
        "Drop bucket\n" + bucketNodes.get(0).getDatabaseName() + "." + bucketNodes.get(0).getName() + "\n"
        + "on\n" + conn.getDisplayName() + " ?\n\nThis operation cannot be undone.",
        3,
        new String[] {"&Drop Bucket", "&Cancel"}, 0);
    } else {
      choice = MessageDialogs.open(getShell(),
        "Drop Buckets",
        "Drop " + bucketNodes.size() + " buckets\n"
        + "on\n" + conn.getDisplayName() + " ?\n\nThis operation cannot be undone.",
        3,
        new String[] {"&Drop Buckets", "&Cancel"}, 0);
    }

    if (choice != 0) {
      return;
    }

    // Every bucket is dropped on its own connection, then the found collections go to the service.
    bucketNodes.forEach(b -> b.getConnection().dropGridFsBucket(
      b.getDatabaseName(), b.getName()
    ));

    appService.dropGridFsCollections(selectedItems);
  }

  /**
   * Delete on a GridFS tab in front (the tree not focused) deletes its chosen files; Drop on GridFS buckets in the
   * focused tree drops them (dropBuckets). False when it is neither.
   */
  boolean deleteGridFs() {
    GridFsTab gridFsTab = findGridFsTab(tabFolder);
    if (gridFsTab != null && !navigator.isFocused()) {
      gridFsTab.deleteSelectedFiles();
      return true;
    }
    if (!navigator.isFocused() || navigator.getSelectedBuckets().isEmpty()) {
      return false;
    }
    dropBuckets();
    return true;
  }

  /**
   * Deletes the first selected node when it is a collection that is not read-only.
   */
  void deleteSelectedFile() {
    TreeItem[] items = navigator.getSelection();
    if (items == null || items.length == 0) {
      return;
    }

    TreeItem item = items[0];
    Object itemData = item.getData();
    if (itemData instanceof CollectionNode) {
      if (((CollectionNode) itemData).isReadOnly()) {
        return;
      }

      appService.deleteCollection((CollectionNode) itemData);
    }
  }

  /**
   * Deletes the first selected node when it is a view that is not read-only.
   */
  void deleteSelectedEntry() {
    TreeItem[] items = navigator.getSelection();
    if (items == null || items.length == 0) {
      return;
    }

    TreeItem item = items[0];
    Object itemData = item.getData();
    if (itemData instanceof ViewNode) {
      if (((ViewNode) itemData).isReadOnly()) {
        return;
      }

      appService.deleteView((ViewNode) itemData);
    }
  }

  /**
   * Checks in order: nothing to copy returns; any empty database shows a warning and stops; a
   * disconnected source or target shows an error; a database missing on its source stops with its
   * name listed. Then each database is mapped to a copy target, asking on name clashes, and copied
   * by its mode.
   */
  void copyDatabases(final ConnectionNode parent,
                     final List<DatabaseNode> databases) {
    if (parent == null || databases == null || databases.isEmpty()) {
      return;
    }
    // Empty databases have nothing to copy, so the whole paste is refused when any is empty.
    List<DatabaseNode> empty = databases.stream().filter(d -> d.isEmpty()).collect(Collectors.toList());
    if (!empty.isEmpty()) {
      showEmptyDatabasesWarning(empty);
      return;
    }

    // The target is named first when both servers are down; the tree is refreshed after the error.
    boolean targetDisconnected = !parent.getConnection().isConnected();
    boolean sourceDisconnected = databases.stream().anyMatch(db -> !db.getConnection().isConnected());

    if (targetDisconnected || sourceDisconnected) {
      String offlineServer = targetDisconnected ? "target" : "source";

      MessageDialogs.showError(shell, "Copy Database",
        "Failed to read from " + offlineServer + " server.");

      getController().refreshAll();

    } else {
      // Names of all databases on every source connection, used to find databases dropped since
      // the tree was loaded.
      Set<String> copiedDatabases = databases.stream()
        .map(db -> db.getConnection().getDatabaseNames())
        .flatMap(List::stream)
        .collect(Collectors.toSet());

      // Example: copying a and b when only a is still on its server lists "[b]" and copies
      // nothing.
      List<DatabaseNode> notFound = databases.stream()
        .filter(node -> !copiedDatabases.contains(node.getName()))
        .collect(Collectors.toList());

      if (!notFound.isEmpty()) {
        String notFoundDbsString = notFound.stream()
          .map(DatabaseNode::getName)
          .collect(Collectors.joining(", ", "[", "]"));

        MessageDialogs.showError(shell, "Copy Database", "Database(s) not found on the source server:\n" + notFoundDbsString);
        return;
      }

      try {
        Map<CopyTarget, DatabaseNode> targets = mapCopyTargets(databases, parent.getConnection());

        for (var target : targets.entrySet()) {
          CopyTarget currentTarget = target.getKey();
          DatabaseNode database = target.getValue();
          String destDesc = parent.getConnection().getName();
          String sourceDesc = target.getValue().getConnection().getName();
          // The progress task is passed as a supplier rather than built here.
          CopyProgress copyCompleteListener = new CopyProgress(
            () -> createCopyProgress(target, destDesc, sourceDesc));
          // New name copies into a fresh database, replace drops and recreates the target, append
          // copies into the database of the same name.
          if (currentTarget.getCopyMode() == CopyMode.CREATE_NEW_TARGET) {
            createDatabaseCopy(parent, currentTarget, database, copyCompleteListener);
          } else if (currentTarget.getCopyMode() == CopyMode.REPLACE_TARGET) {
            replaceDatabase(parent, currentTarget, database, copyCompleteListener);
          } else if (currentTarget.getCopyMode() == CopyMode.APPEND) {
            copyCollections(database, parent.getDatabaseNode(database.getName()), copyCompleteListener);
          } else {
            throw new Exception("Not supported CopyMode: " + currentTarget.getCopyMode().toLongDescription());
          }
        }
      } catch (CancelledException e) {
        // User cancelled
      } catch (Exception e) {
        MessageDialogs.showError(shell, "Process failed.", e);
      }
    }
  }

  /**
   * Drops the target on a pool thread and waits, then confirms by listing names that it is gone;
   * only then it leaves the tree on the UI thread and the collections are copied into a new node
   * named as the server resolves it.
   */
  private void replaceDatabase(ConnectionNode parent, CopyTarget currentTarget, DatabaseNode database,
                               CopyProgress copyCompleteListener) throws Exception {
    String dbName = database.getName();
    var targetDatabase = Arrays.asList(parent.getDatabaseNode(dbName));
    boolean targetDeleted = CompletableFuture.runAsync(() -> parent.getConnection().getDatabase(dbName).drop())
      .thenApply((x) -> !parent.getConnection().getDatabaseNames().contains(dbName))
      .join();
    // When the name is still listed, the copy is refused with an exception, which copyDatabases
    // shows.
    if (targetDeleted) {
      CompletableFuture.runAsync(() -> UiUtils.runOnUiThread(() -> removeDatabases(targetDatabase)))
        .join();

      String targetDatabaseName = resolveDatabaseName(parent.getConnection(), currentTarget.getTargetName());
      copyCollections(database, new DatabaseNode(parent,
        targetDatabaseName), copyCompleteListener);
    } else {
      throw new Exception("The target database wasn't deleted.");
    }
  }

  /**
   * Copies into a new database node under the name the server resolves for the chosen target name.
   */
  private void createDatabaseCopy(ConnectionNode parent, CopyTarget currentTarget, DatabaseNode database,
                                  CopyProgress copyCompleteListener) throws Exception {
    String targetDatabaseName = resolveDatabaseName(parent.getConnection(), currentTarget.getTargetName());
    copyCollections(database, new DatabaseNode(parent,
      targetDatabaseName), copyCompleteListener);
  }

  /**
   * Names are bracketed one per line, so a and b give "[a]" and "[b]" on two lines; noun and verb
   * agree with the count.
   */
  private void showEmptyDatabasesWarning(List<DatabaseNode> empty) {
    String dbNames = empty.stream().map(DatabaseNode::getName).collect(Collectors.joining("]\n[", "[", "]"));
    String verbSuffix = empty.size() == 1 ? " is" : " are";
    String nounSuffix = TextUtils2.nounForm("database", empty.size() == 1);
    MessageDialogs.showWarning(shell, "Copy/Paste operation",
      "Operation can't be executed, as "
        + nounSuffix
        + verbSuffix
        + " empty: \n"
        + dbNames);
  }

  /**
   * Builds the parent task for one database copy, with source and target in its details.
   */
  private ProgressTask createCopyProgress(Map.Entry<CopyTarget, DatabaseNode> target, String destDesc, String sourceDesc) {
    var currentTarget = target.getKey();
    var database = target.getValue();
    var copyTask = progressService.newTask().title("Copy Database")
      .options(TaskOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
      .details(String.format("Source DB: %s@%s", database.getName(), sourceDesc),
        String.format("Target DB: %s@%s", currentTarget.getTargetName(), destDesc))
      .build();
    // The total is collections plus views: 4 collections and 1 view start at 0 of 5.
    copyTask.setProgress(0L, database.getCollections().size() + database.getViews().size());
    appService.dropWhenCopied(database, copyTask);
    return copyTask;
  }

  /**
   * Null arguments throw IllegalArgumentException and a disconnected connection throws an
   * Exception.
   */
  private String resolveDatabaseName(Connection srcConn, String targetDatabase) throws Exception {
    if(srcConn == null || targetDatabase == null)
      throw new IllegalArgumentException();
    if (srcConn == null || !srcConn.isConnected()) {
      throw new Exception("Currently not connected");
    }

    // The name is taken back from the driver's database object, fetched on a pool thread and
    // awaited.
    MongoDatabase database = CompletableFuture.supplyAsync(() -> srcConn.getDatabase(targetDatabase))
            .join();

    return database.getName();
  }

  /**
   * A database absent from the target is copied as a new database under its own name. For a clash
   * the dialog asks, unless an earlier answer chose "apply to all", whose mode is then reused
   * without asking. Copying a and b where only b exists: a maps to a new database named a, b gets
   * the dialog.
   */
  private Map<CopyTarget, DatabaseNode> mapCopyTargets(List<DatabaseNode> databases, Connection targetConnection)
          throws CancelledException {
    // multiple lets the dialog offer "apply to all".
    boolean multiple = databases.size() > 1;
    boolean rememberLast = false;
    boolean includeSystemDBs = true;
    Map<CopyTarget, DatabaseNode> result = new HashMap<>();
    List<String> existingDatabases = targetConnection.getDatabaseNames();
    CopyTarget lastTarget = null;
    for (DatabaseNode database: databases) {
      if (existingDatabases.contains(database.getName())) {
        // A remembered skip (a target without a mode) skips this database too.
        if (rememberLast && lastTarget != null) {
          if (lastTarget.getCopyMode() != null) {
            result.put( new CopyTarget(this, database.getName(), lastTarget.getCopyMode(), lastTarget.isApplyToAll()), database);
          }
          continue;
        }
        // Names already chosen in this paste are passed on so two copies cannot get the same new
        // name.
        var names = result.keySet().stream().map(CopyTarget::getTargetName).collect(Collectors.toSet());
        Optional<CopyTarget> currentTarget = promptCopyTarget(targetConnection,
          database.getName(), database.getConnection(), multiple, names);
        if (currentTarget.isPresent()) {
          rememberLast = currentTarget.get().isApplyToAll();
          lastTarget = currentTarget.get();
          if (lastTarget.getCopyMode() != null) {
            result.put(currentTarget.get(), database);
          }
        }
      }
      else {
        // The result is a HashMap, so the copies start in no fixed order.
        result.put(new CopyTarget(this, database.getName(), CopyMode.CREATE_NEW_TARGET, false), database);
      }
    }
    return result;
  }

  /**
   * OK with a new name returns that name; other modes keep the database's own name. Result 9
   * skips, marked modeless when "apply to all" is ticked; 7 or 1 cancels the whole paste; any
   * other result skips just this one.
   */
  private Optional<CopyTarget> promptCopyTarget(Connection targetConnection,
                                              String database,
                                              Connection srcConnection,
                                              boolean multiple, Set<String> copyTargets)
          throws CancelledException {
    List<String> existingDbNames = targetConnection.getCachedDatabaseNames();
    var copyDatabaseDialog = new CopyDatabaseDialog(shell,
      "Database with the name [" + database + "] already exists. Add database as a:",
      "Copy_of_" + database,
      buildNameValidator(existingDbNames, copyTargets), database,
      srcConnection.getName(), targetConnection.getName(), multiple);
    int result = copyDatabaseDialog.open();
    if (result == Window.OK) {
      if (copyDatabaseDialog.getCopyMode() == CopyMode.CREATE_NEW_TARGET) {
        return Optional.of(new CopyTarget(this, copyDatabaseDialog.getValue(),
          CopyMode.CREATE_NEW_TARGET, copyDatabaseDialog.isApplyToAll()));
      } else {
        return Optional.of(new CopyTarget(this, database, copyDatabaseDialog.getCopyMode(), copyDatabaseDialog.isApplyToAll()));
      }
    } else if (result == 9) {
      // Skips this database; with "apply to all", a target without a copy mode skips the
      // remaining ones too.
      return copyDatabaseDialog.isApplyToAll() ? Optional.of(new CopyTarget(this, database, null, true)) : Optional.empty();
    } else if (result == 7 || result == 1) {
      throw new CancelledException("Database copy/Paste operation canceled by user");
    }
    return Optional.empty();
  }

  /**
   * An empty Optional means valid. A name taken on the target or by an earlier target of this
   * paste is refused first; otherwise the general database-name rules apply, their messages one
   * per line.
   */
  private Function<String, Optional<String>> buildNameValidator(List<String> existingDbNames, Set<String> copyTargets) {
    return text -> {
      if (existingDbNames.contains(text) || copyTargets.contains(text)) {
        return Optional.of("This name already exists.");
      }
      final List<String> messages = PromptUtils.validateDatabaseName(text);
      if (messages.isEmpty()) {
        return Optional.empty();
      }
      return Optional.of(String.join("\n", messages));
    };
  }

  /**
   * Refuses copying a database onto itself on the same server. Otherwise it reloads the source's
   * contents, refreshes its folders in the tree and copies its collections, its copyable special
   * collections and its views into the target.
   */
  void copyCollections(DatabaseNode sourceDatabase, DatabaseNode targetDatabase,
                       CopyProgress copyCompleteListener) {
    if (sourceDatabase == null || targetDatabase == null) {
      return;
    }

    if (sourceDatabase.getConnection() == null || targetDatabase.getConnection() == null) {
      return;
    }

    // Example: shop on server A onto shop on server A is refused; shop onto shop on server B goes
    // ahead.
    if (sourceDatabase.getName().equals(targetDatabase.getName())
      && sourceDatabase.getConnection().isSameServer(targetDatabase.getConnection())) {
      MessageDialogs.showError(getShell(), "Copy Collections",
        "Cannot copy database '" + sourceDatabase.getName()
        + "' onto itself.");
      return;
    }

    // Errors and a closed window end the copy here; the rest runs on the UI thread.
    sourceDatabase.getConnection().loadDatabaseContents(
            sourceDatabase.getName(), true,
            (error) -> {
              if (getShell().isDisposed()) {
                return;
              }

              if (error != null) {
                getShell().getDisplay().asyncExec(() -> {
                  MessageDialogs.showError(getShell(),
                          "Copy Database",
                          "Failed to read source collection names",
                          error);
                });
                return;
              }

              getShell().getDisplay().asyncExec(() -> {
                // The folders are filled again from the names loaded just above and refreshed before
                // getCollections is read, so those names are the ones copied.
                sourceDatabase.loadFolders(containerNode -> {
                  if (!UiUtils.isDisposed(navigator.getTreeViewer().getTree())) {
                    navigator.getTreeViewer().refresh(containerNode, true);
                  }
                });

                navigator.getTreeViewer().refresh(sourceDatabase, true);
                List<Object> objectsToCopy = new ArrayList<>();
                objectsToCopy.addAll(sourceDatabase.getCollections());

                // Only the copyable special collections are added
                for (DatabaseObjectNode v: sourceDatabase.getSpecialCollections()) {
                  // Special collections are copied only when they mark themselves copyable.
                  if (v.isCopyable()) {
                    objectsToCopy.add(v);
                  }
                }

                final boolean skipExistingTargets = true;
                copyItemsTo(objectsToCopy,
                  sourceDatabase.getViews(), targetDatabase,
                  skipExistingTargets, copyCompleteListener);
              });
            });
  }

  /**
   * Duplicates the selected collection within its own database.
   */
  void copySingleItem() {
    TreeItem[] items = navigator.getSelection();
    if (items == null || items.length == 0) {
      return;
    }

    TreeItem item = items[0];
    Object itemData = item.getData();
    if (itemData instanceof CollectionNode) {
      if (((CollectionNode) itemData).isReadOnly()) {
        return;
      }

      CollectionNode src = (CollectionNode) itemData;
      List<Object> copiedNodes = new ArrayList<>();
      copiedNodes.add(src);

      // false as checkTarget makes a same-database clash default to DUPLICATE; with one item from
      // the same database node the dialog starts on creating a new target.
      copyItemsTo(copiedNodes, null, src.getDatabase(), false,
          CopyProgress.none());
    }
  }

  /**
   * The paste path: true as checkTarget.
   */
  boolean copyCollectionsAndViews(List<?> collections,
                                  List<?> views,
                                  DatabaseNode target) {
    final boolean checkTargetServer = true;
    return copyItemsTo(collections, views, target,
        checkTargetServer, CopyProgress.none());
  }

  /**
   * @param collections Collections to copy (or null)
   * @param views Views to copy (or null); copied after the collections
   * @param target The target database.
   * @param checkTarget Passed on to the collection copy.
   */
  boolean copyItemsTo(List<?> collections,
                      List<?> views,
                      DatabaseNode target, final boolean checkTarget,
                      CopyProgress copyCompleteListener) {

    // False only for a null or locked target; otherwise true is returned at once and the copy
    // continues after the target's contents are loaded.
    if (target == null) {
      return false;
    }

    if (target.isLocked()) {
      return false;
    }

    // The callers' lists are copied, so changes to them afterwards do not affect this copy.
    final List<Object> collectionsToCopy = new ArrayList<>();
    final List<Object> viewsToCopy = new ArrayList<>();
    if (collections != null) {
      collectionsToCopy.addAll(collections);
    }
    if (views != null) {
      viewsToCopy.addAll(views);
    }

    // A load error shows a dialog on the UI thread and copies nothing.
    target.getConnection().loadDatabaseContents(target.getName(), true,
            error -> {
              if (getShell().isDisposed()) {
                return;
              }

              if (error != null) {
                getShell().getDisplay().asyncExec(() -> {
                  MessageDialogs.showError(getShell(),
                          "Copy Collections / Views",
                          "Failed to read target collection/view names",
                          error);
                });
                return;
              }

              getShell().getDisplay().asyncExec(() -> {
                target.forEachFolder(containerNode -> {
                  if (!UiUtils.isDisposed(navigator.getTreeViewer().getTree())) {
                    navigator.getTreeViewer().refresh(containerNode, true);
                  }
                });

                try {
                  navigator.getTreeViewer().refresh(target, true);
                } catch (Throwable t) {
                  Logger.error(t);
                }

                // Views are copied only when the collection step was not cancelled in a dialog,
                // since copyCollectionsTo returns false only then.
                if (copyCollectionsTo(collectionsToCopy, target,
                    checkTarget, copyCompleteListener)) {
                  copyViewsTo(viewsToCopy, target, copyCompleteListener);
                }
              });
            });

    return true;
  }

  /**
   * Import a list of source indexes to the target.
   *
   * @param sourceIndexes List of IndexNode objects
   * @param target CollectionNode
   */
  public void copyIndexes(List<IndexNode> sourceIndexes, CollectionNode target) {
    if (sourceIndexes == null || sourceIndexes.isEmpty() || target == null) {
      return;
    }

    // Raw index documents of every source collection are read from the server into one set.
    final Set<Document> sourceRawDocs = new HashSet<>();
    for (IndexNode indexNode : sourceIndexes) {
      Connection connection = indexNode.getDatabase().getConnection();
      String dbName = indexNode.getDatabase().getName();
      String collName = indexNode.getParentNode().getName();

      MongoClient client = connection.getClient();
      MongoCollection<Document> sourceColl = client
        .getDatabase(dbName).getCollection(collName);
      sourceColl.listIndexes().into(sourceRawDocs);
    }

    // Duplicate indexes abort the import.
    IndexImporter importer = new IndexImporter(
      target.getConnection(), target.getDatabase().getName(), target.getName(),
      DuplicatePolicy.ABORT);

    IndexWriter writer = importer.getWriter();

    final Consumer<String> errorLogger = (message)
      -> MessageDialogs.showWarning(getShell(),
      "Process failed.", message);

    // checkIndexes can reject the whole import against the target's index names, reporting through
    // the warning dialog; then nothing is written.
    if (!writer.checkIndexes(sourceIndexes, listIndexNames(target), errorLogger)) {
      return;
    }

    // Keeps only documents whose name matches a selected index and that the writer accepts for
    // this target: copying idx_a from a collection that also has _id_ and idx_b imports just
    // idx_a.
    final List<Document> docs = sourceRawDocs.stream()
      .filter(d -> sourceIndexes.stream().anyMatch(i ->
        d.getString("name").equals(i.getName())))
      .filter(d -> writer.accepts(d, target, errorLogger))
      .collect(Collectors.toList());

    // begin, import and close bracket the writes; close runs even when the import fails, and the
    // tree is refreshed only on success.
    try {
      importer.begin();

      importer.importIndexes(docs);

      navigator.refresh();

    } catch (Exception ex) {
      MessageDialogs.showError(getShell(),
        "Process failed.", ex);
    } finally {
      importer.close();
    }
  }

  /**
   * Names come from the tree when its indexes are loaded, otherwise fresh from the server.
   */
  private List<String> listIndexNames(CollectionNode target) {
    if (!target.isIndexesLoaded()) {
      Set<Document> existingIndexes = new HashSet<>();
      MongoClient client = target.getConnection().getClient();
      MongoCollection<Document> targetColl = client
        .getDatabase(target.getDatabaseName())
        .getCollection(target.getName());
      targetColl.listIndexes().into(existingIndexes);

      return existingIndexes.stream()
        .map(d -> d.getString("name"))
        .collect(Collectors.toList());
    } else {
      return target.getIndexes()
        .stream().map(IndexNode::getName)
        .collect(Collectors.toList());
    }
  }





	/**
	 * Copies the given collections into the target collection. Once the user applies
	 * the chosen action to the remaining selections, a preset skips the dialog.
	 */
	public void copyCollectionsInto(List nodes, CollectionNode node) {
		if (nodes == null)
			return;
		if (nodes.isEmpty())
			return;
		if (node == null)
			return;
		var targetDb = node.getDatabase();
		var targetConn = targetDb.getConnection();
		CollectionCopyPreset preset = null;

		// Names in the target database, used to find a free copy name.
		List<?> names = targetConn.loadCollectionNames(targetDb.getName(), true, null, false);
		for (Object object : nodes) {
			// target collection
			var newCollectionName = node.getName();
			// source database
			var db = ((CollectionNode) object).getDatabase();
			// source connection
			var connection = db.getConnection();

			CopyAction action;
			InsertionMode insertionMode;
			boolean markAsSync;
			if (preset == null) {
				// ensure the generated name doesn't already exist
				String lastGeneratedName = "";
				// The first free name among Copy_of_X, Copy(1)_of_X, Copy(2)_of_X and so on: with
				// Copy_of_orders taken, orders gets Copy(1)_of_orders.
				for (int i = 0; i < Integer.MAX_VALUE; i++) {
					if (i == 0)
						lastGeneratedName = "Copy_of_" + ((CollectionNode) object).getName();
					else
						lastGeneratedName = String.format("Copy(%d)_of_%s", i, ((CollectionNode) object).getName());
					if (!names.contains(lastGeneratedName))
						break;
				}

				// One node defaults to DEFAULT and several to COPY_INTO_SELF; a collection copied
				// onto itself on the same server always uses COPY_INTO_SELF.
				var mode = nodes.size() == 1 ? CopyDefaultMode.DEFAULT : CopyDefaultMode.COPY_INTO_SELF;

				if (((CollectionNode) object).getDatabaseName().equals(node.getDatabaseName())
						&& ((CollectionNode) object).getName().equals(node.getName())
						&& targetConn.isSameServer(((CollectionNode) object).getConnection())) {
					mode = CopyDefaultMode.COPY_INTO_SELF;
				}

				// generate name and decide default action
				var dialog = new CopyIntoCollectionDialog(this, getShell(), lastGeneratedName, nodes.size() > 1,
						nodes.size() == 1, mode);
				dialog.setSourceAndTarget(connection, db.getName(), ((CollectionNode) object).getName(), targetConn,
						targetDb.getName(), node.getName());
				// A cancel ends the loop; copies already queued for earlier items keep running.
				if (dialog.open() != 0) {
					return;
				}
				action = dialog.getAction();
				insertionMode = dialog.getInsertionMode();
				markAsSync = dialog.isMarkAsSync();

				// Creating a new target becomes an append into the new name with new ids on clash;
				// replace overwrites existing documents.
				if (action == CopyAction.CREATE_NEW_TARGET) {
					newCollectionName = dialog.getNewCollectionName();
					action = CopyAction.APPEND;
					insertionMode = InsertionMode.INSERT_WITH_NEW_ID_ON_CLASH;
				} else if (action == CopyAction.REPLACE_TARGET) {
					insertionMode = InsertionMode.OVERWRITE_EXISTING;
				}
				if (dialog.isApplyToAll()) {
					preset = new CollectionCopyPreset((CollectionNode) object, action, insertionMode,
							newCollectionName, markAsSync);
				}
			} else {
				// With a preset the name stays the target collection's own, since only the dialog
				// replaces newCollectionName.
				action = preset.action;
				insertionMode = preset.insertionMode;
				markAsSync = preset.markAsSync;
			}

			// create database operation and link the two tasks
			var ssTask = progressService.newTask().title("Copy Collection - ")
					.options(TaskOption.PROGRESS_IN_TITLE)
					.details(String.format("Source DB: %s @ %s", db.getName(), connection.getName()),
							String.format("Target DB: %s @ %s", targetDb.getName(), targetConn.getName()))
					.build();
			// Each collection gets its own parent task, counting 0 of 1; onDone adds one and
			// finishes it at 1.
			int[] total = new int[] { 0, 1 };
			ssTask.setProgress(total[0], total[1]);

			Function<String, Void> onDone = (evt) -> {
				UiUtils.runAsync(() -> {
					total[0]++;
					if (total[0] >= total[1]) {
						ssTask.finish();
					} else {
						ssTask.setProgress(total[0], total[1]);
					}
					navigator.refreshDatabase(targetDb);
				});
				return null;
			};
			// A failure counts like a success for progress, so the parent task still finishes.
			Consumer<Throwable> onError = (error) -> onDone.apply(ErrorUtils.toMessage("", error));
			var progTask = progressService.newTask().parent(ssTask).onSuccess(onDone).onError(onError)
					.title(((CollectionNode) object).getName() + " → " + newCollectionName)
					.options(TaskOption.ADD_PROGRESS_AT_END).build();

			var op = appService.getOperations().copyCollection(connection, db.getName(), ((CollectionNode) object).getName(),
					progTask,
					targetConn, targetDb.getName(), newCollectionName,
					insertionMode, action == CopyAction.REPLACE_TARGET, markAsSync);
			// The same operation is attached to both the child and the parent task.
			progTask.addOperation(op);
			ssTask.addOperation(op);
			// The service is given the source, the child task and the new target name.
			appService.dropWhenCopied((CollectionNode) object, progTask, targetDb, newCollectionName);

			// The parent task goes to the task view, and the operations pane is shown so its
			// progress is visible.
			scriptView.addTask(ssTask);
			restoreOperationsSize();
		}
	}

	/**
	 * Copies collections into a database, asking only for those whose name already exists there.
	 * Returns false only when a dialog is cancelled, before any task has started; true for a null
	 * selection, target or target connection, or once the tasks are queued.
	 */
	private boolean copyCollectionsTo(List selection, DatabaseNode node, boolean peelSelf, CopyProgress co) {
		if (selection == null) {
			return true;
		}
		if (node == null)
			return true;
		if (node.getConnection() == null)
			return true;

		List<CollectionCopyPreset> presets = new ArrayList<>();
		var targetConnection = node.getConnection();
		var targetDb = node.getName();
		Connection connection;
		List<?> names = targetConnection.loadCollectionNames(targetDb, true, null, false);
		boolean promptForOtherNames = true;
		boolean markAsSync = true;
		InsertionMode insertionMode = InsertionMode.INSERT_WITH_NEW_ID_ON_CLASH;
		CopyAction action = CopyAction.APPEND;
		// All dialogs run first and only collect presets; tasks are created after the loop.
		for (int j = 0; j < selection.size(); j++) {
			Object object = selection.get(j);
			// collection name to be created, default is same name as source
			CopyAction itemAction = CopyAction.APPEND;
			InsertionMode itemMode = InsertionMode.INSERT_WITH_NEW_ID_ON_CLASH;
			boolean itemSync = true;
			String newCollectionName = ((CollectionNode) object).getName();
			// A name free in the target keeps its own name and appends with new ids on clash,
			// without a dialog.
			if (names.contains(((CollectionNode) object).getName())) {
				if (promptForOtherNames) {
					// source database
					var db = ((CollectionNode) object).getDatabase();
					connection = db.getConnection();
					// see if it's been in the pre-set already
					String lastGeneratedName = "";
					// Skips names taken in the target and names planned for earlier items of this
					// copy, so two clashing sources named a get Copy_of_a and Copy(1)_of_a.
					for (int i = 0; i < Integer.MAX_VALUE; i++) {
						if (i == 0)
							lastGeneratedName = "Copy_of_" + ((CollectionNode) object).getName();
						else
							lastGeneratedName = String.format("Copy(%d)_of_%s", i, ((CollectionNode) object).getName());
						if (!names.contains(lastGeneratedName)) {
							boolean b = false;
							for (CollectionCopyPreset cp : presets) {
								if (lastGeneratedName.equals(cp.targetName)) {
									b = true;
									break;
								}
							}
							if (!b)
								break;
						}
					}

					var mode = CopyDefaultMode.DEFAULT;
					// DatabaseObjectNode sources default to REPLACE_ONLY; a source in a database
					// of the same name on the same server defaults to COPY_INTO_SELF when peelSelf
					// is set, DUPLICATE otherwise.
					if (object instanceof DatabaseObjectNode) {
						mode = CopyDefaultMode.REPLACE_ONLY;
					} else if (((CollectionNode) object).getDatabaseName().equals(node.getName())
							&& targetConnection.isSameServer(((CollectionNode) object).getConnection())) {
						mode = peelSelf ? CopyDefaultMode.COPY_INTO_SELF : CopyDefaultMode.DUPLICATE;
					}

					// generate name and decide default action
					var dialog = new CopyCollectionDialog(getShell(), lastGeneratedName,
							j < selection.size() - 1, true,
							mode);
					// The dialog offers "apply to all" while more items follow.
					dialog.setSourceAndTarget(connection, db.getName(), ((CollectionNode) object).getName(), targetConnection,
							node.getName(), ((CollectionNode) object).getName());
					// A single collection copied within its own database node starts on creating a
					// new target.
					if (selection.size() == 1 && db == node)
						dialog.setAction(CopyAction.CREATE_NEW_TARGET);
					if (dialog.open() != 0) {
						return false;
					}
					itemAction = dialog.getAction();
					itemMode = dialog.getInsertionMode();
					itemSync = dialog.isMarkAsSync();
					// As in copyCollectionsInto, a new target becomes an append with new ids and
					// replace overwrites.
					if (itemAction == CopyAction.CREATE_NEW_TARGET) {
						newCollectionName = dialog.getNewCollectionName();
						itemAction = CopyAction.APPEND;
						itemMode = InsertionMode.INSERT_WITH_NEW_ID_ON_CLASH;
					} else if (itemAction == CopyAction.REPLACE_TARGET) {
						itemMode = InsertionMode.OVERWRITE_EXISTING;
					}
					if (dialog.isApplyToAll()) {
						promptForOtherNames = false;
						action = itemAction;
						insertionMode = itemMode;
						markAsSync = itemSync;
					}
				} else {
					// After "apply to all", later clashes take the remembered action, mode and
					// sync flag but keep their own name.
					itemAction = action;
					itemMode = insertionMode;
					itemSync = markAsSync;
				}
			}
			// Every item gets a preset, clashing or not, so presets is empty only for an empty
			// selection.
			presets.add(new CollectionCopyPreset((CollectionNode) object, itemAction, itemMode, newCollectionName,
					itemSync));
		}

		if (presets.isEmpty())
			return true;

		// get a db desc - all of the same db
		var targetObject = presets.get(0).source;
		var sourceDb = targetObject.getDatabase();
		connection = sourceDb.getConnection();

		// create db task
		Optional<ProgressTask> parentTask = co.hasParentTask() ? co.getParentTask() : co.getOwnerTask();
		var progress = progressService.newTask().parent(parentTask.orElse(null)).title("Copy Collections - ")
				.options(TaskOption.PROGRESS_IN_TITLE)
				.details(String.format("Source DB: %s @ %s", sourceDb.getName(), connection.getName()),
						String.format("Target DB: %s @ %s", node.getName(), targetConnection.getName()))
				.build();
		// Progress starts at 0 of n; each finished or failed copy adds one and the nth finishes
		// the task.
		int[] prgress = new int[] { 0, presets.size() };
		progress.setProgress(prgress[0], prgress[1]);

		for (CollectionCopyPreset cp : presets) {
			// create child tasks
			Function<String, Void> onDone = (evt) -> {
				UiUtils.runAsync(() -> {
					prgress[0]++;
					if (prgress[0] >= prgress[1]) {
						progress.finish();
					} else {
						progress.setProgress(prgress[0], prgress[1]);
					}
					navigator.refreshDatabase(node);
				});
				return null;
			};
			Consumer<Throwable> onError = (error) -> onDone.apply(ErrorUtils.toMessage("", error));
			// One child task per collection; failures count towards progress through onError.
			var progTask = progressService.newTask().parent(progress).onSuccess(onDone).onError(onError)
					.title(cp.source.getName() + " → " + cp.targetName).options(TaskOption.ADD_PROGRESS_AT_END).build();
			var op = appService.getOperations().copyCollection(connection, sourceDb.getName(), cp.source.getName(),
					progTask,
					targetConnection, node.getName(), cp.targetName, cp.insertionMode,
					cp.action == CopyAction.REPLACE_TARGET,
					cp.markAsSync);
			progTask.addOperation(op);
			progress.addOperation(op);
			appService.dropWhenCopied(cp.source, progTask, node, cp.targetName);
		}
		// The task is shown in the operations pane, which is brought back so the copy is visible.
		scriptView.addTask(progress);
		restoreOperationsSize();
		return true;
	}

	/**
	 * Copies views without prompts. A name that exists as a collection in the target gets the
	 * first free Copy_of name not already planned for an earlier view; progress works as for
	 * collections.
	 */
	private void copyViewsTo(List selection, DatabaseNode node, CopyProgress co) {
		if (selection == null) {
			return;
		}
		// check name collision within this copy
		List<ViewCopyPreset> presets = new ArrayList<>();
		var targetConnection = node.getConnection();
		for (Object object : selection) {
			// view name to be created, default is same name as source
			String newViewName = ((ViewNode) object).getName();
			// Only a clash leads to a generated name; other views keep theirs.
			if (node.hasCollection(((ViewNode) object).getName())) {
				// see if it's been in the pre-set already
				String lastGeneratedName = "";
				for (int i = 0; i < Integer.MAX_VALUE; i++) {
					if (i == 0)
						lastGeneratedName = "Copy_of_" + ((ViewNode) object).getName();
					else
						lastGeneratedName = String.format("Copy(%d)_of_%s", i, ((ViewNode) object).getName());
					if (!node.hasCollection(lastGeneratedName)) {
						boolean b = false;
						for (ViewCopyPreset cp : presets) {
							if (lastGeneratedName.equals(cp.targetName)) {
								b = true;
								break;
							}
						}
						if (!b)
							break;
					}
				}
				newViewName = lastGeneratedName;
			}
			// v copied into a database that has v and Copy_of_v becomes Copy(1)_of_v.
			presets.add(new ViewCopyPreset((ViewNode) object, newViewName));
		}

		if (presets.isEmpty())
			return;

		// get a db desc - all of the same db
		var targetObject = presets.get(0).view;
		var sourceDb = targetObject.getDatabase();
		var connection = sourceDb.getConnection();

		// create db task
		Optional<ProgressTask> parentTask = co.hasParentTask() ? co.getParentTask() : co.getOwnerTask();
		var progress = progressService.newTask().parent(parentTask.orElse(null)).title("Copy Views - ")
				.options(TaskOption.PROGRESS_IN_TITLE)
				.details(String.format("Source DB: %s @ %s", sourceDb.getName(), connection.getName()),
						String.format("Target DB: %s @ %s", node.getName(), targetConnection.getName()))
				.build();
		// Progress 0 of the number of views; each done or failed view adds one.
		int[] prgress = new int[] { 0, presets.size() };
		progress.setProgress(prgress[0], prgress[1]);

		for (ViewCopyPreset cp : presets) {
			// create child tasks
			Function<String, Void> onDone = (evt) -> {
				UiUtils.runAsync(() -> {
					prgress[0]++;
					if (prgress[0] >= prgress[1]) {
						progress.finish();
						// The parent task is refreshed after each view so its display follows the
						// views' progress.
						parentTask.ifPresent(p -> p.refresh());
					} else {
						progress.setProgress(prgress[0], prgress[1]);
						parentTask.ifPresent(p -> p.refresh());
					}
					navigator.refreshDatabase(node);
				});
				return null;
			};
			Consumer<Throwable> onError = (error) -> onDone.apply(ErrorUtils.toMessage("", error));
			// Views copy with indeterminate progress.
			var progTask = progressService.newTask().parent(progress).onSuccess(onDone).onError(onError)
					.title(cp.view.getName() + " → " + cp.targetName)
					.options(TaskOption.INDETERMINATE_PROGRESS, TaskOption.ADD_PROGRESS_AT_END).build();
			var op = appService.getOperations().copyView(cp.view.getDescriptor(), progTask,
					targetConnection,
					node.getName(), cp.targetName);
			progTask.addOperation(op);
			progress.addOperation(op);
			appService.dropWhenCopied(cp.view, progTask, node, cp.targetName);
		}
		scriptView.addTask(progress);
		restoreOperationsSize();
	}

	/**
	 * A database, a views folder or a collection selection gives the database; other nodes do
	 * nothing.
	 */
	void addView() {
		DatabaseNode ds = null;
		TreeItem[] items = navigator.getSelectedItems();
		if (items == null || items.length == 0)
			return;

		Object object = items[0].getData();

		if (object instanceof DatabaseNode) {
			ds = (DatabaseNode) object;
		} else
			if (object instanceof ViewsFolder) {
				ds = ((ViewsFolder) object).getDatabase();
			} else
				if (object instanceof CollectionNode) {
					ds = ((CollectionNode) object).getDatabase();
				} else
					return;
		// prompt
		var dialog = new CollectionPickerDialog(
		    getShell(), ds.getConnection(), ds.getName(), "Add View",
		    "Please enter the collection you want to create a view on:", false);

		if (dialog.open() != 0) {
			return;
		}
		// Exactly one collection must be chosen before the create-view screen opens.
		List<?> names = dialog.getSelectedCollections();
		if (names.size() != 1) {
			return;
		}

		openCreateView(ds.getConnection(), ds.getName(), (String) names.get(0));
	}

	/**
	 * A database or collections folder selection gives the database; the dialog's choices are
	 * passed to the service unchanged.
	 */
	void createIndex() {
		DatabaseNode ds = null;
		TreeItem[] items = navigator.getSelectedItems();
		if (items == null || items.length == 0)
			return;
		Object object = items[0].getData();
		if (object instanceof DatabaseNode) {
			ds = (DatabaseNode) object;
		} else
			if (object instanceof CollectionsFolder) {
				ds = ((CollectionsFolder) object).getDatabase();
			} else
				return;
		CreateIndexDialog dialog = new CreateIndexDialog(getShell(),
		    ds.getConnection(), ds.getName());
		if (dialog.open() != 0) {
			return;
		}
		appService.createIndex(ds,
		    dialog.getName(), dialog.isUnique(), dialog.isSparse(), dialog.isBackground(),
		    dialog.getKeys(), dialog.getOptions(), dialog.getCollation());
	}

	/**
	 * The navigator may still be null during construction, so both reveal methods check it.
	 */
	public void revealItem(Connection conn, DatabaseNode db, SelectableNode node, String selectionTab) {
		if (this.navigator == null) {
			return;
		}
		navigator.reveal(conn, db, node, selectionTab);
	}

	public void revealConnection(Connection conn, String selectionTab) {
		if (this.navigator == null) {
			return;
		}
		navigator.revealConnection(conn, selectionTab);
	}

	/**
	 * A database or buckets folder selection gives the database.
	 */
	void dropCollection() {
		Object object;
		TreeItem[] items;
		DatabaseNode ds = null;
		items = navigator.getSelectedItems();
		if (items == null || items.length == 0)
			return;
		object = items[0].getData();
		if (object instanceof DatabaseNode) {
			ds = (DatabaseNode) object;
		} else
			if (object instanceof BucketsFolder) {
				ds = ((BucketsFolder) object).getDatabase();
			}

		// Read-only databases are skipped.
		if (ds != null && !ds.isReadOnly()) {
			appService.dropCollection(ds);
		}
	}

	/**
	 * Only a connection node is edited.
	 */
	void editConnection() {
		Object object;
		TreeItem[] items;
		// call with one selection only
		items = navigator.getSelectedItems();
		if (items == null || items.length == 0)
			return;
		object = items[0].getData();
		if (object instanceof ConnectionNode) {
			ConnectionNode connNode = (ConnectionNode) object;
			appService.editConnection(connNode);
			// a saved rename shows at once
			navigator.getTreeViewer().update(connNode, null);
		}
	}

	/** Renames the selected collection on the server, then in the tree. */
	void renameSelected() {
		// Only a collection is renamed; any other selection does nothing.
		if (!(navigator.getSelectedNode() instanceof CollectionNode)) {
			return;
		}
		CollectionNode collection = (CollectionNode) navigator.getSelectedNode();
		InputDialog dialog = new InputDialog(shell, "Rename Collection", "New name of " + collection.getName() + ":", collection.getName(), null);
		// Cancel or an unchanged name does nothing.
		if (dialog.open() != Window.OK || dialog.getValue().equals(collection.getName())) {
			return;
		}
		try {
			// The server rename runs first; the tree and the cached names change only if it
			// succeeds.
			collection.getConnection().getDatabase(collection.getDatabaseName()).getCollection(collection.getName())
				.renameCollection(new com.mongodb.MongoNamespace(collection.getDatabaseName(), dialog.getValue()));
			renameNode(collection, dialog.getValue());
		} catch (com.mongodb.MongoException e) {
			showCollectionError(e);
		}
	}

	/**
	 * GridFS deletion takes precedence.
	 */
	void deleteSelected() {
		if (deleteGridFs())
			return;
		var nodes = navigator.getSelectedNodes();
		if (nodes.isEmpty())
			return;

		// Nodes are handed to the service unless WindowState blocks their deletion.
		if (WindowState.isDeletionBlocked(nodes))
			return;
		appService.deleteNodes(nodes);
	}

	/**
	 * Opens Compare/Sync on the active tab's namespace or, failing that, on the tree's selection.
	 */
	void handleSelection() {
		// check tab first
		Connection conn = null;
		String dbName = null;
		String colName = null;
		var selection = aggregationFor(tabFolder.getFolder().getDocument());
		if (selection != null) {
			conn = selection.getConnection();
			dbName = selection.getDatabaseName();
			colName = selection.getCollectionName();
		} else {
			// From the tree: a connection alone, a database with its name, or a collection with
			// database and name; other nodes leave all three null.
			var items = navigator.getSelectedItems();
			if (items != null && items.length != 0) {
				Object object = items[0].getData();
				if (object instanceof ConnectionNode) {
					conn = ((ConnectionNode) object).getConnection();
				} else
					if (object instanceof DatabaseNode) {
						conn = ((DatabaseNode) object).getConnection();
						dbName = ((DatabaseNode) object).getName();
					} else
						if (object instanceof CollectionNode) {
							conn = ((CollectionNode) object).getConnection();
							dbName = ((CollectionNode) object).getDatabaseName();
							colName = ((CollectionNode) object).getName();
						}
			}
		}

		// Compare/Sync opens even without a target; a null connection gives the tab no default
		// entry.
		openCompareAndSync(conn, dbName, colName);
	}

	/** The Edit menu's edit on a collection: its documents. */
	void editObject(WindowState navigator, Connection connection, String databaseName, String name) {
		openCollectionView(connection, databaseName, name);
	}

	/** Closes the selected node's connection once its tabs agreed to close. */
	void closeConnection() {
		// Nothing happens without a connection or when a tab refuses to close.
		TreeNode node = navigator.getSelectedNode();
		Connection connection = node == null ? null : node.getConnection();
		if (connection == null || !closeConnectionTabs(connection))
			return;
		// The tree is reloaded after the disconnect so it shows the connection closed.
		getConnectionManager().disconnect(connection);
		navigator.reload();
	}

	/** Closes the selected node's connection and opens its entry again. */
	void reconnect() {
		TreeNode node = navigator.getSelectedNode();
		Connection connection = node == null ? null : node.getConnection();
		if (connection == null || !closeConnectionTabs(connection))
			return;
		getConnectionManager().disconnect(connection);
		// On failure the error is shown and the tree reloaded, since the old connection is already
		// closed.
		try {
			navigator.getConnectionTree().updateView(true, getConnectionManager().open(connection.getConnectionEntry()));
		} catch (ConnectionException e) {
			MessageDialogs.showException(shell, "Reconnect", e);
			navigator.reload();
		}
	}

	void checkForUpdates() {
		appService.checkForUpdates(false);
	}

	/**
	 * Opens the getting-started page through the operating system.
	 */
	void showHelp() {
		org.eclipse.swt.program.Program.launch(t3.utils.LicenseLinks.gettingStartedLink.getUrl());
	}

	/** Lists the menu bar's commands that have a key shortcut. */
	void showShortcuts() {
		StringBuilder text = new StringBuilder();
		appendShortcuts(shell.getMenuBar(), text);
		MessageDialogs.showInfo(shell, "Keyboard Shortcuts", text.toString());
	}

	/**
	 * Depth-first: a submenu's entries are listed before the item that holds it. Mnemonic
	 * ampersands are dropped and the tab before the accelerator becomes a space, so
	 * "&Save\tCtrl+S" lists as "Save Ctrl+S".
	 */
	private static void appendShortcuts(Menu menu, StringBuilder text) {
		if (menu == null)
			return;
		for (org.eclipse.swt.widgets.MenuItem item : menu.getItems()) {
			appendShortcuts(item.getMenu(), text);
			// Only items with an accelerator are listed.
			if (item.getAccelerator() != 0)
				text.append(item.getText().replace("&", "").replace('\t', ' ')).append('\n');
		}
	}

	private boolean isInvalidName(String name) {
		return StringUtils.isBlank(name) || name.contains("<") || name.contains(">");
	}

	/**
	 * Needs the schema explorer feature in the licence. The active tab's collection wins;
	 * otherwise a single collection or view selected in the tree.
	 */
	void openSchemaExplorer() {
		if (!LicenseChecker.checkFeature(shell, LicenseFeature.SCHEMA_EXPLORER))
			return;
		SchemaDescriptor report;
		var selection = aggregationFor(tabFolder.getFolder().getDocument());
		// A query tab also carries its query and projection into the report.
		if (selection != null && !isInvalidName(selection.getCollectionName()) && selection.getConnection() != null) {
			report = SchemaDescriptor.forCollection(selection.getConnection(), true, selection.getDatabaseName(),
					selection.getCollectionName());
			if (selection instanceof QueryTab) {
				report.setQuery(((QueryTab) selection).getQuery());
				report.setProjection(((QueryTab) selection).getProjection());
			}
		} else {
			// Without a fitting tree selection an info dialog asks for one and focuses the tree.
			TreeItem[] items = navigator.getSelectedItems();
			if (items == null || items.length == 0) {
				MessageDialogs.showInfo(navigator.getTree().getShell(), "Schema Explorer",
						"Please select a collection or view in the connection tree in the left-hand pane.");
				navigator.getTree().setFocus();
				return;
			}
			Object object = items[0].getData();
			if (!(object instanceof CollectionNode) && !(object instanceof ViewNode)) {
				MessageDialogs.showInfo(navigator.getTree().getShell(), "Schema Explorer",
						"Please select a collection or view in the connection tree in the left-hand pane.");
				navigator.getTree().setFocus();
				return;
			}
			// a single collection or view is selected
			var node = (SelectableNode) object;
			if (node instanceof ViewNode) {
				report = SchemaDescriptor.forView(node.getConnection(), true, node.getDatabaseName(), node.getName());
			} else {
				report = SchemaDescriptor.forCollection(node.getConnection(), true, node.getDatabaseName(),
						node.getName());
			}
		}
		var sc = openSchemaExplorer("Schema: " + report.getTitle(), report);
		sc.setFocus();
	}

	// loads the database's views or collections first, then opens the report
	private void showSchemaView(t3.reports.model.ReportBinding report, String initialCollection) {
		var desc = report.getSpec();
		// Waits until the report's connection is available.
		var connection = desc.getConnectionFuture().get();
		// Views and collections load their names differently; both then open the report.
		if (desc.isView()) {
			var col = connection.loadViewNames(desc.getDatabaseName(), (Consumer<Throwable>) de -> {
				Display.getDefault().asyncExec(() -> {
					openReport(report, initialCollection);
				});
			});
			// A non-null result opens the report right away; the callback opens it too, on the UI
			// thread, whatever error it receives.
			if (col != null) {
				openReport(report, initialCollection);
			}
		} else {
			var col = connection.loadCollectionNames(desc.getDatabaseName(), true, (Consumer<Throwable>) de -> {
				Display.getDefault().asyncExec(() -> {
					openReport(report, initialCollection);
				});
			}, true);
			if (col != null) {
				openReport(report, initialCollection);
			}
		}
	}


    /**
     * Checks that the report's view or collection still exists and shows an error if not;
     * otherwise opens a view or collection tab named after the report.
     */
    private void openReport(t3.reports.model.ReportBinding reportBinding, String reportName) {
        final ReportSpec spec = reportBinding.getSpec();
        final t3.utils.connman.Connection connection = spec.getConnectionFuture().get();
        if (spec.isView()) {
            // The view is looked up only when its name is among the database's views.
            final ViewInfo viewInfo = connection.getViewNames(spec.getDatabaseName()).contains(spec.getCollectionName()) ? connection.getViewInfo(spec.getDatabaseName(), spec.getCollectionName()) : null;
            if (viewInfo == null) {
                t3.utils.gui.dialogs.MessageDialogs.showError(this.getShell(), "View could not be found.", "The view '" + spec.getDatabaseName() + "." + spec.getCollectionName() + "' on which this report is based, does no longer exist.");
            } else {
                final ViewTab viewTab = this.openViewScreen(this.tabFolder, reportBinding.getDatabaseName(), viewInfo, spec.getConnectionFuture().get());
                viewTab.setDatabaseName(reportBinding.getDatabaseName());
                viewTab.setCollectionName(reportBinding.getCollectionName());
                viewTab.setReportName(reportName);
                // The content becomes the query: a Document is formatted, any other object uses
                // toString and null becomes "{}".
                if (reportBinding.getContent() instanceof Document) {
                    viewTab.setQuery(t3.utils.AggregationHelper.formatDocument((Document) reportBinding.getContent()));
                } else if (reportBinding.getContent() != null) {
                    viewTab.setQuery(reportBinding.getContent().toString());
                } else {
                    viewTab.setQuery("{}");
                }
                // Paging starts at the connection's page size, or the app's when there is no
                // connection.
                int pageSize;
                if (connection != null) {
                    pageSize = connection.getSettings().getPageSize();
                } else {
                    pageSize = t3.utils.settings.AppSettings.getInstance().getPageSize();
                }
                viewTab.setPaging(pageSize, 0);
            }
        } else {
            // Collections are matched by exact name among the database's collection names.
            final List<String> listCollections = connection.getCollectionNames(spec.getDatabaseName(), true);
            if (!listCollections.stream().filter(c -> Objects.equals(c, spec.getCollectionName())).findFirst().isPresent()) {
                t3.utils.gui.dialogs.MessageDialogs.showError(this.getShell(), "Collection could not be found.", "The collection '" + spec.getDatabaseName() + "." + spec.getCollectionName() + "' on which this report is based, does no longer exist.");
            } else {
                final CollectionTab openDocumentScreen = this.openDocumentScreen(reportBinding.getDatabaseName(), reportBinding.getCollectionName(), spec.getConnectionFuture().get());
                openDocumentScreen.setDatabaseName(reportBinding.getDatabaseName());
                openDocumentScreen.setCollectionName(reportBinding.getCollectionName());
                openDocumentScreen.setReportName(reportName);
                if (reportBinding.getContent() instanceof Document) {
                    openDocumentScreen.setQuery(t3.utils.AggregationHelper.formatDocument((Document) reportBinding.getContent()));
                } else if (reportBinding.getContent() != null) {
                    openDocumentScreen.setQuery(reportBinding.getContent().toString());
                } else {
                    openDocumentScreen.setQuery("{}");
                }
                int pageSize;
                if (connection != null) {
                    pageSize = connection.getSettings().getPageSize();
                } else {
                    pageSize = t3.utils.settings.AppSettings.getInstance().getPageSize();
                }
                openDocumentScreen.setPaging(pageSize, 0);
            }
        }
    }

    /**
     * Returns the host's component of the given class, or null; every find method below follows
     * this pattern.
     */
    ShellTab findShellTab(final TabArea tabHost) {
        return (ShellTab) tabHost.getComponent((Class) ShellTab.class);
    }

    ShellEditorTab findShellEditorTab(final TabArea tabHost) {
        return (ShellEditorTab) tabHost.getComponent((Class) ShellEditorTab.class);
    }

    TablesTab findTablesTab(final TabArea tabHost) {
        return (TablesTab) tabHost.getComponent((Class) TablesTab.class);
    }

    MapReduceTab findMapReduceTab(final TabArea tabHost) {
        return (MapReduceTab) tabHost.getComponent((Class) MapReduceTab.class);
    }

    EditorTab findEditorTab(final TabArea tabHost) {
        return (EditorTab) tabHost.getComponent((Class) EditorTab.class);
    }

    ViewTab findViewTab(final TabArea tabHost) {
        return (ViewTab) tabHost.getComponent((Class) ViewTab.class);
    }

    DiagnosticsTab findDiagnosticsTab(final TabArea tabHost) {
        return (DiagnosticsTab) tabHost.getComponent((Class) DiagnosticsTab.class);
    }

    UserManagementTab findUsersTab(final TabArea tabHost) {
        return (UserManagementTab) tabHost.getComponent((Class) UserManagementTab.class);
    }

    ServerStatusTab findServerStatusTab(final TabArea tabHost) {
        return (ServerStatusTab) tabHost.getComponent((Class) ServerStatusTab.class);
    }

    DataCompareTab findCompareTab(final TabArea tabHost) {
        return tabHost.getComponent(DataCompareTab.class);
    }

    ValueSearchTab findEntryComponent(final TabArea tabHost) {
        return (ValueSearchTab) tabHost.getComponent((Class) ValueSearchTab.class);
    }

    JsonImportTab findJsonImportTab(final TabArea tabHost) {
        return (JsonImportTab) tabHost.getComponent((Class) JsonImportTab.class);
    }

    ArchiveImportTab findArchiveImportTab(final TabArea tabHost) {
        return (ArchiveImportTab) tabHost.getComponent((Class) ArchiveImportTab.class);
    }

    SqlImportTab findSqlImportTab(final TabArea tabHost) {
        return (SqlImportTab) tabHost.getComponent((Class) SqlImportTab.class);
    }

    BsonArchiveImportTab findBsonArchiveImportTab(final TabArea tabHost) {
        return (BsonArchiveImportTab) tabHost.getComponent((Class) BsonArchiveImportTab.class);
    }

    BsonFolderImportTab findBsonFolderImportTab(final TabArea tabHost) {
        return (BsonFolderImportTab) tabHost.getComponent((Class) BsonFolderImportTab.class);
    }

    CollectionImportTab findCollectionImportTab(final TabArea tabHost) {
        return (CollectionImportTab) tabHost.getComponent((Class) CollectionImportTab.class);
    }

    ExportTab findExportTab(final TabArea tabHost) {
        return (ExportTab) tabHost.getComponent((Class) ExportTab.class);
    }

    EditorPanel findFileComponent(final TabArea tabHost) {
        return (EditorPanel) tabHost.getComponent((Class) EditorPanel.class);
    }

    RoleManagementTab findRolesTab(final TabArea tabHost) {
        return (RoleManagementTab) tabHost.getComponent((Class) RoleManagementTab.class);
    }

    FavoritesTab findFavoritesTab(final TabArea tabHost) {
        return (FavoritesTab) tabHost.getComponent((Class) FavoritesTab.class);
    }

    VisualQueryTab findVisualQueryTab(final TabArea tabHost) {
        return (VisualQueryTab) tabHost.getComponent((Class) VisualQueryTab.class);
    }

    VisualResultTab findVisualResultTab(final TabArea tabHost) {
        return (VisualResultTab) tabHost.getComponent((Class) VisualResultTab.class);
    }

    ReportsTab findReportsTab(final TabArea tabHost) {
        return (ReportsTab) tabHost.getComponent((Class) ReportsTab.class);
    }

    WelcomeTab findWelcomeTab(final TabArea tabHost) {
        return (WelcomeTab) tabHost.getComponent((Class) WelcomeTab.class);
    }

    TasksTab findTasksTab(final TabArea tabHost) {
        return (TasksTab) tabHost.getComponent((Class) TasksTab.class);
    }

    ReschemaTab findReschemaTab(final TabArea tabHost) {
        return (ReschemaTab) tabHost.getComponent((Class) ReschemaTab.class);
    }

    DataMaskingTab findDataMaskingTab(final TabArea tabHost) {
        return (DataMaskingTab) tabHost.getComponent((Class) DataMaskingTab.class);
    }

    MigrationToSqlTab findMigrationToSqlTab(final TabArea tabHost) {
        return (MigrationToSqlTab) tabHost.getComponent((Class) MigrationToSqlTab.class);
    }

    MigrationFromSqlTab findMigrationFromSqlTab(final TabArea tabHost) {
        return (MigrationFromSqlTab) tabHost.getComponent((Class) MigrationFromSqlTab.class);
    }

    CollectionAwareTab findCollectionAwareTab(final TabArea tabHost) {
        return (CollectionAwareTab) tabHost.getComponent((Class) CollectionAwareTab.class);
    }

    OperationsView findOperationsTab(final TabArea tabHost) {
        return (OperationsView) tabHost.getComponent((Class) OperationsView.class);
    }

    MenuView findMenuView(final TabArea tabHost) {
        return (MenuView) tabHost.getComponent((Class) MenuView.class);
    }

    ListView findListView(final TabArea tabHost) {
        return (ListView) tabHost.getComponent((Class) ListView.class);
    }

    t3.utils.export.ui.wizard.ImportWizardTab findImportWizard(final TabArea tabHost) {
        return tabHost.getComponent(t3.utils.export.ui.wizard.ImportWizardTab.class);
    }

    t3.utils.export.ui.wizard.ExportWizardTab findExportWizard(final TabArea tabHost) {
        return tabHost.getComponent(t3.utils.export.ui.wizard.ExportWizardTab.class);
    }

    t3.eldanex.gui.profiler.ProfilerView findProfilerView(final TabArea tabHost) {
        return tabHost.getComponent(t3.eldanex.gui.profiler.ProfilerView.class);
    }

    t3.eldanex.gui.explain.ExplainView findExplainView(final TabArea tabHost) {
        return tabHost.getComponent(t3.eldanex.gui.explain.ExplainView.class);
    }

    t3.eldanex.gui.log.LogView findLogView(final TabArea tabHost) {
        return tabHost.getComponent(t3.eldanex.gui.log.LogView.class);
    }

    CollectionTab findCollectionTab(final TabArea tabHost) {
        return (CollectionTab) tabHost.getComponent((Class) CollectionTab.class);
    }

    QueryTab findQueryTab(final TabArea tabHost) {
        return (QueryTab) tabHost.getComponent((Class) QueryTab.class);
    }

    t3.eldanex.gui.menu.tabs.TabFactory findAggregationTab(final TabArea tabHost) {
        return (t3.eldanex.gui.menu.tabs.TabFactory) tabHost.getComponent((Class) t3.eldanex.gui.menu.tabs.TabFactory.class);
    }

    /** Any of the import screens. */
    TabItemBase findImportTab(final TabArea tabHost) {
        // The first non-null of the six import screens, in this order.
        return java.util.stream.Stream.<TabItemBase>of(findJsonImportTab(tabHost), findArchiveImportTab(tabHost), findSqlImportTab(tabHost),
                findBsonArchiveImportTab(tabHost), findBsonFolderImportTab(tabHost), findCollectionImportTab(tabHost))
            .filter(java.util.Objects::nonNull).findFirst().orElse(null);
    }

    SchemaExplorer findSchemaExplorer(final TabArea tabHost) {
        return (SchemaExplorer) tabHost.getComponent((Class) SchemaExplorer.class);
    }

    IndexTab findIndexTab(final TabArea tabHost) {
        return (IndexTab) tabHost.getComponent((Class) IndexTab.class);
    }

    GridFsTab findGridFsTab(final TabArea tabHost) {
        return (GridFsTab) tabHost.getComponent((Class) GridFsTab.class);
    }

    SqlQueryTab findSqlQueryTab(final TabArea tabHost) {
        return (SqlQueryTab) tabHost.getComponent((Class) SqlQueryTab.class);
    }

    ServerStatusChartsPanel findServerStatusChartsPanel(final TabArea tabHost) {
        return (ServerStatusChartsPanel) tabHost.getComponent((Class) ServerStatusChartsPanel.class);
    }

    public WindowState getView() {
        return this.navigator;
    }

    /**
     * Report requests from this source are forwarded to showSchemaView. The source must not be
     * null, because a listener is registered on it right away.
     */
    public void setConnectionSource(final t3.reports.gui.ConnectionSource connectionSource) {
        // The listener is registered at once, so a null source would fail here.
        this.connectionSource = connectionSource;
        this.connectionSource.addReportListener((bind, name) -> this.showSchemaView(bind, name));
    }

    public t3.reports.gui.ConnectionSource getConnectionSource() {
        return this.connectionSource;
    }

    public void setMongoApp(final AppService appService) {
        this.appService = appService;
    }

    /**
     * Replaces the navigator viewer's input with the list.
     */
    public void showItems(final List items) {
        this.navigator.getViewer().setInput(items);
    }

    public void setViewEnabled(final boolean enabled) {
        this.navigator.setEnabled(enabled);
    }

    /**
     * Opens an ArchiveImportTab without a job in a new slot; like the other import tabs it then
     * sets the main shell's groups through onShellClean.
     */
    private void openCsvImport(final t3.utils.connman.Connection connection, final String database, final String collection) {
        final TabArea slot = this.tabFolder.newSlot();
        final TabContainer container = slot.getHost().createContainer(slot, false);
        container.setShowClose(true);
        container.setControl(ArchiveImportTab.create(slot, container, null, connection, database, collection));
        this.tabFolder.add(container);
        // onShellClean sets find, and Import with it.
        this.onShellClean(this.getShell());
    }

    private void openCollectionImport(final t3.utils.connman.Connection connection, final String database, final String collection) {
        final TabArea slot = this.tabFolder.newSlot();
        final TabContainer container = slot.getHost().createContainer(slot, false);
        container.setShowClose(true);
        final CollectionImportTab tab = CollectionImportTab.createForConnection(slot, container, connection, database, collection);
        container.setText("Collection Import");
        container.setControl(tab);
        this.tabFolder.add(container);
        this.onShellClean(this.getShell());
    }

    public BsonArchiveImportTab openBsonArchiveImport(final BsonArchiveImportTask bsonArchiveImportTask) {
        final TabArea slot = this.tabFolder.newSlot();
        final TabContainer container = slot.getHost().createContainer(slot, false);
        container.setShowClose(true);
        final BsonArchiveImportTab tab = BsonArchiveImportTab.create(slot, container, bsonArchiveImportTask.getJob(), bsonArchiveImportTask.getName(), bsonArchiveImportTask.getDatabaseName(), bsonArchiveImportTask.getCollectionName(), bsonArchiveImportTask.getConnectionId());
        container.setControl(tab);
        this.tabFolder.add(container);
        this.onShellClean(this.getShell());
        return tab;
    }

    public t3.utils.export.importers.DiagramTab createDiagramTab(final t3.tasks.DiagramDocument diagramDocument) {
        final TabArea slot = this.tabFolder.newSlot();
        final TabContainer container = slot.getHost().createContainer(slot, false);
        container.setShowClose(true);
        container.setText(diagramDocument.getName());
        final t3.utils.export.importers.DiagramTab tab = new t3.utils.export.importers.DiagramTab(slot);
        container.setControl(tab);
        this.tabFolder.add(container);
        this.onShellClean(this.getShell());
        return tab;
    }

    public BsonFolderImportTab openBsonFolderImport(final t3.task.Task bsonFolderImportTask, final UUID connectionId) {
        final TabArea slot = this.tabFolder.newSlot();
        final TabContainer container = slot.getHost().createContainer(slot, false);
        container.setShowClose(true);
        final BsonFolderImportTab tab = BsonFolderImportTab.create(slot, container, bsonFolderImportTask.getSpec(), bsonFolderImportTask.getName(), bsonFolderImportTask.getSourceName(), connectionId);
        container.setControl(tab);
        this.tabFolder.add(container);
        this.onShellClean(this.getShell());
        return tab;
    }

    /**
     * For mongodump exports every source's connection is probed first, and a missing one stops
     * before anything is logged or opened. The export tab sets the groups through onShellDirty.
     */
    public void openExport(final List list, final ExportSelection exportSelection, final String s) {
        if (ExportFormat.MONGODUMP.equals(exportSelection.getType()) && this.isConnectionMissing(list)) {
            return;
        }
        UsageLogger.INSTANCE.logOpenExportTab(list, exportSelection, s);
        final TabArea newSlot = this.tabFolder.newSlot();
        final TabContainer container = newSlot.getHost().createContainer(newSlot);
        container.setShowClose(true);
        final ExportTab export = ExportTab.create(newSlot, container);
        export.addUnits(list, exportSelection);
        container.setText("Export");
        container.setControl(export);
        this.tabFolder.add(container);
        this.onShellDirty(this.getShell());
    }

    /**
     * Probes each source's saved connection and waits for the result; the first null result stops
     * and returns true.
     */
    private boolean isConnectionMissing(final List list) {
        boolean missing = false;
        for (final ExportSource exportSource : (List<ExportSource>) list) {
            if (new ConnectionProbe(t3.utils.settings.AppSettings.getInstance()).probe(this.getShell(), t3.utils.connman.ConnectionManager.getInstance().findConnection(exportSource.getConnectionId())).get() == null) {
                missing = true;
                break;
            }
        }
        return missing;
    }

    public void openJsonImport(final t3.utils.connman.Connection connection, final String database, final String collection) {
        final TabArea slot = this.tabFolder.newSlot();
        final TabContainer container = slot.getHost().createContainer(slot, false);
        container.setShowClose(true);
        final JsonImportTab tab = JsonImportTab.create(slot, container, connection, database, collection);
        container.setText("JSON Import");
        container.setControl(tab);
        this.tabFolder.add(container);
        this.onShellClean(this.getShell());
    }

    private boolean openSqlImport(final t3.utils.connman.Connection connection, final String database, final String collection) {
        if (!LicenseChecker.checkFeature(this.shell, LicenseFeature.SQL_IMPORT)) {
            return false;
        }
        UsageLogger.INSTANCE.logOpenedSqlImportTab();
        final TabArea slot = this.tabFolder.newSlot();
        final TabContainer container = slot.getHost().createContainer(slot, false);
        container.setShowClose(true);
        container.setControl(SqlImportTab.createForConnection(slot, container, connection, database, collection));
        this.tabFolder.add(container);
        this.onShellClean(this.getShell());
        return true;
    }

    /**
     * Needs the reschema feature. With a full namespace outside "system." the unit dialog opens at
     * once and OK adds a unit for it: shop.orders gets the dialog, shop.system.views opens the tab
     * empty.
     */
    private boolean openReschema(final t3.utils.connman.Connection connection, final String database, final String collection) {
        if (!LicenseChecker.checkFeature(this.shell, LicenseFeature.RESCHEMA)) {
            return false;
        }
        final TabArea slot = this.tabFolder.newSlot();
        final TabContainer container = slot.getHost().createContainer(slot, false);
        container.setShowClose(true);
        container.setText("Reschema");
        final ReschemaTab tab = ReschemaTab.create(slot, container);
        container.setControl(tab);
        this.tabFolder.add(container);
        // The tab is added before the dialog, so it stays open even when the dialog is cancelled.
        if (connection != null && !Strings.isNullOrEmpty(database) && !Strings.isNullOrEmpty(collection) && !collection.startsWith("system.")) {
            final ReschemaOptions reschemaOptions = new ReschemaOptions("Add new reschema unit", false, true, true, new ReschemaValidator());
            if (new ReschemaDialog(this.getShell(), reschemaOptions).open() == 0) {
                tab.addReschemaUnit(reschemaOptions.getOptions(), new ReschemaSource(connection.getId(), database, collection));
            }
        }
        return true;
    }

    /**
     * Needs the SQL migration feature; the tab starts on the given connection id and database.
     */
    private boolean openMigrationFromSql(final UUID connectionId, final String database) {
        if (!LicenseChecker.checkFeature(this.shell, LicenseFeature.SQL_MIGRATION)) {
            return false;
        }
        UsageLogger.INSTANCE.logOpenedMigrationFromSqlTab();
        final TabArea slot = this.tabFolder.newSlot();
        final TabContainer container = this.tabFolder.createContainer(slot, false);
        container.setShowClose(true);
        container.setText("Migration From SQL");
        container.setControl(MigrationFromSqlTab.create(slot, container, connectionId, database));
        this.tabFolder.add(container);
        // onShellStopped sets find, and Import with it.
        this.onShellStopped(this.getShell());
        return true;
    }

    private boolean openMigrationToSql(final t3.utils.connman.Connection connection, final List list) {
        if (!LicenseChecker.checkFeature(this.shell, LicenseFeature.SQL_MIGRATION)) {
            return false;
        }
        UsageLogger.INSTANCE.logOpenedMigrationToSqlTab();
        final TabArea slot = this.tabFolder.newSlot();
        final TabContainer container = this.tabFolder.createContainer(slot, false);
        container.setShowClose(true);
        container.setText("Migration To SQL");
        final MigrationToSqlTab tab = MigrationToSqlTab.createForConnection(slot, container, connection, list);
        container.setControl(tab);
        this.tabFolder.add(container);
        // The tab's refresh action reloads its migration units.
        UiUtils.setRefreshAction(tab, () -> {
            tab.reloadUnits();
            return;
        });
        this.onShellStopped(this.getShell());
        return true;
    }

    /**
     * Starts the connection through the shared manager, which receives the result through
     * onResult.
     */
    ListenableFuture connectToSql(final SqlConnectionDetails sqlConnectionSpec) {
        final ConnectionManager instance = ConnectionManager.getInstance();
        final t3.utils.connman.ConnectionRequest connectionRequest = new t3.utils.connman.ConnectionRequest(this.getShell());
        connectionRequest.setListener(instance::onResult);
        connectionRequest.setTarget(sqlConnectionSpec);
        final ListenableFuture connect = instance.connect(sqlConnectionSpec, t3.utils.connman.ConnectOperation.CONNECT, connectionRequest);
        // Null when the manager did not start a connection.
        if (connect == null) {
            return null;
        }
        // Completes with the established connection, or fails when none was returned.
        final SettableFuture<SqlConnection> result = SettableFuture.create();
        t3.utils.FutureCallbacks.attach(connect, (Consumer<SqlConnection>) connection -> {
            if (connection != null) {
                result.set(connection);
            } else {
                result.setException(new NullPointerException("Connection is null"));
            }
        }, (Consumer<Throwable>) exception -> result.setException(exception));
        return result;
    }

    /**
     * Opens a saved SQL connection by id and hands it to onOpen.
     */
    public void openSqlConnection(final UUID uuid, final Consumer<SqlConnection> onOpen, final Consumer<Throwable> onError) {
        if (uuid == null) {
            Logger.warn("Tried to open SQL Connection with null UUID.");
            // A null id or an unknown id calls onError with null rather than a Throwable.
            onError.accept(null);
            return;
        }
        final SqlConnectionDetails sqlConnectionSpec = t3.utils.connman.SqlConnectionManager.getInstance().getConnection(uuid);
        if (sqlConnectionSpec == null) {
            Logger.warn("Tried to open SQL connection with an unknown UUID.");
            onError.accept(null);
            return;
        }
        t3.utils.FutureCallbacks.attach(this.connectToSql(sqlConnectionSpec), onOpen, onError);
    }

    /**
     * Opens the saved MongoDB connection in the background (or takes it if open) and hands it to
     * onOpen on the UI thread; onError hears why it could not be opened.
     */
    public void connect(final UUID id, final Consumer<Connection> onOpen, final Consumer<Throwable> onError) {
        // An open connection is handed over at once, on the caller's thread.
        final Connection open = getConnectionManager().getConnection(id);
        if (open != null) {
            onOpen.accept(open);
            return;
        }
        new BackgroundThread(() -> {
            try {
                final ConnectionEntry entry = getConnectionManager().findConnection(id);
                if (entry == null) {
                    throw new ConnectionException("The connection is no longer saved.", null);
                }
                final Connection opened = getConnectionManager().open(entry);
                // onOpen runs on the UI thread.
                UiUtils.runOnUi(() -> onOpen.accept(opened));
            } catch (final Exception e) {
                // Errors, including a connection that is no longer saved, reach onError on the
                // background thread.
                onError.accept(e);
            }
        }, "Connect " + id).start();
    }

    /** Saves the window's state (its tabs' states) now. */
    public void flush() {
        stateChanged();
    }

    /** Starts an import job (the import tabs' Run); overwriteTask as ImportExportService.startImport. */
    public void runJob(final t3.utils.export.ExportJob job, final boolean overwriteTask) {
        // Starts the import with default run options and no completion action.
        new t3.utils.importexport.ImportExportService(getTaskExecutor(), getConnectionManager(), this::getShell)
            .startImport(job, new t3.utils.transfer.run.ExportRunOptions(), () -> { }, overwriteTask);
    }

    /**
     * Creates the collection tab in a new slot of the main tab area; callers load or query it
     * themselves.
     */
    public CollectionTab openDocumentScreen(final String database, final String collection, final Connection connection) {
        final TabArea slot = this.tabFolder.newSlot();
        final TabContainer container = this.tabFolder.createContainer(slot);
        container.setShowClose(true);
        final CollectionTab tab = CollectionTab.create(slot, this, connection, container, database, collection);
        this.tabFolder.add(container);
        return tab;
    }

    /**
     * The same for views, in the given tab area.
     */
    public ViewTab openViewScreen(final TabArea tabHost, final String database, final ViewInfo viewInfo, final Connection connection) {
        final TabArea slot = tabHost.newSlot();
        final TabContainer container = tabHost.createContainer(slot);
        container.setShowClose(true);
        final ViewTab tab = ViewTab.create(slot, this, connection, container, database, viewInfo);
        tabHost.add(container);
        return tab;
    }

    /** Tells the document tabs of changes made elsewhere, such as a renamed view. */
    public t3.eldanex.gui.listeners.ChangeNotifier getChangeNotifier() {
        return changeNotifier;
    }

    /** Clears the navigator's selection, which an export would otherwise take. */
    void clearSelection(final Shell shell) {
        navigator.getTreeViewer().setSelection(org.eclipse.jface.viewers.StructuredSelection.EMPTY);
    }

    public WindowState getNavigator() {
        return this.navigator;
    }

    /**
     * Titles the tab with the first argument; the remaining strings are passed through to IndexPropertiesTab
     * unchanged.
     */
    private IndexPropertiesTab openIndexPropertiesTab(final String title, final Connection connection, final String databaseName, final String collectionName, final String indexName) {
        final TabArea slot = this.tabFolder.newSlot();
        final TabContainer container = this.tabFolder.createContainer(slot, false);
        final IndexPropertiesTab tab = IndexPropertiesTab.create(slot, this, connection, databaseName, collectionName, indexName, container);
        container.setShowClose(true);
        container.setText(title);
        this.tabFolder.add(container);
        return tab;
    }

    /**
     * A new slot with a closable tab carrying the title and control, added to the main tab area.
     */
    private TabContainer openTabWithControl(final String text, final TabItemBase control) {
        final TabArea slot = this.tabFolder.newSlot();
        final TabContainer container = this.tabFolder.createContainer(slot);
        container.setShowClose(true);
        container.setText(text);
        container.setControl(control);
        this.tabFolder.add(container);
        return container;
    }

    /**
     * Decides whether a Map-Reduce tab opens for the active host's tab. A locked navigator is only
     * unlocked.
     */
    public void onTabActivated(final TabArea tabSlot) {
        final TabArea host = tabSlot.getHost();
        if (host == null || host.isDisposed()) {
            return;
        }
        final CollectionAwareTab activeTab = this.findCollectionAwareTab(host);
        // Otherwise a collection-aware tab with valid names opens Map-Reduce on its namespace; any
        // other case unlocks the navigator.
        if (this.navigator.isLocked()) {
            this.navigator.unlock();
        } else if (activeTab != null && !this.isInvalidName(activeTab.getDatabaseName()) && !this.isInvalidName(activeTab.getCollectionName())) {
            if (activeTab instanceof t3.utils.query.SortableTab) {
                if (!(activeTab instanceof ViewTab)) {
                    // Sortable tabs pass their map function, sort and limit, the limit as text: 20
                    // becomes "20". View tabs get a notice instead.
                    this.openMapReduceScreen(tabSlot, activeTab.getConnection(), activeTab.getDatabaseName(), activeTab.getCollectionName(), ((t3.utils.query.SortableTab) activeTab).getMapFunction(), ((t3.utils.query.SortableTab) activeTab).getSort(), "" + ((t3.utils.query.SortableTab) activeTab).getLimit());
                } else {
                    t3.utils.gui.dialogs.MessageDialogs.showInfo(this.getShell(), "Map-Reduce Tab", "Views do not support Map-Reduce operations");
                }
            } else {
                this.openMapReduceScreen(tabSlot, activeTab.getConnection(), activeTab.getDatabaseName(), activeTab.getCollectionName(), null, null, null);
            }
        } else {
            this.navigator.unlock();
        }
    }

    /**
     * The tab goes into the host of the slot it is given; null map, sort and limit leave the tab's
     * own defaults.
     */
    public MapReduceTab openMapReduceScreen(final TabArea tabSlot, final Connection connection, final String databaseName, final String collectionName, final String mapFunction, final String sort, final String limit) {
        UsageLogger.INSTANCE.logOpenedMapReduceScreen();
        final TabArea host = tabSlot.getHost();
        final TabContainer container = host.createContainer(tabSlot);
        final MapReduceTab tab = MapReduceTab.create(tabSlot, this, connection, databaseName, collectionName, mapFunction, sort, limit, container);
        host.add(container);
        return tab;
    }

    public void refreshView() {
        this.navigator.refresh();
    }

    /**
     * Does nothing when the slot's host is gone.
     */
    void openSearchTab(final TabArea tabSlot, final Connection connection, final String database, final String collection) {
        final TabArea host = tabSlot.getHost();
        if (host == null || host.isDisposed()) {
            return;
        }
        // Asks for the server version when the connection is not connected; declining stops.
        if (!connection.isConnected() && !this.promptServerVersion(host.getShell(), connection, "Search Screen")) {
            return;
        }
        UsageLogger.INSTANCE.logOpenedSearchTab();
        this.openValueSearchTab(tabSlot, database, collection, connection);
    }


    /**
     * A database, system collections folder, collection, functions folder or function resolves to
     * its database; null and other keys return null.
     */
    public StoredFunctionsPanel open(Object key) {
        if (key == null) {
            return null;
        }

        DatabaseNode databaseNode;
        if (key instanceof DatabaseNode) {
            databaseNode = (DatabaseNode) key;
        } else if (key instanceof SystemCollectionsFolder) {
            databaseNode = ((SystemCollectionsFolder) key).getDatabase();
        } else if (key instanceof CollectionNode) {
            databaseNode = ((CollectionNode) key).getDatabase();
        } else if (key instanceof FunctionsFolder) {
            databaseNode = ((FunctionsFolder) key).getDatabase();
        } else if (key instanceof FunctionNode) {
            databaseNode = ((FunctionNode) key).getDatabase();
        } else {
            return null;
        }

        UsageLogger.INSTANCE.logOpenedStoredJsManager();
        final var connection = databaseNode.getConnection();
        final var container = tabFolder.newSlot();
        final var tab = tabFolder.createTab(container);
        tab.setShowClose(true);
        tab.setText("Stored Functions: " + databaseNode.getName());
        StoredFunctionsPanel component = StoredFunctionsPanel.create(container, this, connection, databaseNode.getName());
        tab.setControl(component);
        tabFolder.showTab(tab);
        return component;
    }

    public StoredFunctionsPanel openSelected() {
        TreeItem[] selected = navigator.getSelectedItems();
        if (selected == null || selected.length == 0) {
            return null;
        }

        return open(selected[0].getData());
    }


    /**
     * A closable GridFS tab in a new slot, captioned and shown before it is returned.
     */
    GridFsTab openTab(String titleType, String caption, Connection connection) {
        TabArea container = tabFolder.newSlot();
        TabContainer tab = tabFolder.createTab(container);
        tab.setShowClose(true);
        tab.setText(caption);
        GridFsTab typedTab = GridFsTab.create(
            container,
            this,
            connection,
            titleType,
            caption,
            tab);

        tabFolder.showTab(tab);
        return typedTab;
    }

    /**
     * Refreshes editor tabs with the same connection entry, database and target name in every tab
     * area.
     */
    public void refreshCollectionEditors(CollectionNode collection) {
        Connection connection = collection.getConnection();
        if (connection == null) {
            return;
        }

        DatabaseNode databaseNode = collection.getDatabase();
        if (databaseNode == null) {
            return;
        }

        for (TabArea window : TabArea.getAllWindows()) {
            if (window == null || window.isDisposed()) {
                continue;
            }

            for (TabContainer container : window.getTabs()) {
                TabItemBase tab = container.getContent();
                if (tab instanceof EditorTab) {
                    EditorTab libraryTab = (EditorTab) tab;
                    if (libraryTab.getConnection() != null
                        && connection.getConnectionEntry().equals(libraryTab.getConnection().getConnectionEntry())
                        && databaseNode.getName().equals(libraryTab.getDatabaseName())
                        && collection.getName().equals(libraryTab.getTargetName())) {
                        libraryTab.refresh();
                    }
                }
            }
        }

        // The collection's cached metadata is evicted after the refreshes.
        connection.getMetadataCache().evict(
            databaseNode.getName(),
            collection.getName());
    }

    /**
     * For each removed collection or view: updates the connection's cached names, closes the tabs
     * that show it, removes its GridFS bucket node if any, and removes the node. Each database
     * touched is refreshed once at the end.
     */
    public void removeNodes(List<SelectableNode> items) {
        if (shell.isDisposed()) {
            return;
        }

        // A set, so a database with several removed items is refreshed once.
        Set<DatabaseNode> uniqueNodes = new HashSet<>();
        for (SelectableNode item : items) {
            DatabaseNode databaseNode = item.getDatabase();
            // A node without database, connection node, connection or entry ends the whole method,
            // skipping the refresh.
            if (databaseNode == null) {
                return;
            }

            ConnectionNode connectionNode = (ConnectionNode) databaseNode.getParentNode();
            if (connectionNode == null) {
                return;
            }

            Connection connection = connectionNode.getConnection();
            if (connection == null || connection.getConnectionEntry() == null) {
                return;
            }

            uniqueNodes.add(databaseNode);
            if (item instanceof CollectionNode) {
                connection.collectionRemoved(
                    databaseNode.getName(),
                    item.getName());
            } else if (item instanceof ViewNode) {
                connection
                    .viewRemoved(
                        databaseNode.getName(),
                        item.getName());
            }

            ConnectionEntry connectionInfo = connection.getConnectionEntry();

            // Close every open tab that shows the removed collection or view
            for (var window : TabArea.getAllWindows()) {
                if (window == null || window.isDisposed()) {
                    continue;
                }

                for (var tab : window.getTabs()) {
                    var editorTab = tab.getContent();

                    // Collection and GridFS tabs go with collections, view and view-editor tabs
                    // with views; other tabs stay.
                    if (!((item instanceof CollectionNode && (editorTab instanceof CollectionTab
                        || editorTab instanceof GridFsTab))
                        || (item instanceof ViewNode && (editorTab instanceof ViewTab
                        || editorTab instanceof ViewEditorTab)))) {
                        continue;
                    }

                    TabItemBase itemContainer = editorTab;
                    if (itemContainer.getConnection() == null
                        || !connectionInfo.equals(itemContainer.getConnection().getConnectionEntry())
                        || !databaseNode.getName().equals(itemContainer.getDatabaseName())) {
                        continue;
                    }

                    // GridFS tabs are identified by their bucket name
                    var comparisonName = itemContainer instanceof GridFsTab
                        ? item.getGridFsBucketName()
                        : item.getName();

                    // A null name becomes empty so the equals calls below cannot throw.
                    if (comparisonName == null) {
                        comparisonName = "";
                    }

                    // A view editor closes only while it edits this very view; one creating a new
                    // view stays open.
                    if (item instanceof ViewNode && editorTab instanceof ViewEditorTab) {
                        var viewEditorTab = (ViewEditorTab) itemContainer;
                        if (viewEditorTab.isEditingView() && comparisonName.equals(viewEditorTab.getEditedViewName())) {
                            tab.dispose();
                        }

                        continue;
                    }

                    if (comparisonName.equals(itemContainer.getTargetName())) {
                        tab.dispose();
                    }
                }
            }

            // Removing fs.files also removes the fs bucket node when the database finds one by
            // that name.
            if (item.isGridFsCollection()) {
                GridFsBucketNode bucket = databaseNode
                    .findGridFsBucket(item.getGridFsBucketName());
                if (bucket != null) {
                    bucket.remove();
                }
            }

            // The node leaves the tree after its tabs and caches have been handled.
            item.remove();
        }

        // One refresh and update per touched database.
        TreeViewer viewer = navigator.getTreeViewer();
        for (DatabaseNode node : uniqueNodes) {
            viewer.refresh(node, true);
            viewer.update(node, null);
        }
    }

    /**
     * Each index leaves its collection node and the collection is refreshed; an index without a
     * parent is skipped.
     */
    public void removeIndexes(List<IndexNode> removed) {
        if (shell.isDisposed()) {
            return;
        }

        for (IndexNode indexNode : removed) {
            CollectionNode collectionNode = (CollectionNode) indexNode.getParentNode();
            if (collectionNode == null) {
                continue;
            }

            collectionNode.removeIndex(indexNode);
            navigator.getTreeViewer().refresh(collectionNode, true);
            navigator.getTreeViewer().update(collectionNode, null);
        }
    }

    /**
     * Same connection entry and database name; tabs without a connection never match.
     */
    private boolean isSameDatabase(
        TabItemBase sourceHolder,
        Connection connection,
        String databaseName) {
        return sourceHolder.getConnection() != null
            && connection.getConnectionEntry().equals(sourceHolder.getConnection().getConnectionEntry())
            && databaseName.equals(sourceHolder.getDatabaseName());
    }

    /**
     * The content of every tab in every live tab area, as one stream.
     */
    private Stream<TabItemBase> allEditorItems() {
        return TabArea.getAllWindows().stream().filter(item -> item != null && !item.isDisposed())
            .flatMap(item -> Arrays.stream(item.getTabs())).map(TabContainer::getContent);
    }

    // Open tabs of the given type that belong to the given database
    private <T extends TabItemBase> Stream<T> findDatabaseTabs(
        Class<T> clazz,
        Connection connection,
        String databaseName) {
        // Tabs of the given type open on the given database.
        return allEditorItems().filter(clazz::isInstance)
            .map(clazz::cast)
            .filter(tab -> isSameDatabase(tab, connection, databaseName));
    }

    // Stored function-related

    public void addScript(
        Connection connection,
        String databaseName, String libraryFunctionName) {
        // Open stored-function tabs of the database are told first; then a tree node is added
        // unless the database node is missing or a function of that name is already listed.
        if (shell.isDisposed()) {
            return;
        }

        if (StringUtils.isEmpty(libraryFunctionName)) {
            return;
        }

        findDatabaseTabs(StoredFunctionsPanel.class, connection, databaseName)
            .forEach(library -> library.onFunctionAdded(libraryFunctionName));

        DatabaseNode databaseNode = navigator.findDatabaseNode(connection, databaseName);
        if (databaseNode == null) {
            return;
        }

        final var folder = databaseNode.getFunctionsFolder();
        // Duplicate names are not added twice.
        if (folder.getItems().stream().anyMatch(node -> node.getName().equals(libraryFunctionName))) {
            return;
        }

        new FunctionNode(libraryFunctionName, folder, false);
        navigator.getTreeViewer().refresh(folder);
    }

    public void renameScript(
        Connection connection,
        String databaseName,
        String oldName,
        String newName) {
        // Tabs are told of the rename; the tree node is renamed, or added under the new name when
        // the old one is not listed.
        if (shell.isDisposed()) {
            return;
        }

        if (StringUtils.isEmpty(oldName) || StringUtils.isEmpty(newName)) {
            return;
        }

        findDatabaseTabs(StoredFunctionsPanel.class, connection, databaseName)
            .forEach(library -> library.onFunctionRenamed(oldName, newName));

        DatabaseNode databaseNode = navigator.findDatabaseNode(connection, databaseName);
        if (databaseNode == null) {
            Logger.warn("Could not find database node for " + databaseName + '@' + connection.getDisplayName());
            return;
        }

        // Found by the old name among the functions folder's children.
        FunctionNode existingNode = (FunctionNode) databaseNode.getFunctionsFolder().findChild(oldName);
        if (existingNode != null) {
            existingNode.setName(newName);
            navigator.getTreeViewer().refresh(existingNode);
        } else {
            new FunctionNode(newName, databaseNode.getFunctionsFolder(), false);
            navigator.getTreeViewer().refresh(databaseNode.getFunctionsFolder());
        }
    }

    public void removeScripts(
        Connection connection,
        String databaseName,
        List<String> libraryFunctionNamesToDelete) {
        // Tabs are told first; the named nodes that exist leave the tree and unknown names are
        // ignored.
        if (shell.isDisposed()) {
            return;
        }

        if (libraryFunctionNamesToDelete.isEmpty()) {
            return;
        }

        findDatabaseTabs(StoredFunctionsPanel.class, connection, databaseName)
            .forEach(library -> library.onFunctionsRemoved(libraryFunctionNamesToDelete));

        DatabaseNode databaseNode = navigator.findDatabaseNode(connection, databaseName);
        if (databaseNode == null) {
            Logger.warn("Could not find database node for " + databaseName + '@' + connection.getDisplayName());
            return;
        }

        // Only names that match a child are removed, and the folder is refreshed only when any
        // did.
        final var folder = databaseNode.getFunctionsFolder();
        final var items =
            libraryFunctionNamesToDelete.stream()
                .map(folder::findChild)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        if (!items.isEmpty()) {
            items.forEach(SelectableNode::remove);
            navigator.getTreeViewer().refresh(folder);
        }
    }

    // User-related

    public void addUser(
        Connection connection,
        String databaseName,
        User user) {
        // User tabs of the database are told first; a node is added unless the database node is
        // missing or the user is already listed.
        if (shell.isDisposed()) {
            return;
        }

        if (user == null) {
            return;
        }

        findDatabaseTabs(UserManagementTab.class, connection, databaseName).forEach(manager -> manager.onUserAdded(user));

        DatabaseNode databaseNode = navigator.findDatabaseNode(connection, databaseName);
        if (databaseNode == null) {
            Logger.warn("Could not find database node for " + databaseName + '@' + connection.getDisplayName());
            return;
        }

        final var folder = databaseNode.getUsersFolder();
        // A user already listed by name is not added again.
        if (folder.getItems().stream().anyMatch(node -> node.getName().equals(user.getName()))) {
            return;
        }

        new UsersNode(user, folder);
        navigator.getTreeViewer().refresh(folder);
    }

    public void updateUser(
        Connection connection,
        String databaseName,
        String oldName,
        User user) {
        // The node found under the old name gets the new user and its label refreshed; when none
        // is found a new node is added.
        if (shell.isDisposed()) {
            return;
        }

        if (StringUtils.isEmpty(oldName) || user == null) {
            return;
        }

        findDatabaseTabs(UserManagementTab.class, connection, databaseName)
            .forEach(manager -> manager.onUserUpdated(oldName, user));

        DatabaseNode databaseNode = navigator.findDatabaseNode(connection, databaseName);
        if (databaseNode == null) {
            Logger.warn("Could not find database node for " + databaseName + '@' + connection.getDisplayName());
            return;
        }

        final var folder = databaseNode.getUsersFolder();
        // Found by the old name, so a renamed user keeps its node.
        UsersNode usersNode = (UsersNode) folder.findChild(oldName);
        if (usersNode != null) {
            usersNode.getUserHolder().set(user);
            usersNode.refreshLabel();
            navigator.getTreeViewer().refresh(usersNode);
        } else {
            new UsersNode(user, folder);
            navigator.getTreeViewer().refresh(folder);
        }
    }

    public void removeUsers(
        Connection connection,
        String databaseName,
        List<String> usersToDelete) {
        // Tabs are told first; existing nodes of the named users leave the tree.
        if (shell.isDisposed()) {
            return;
        }

        if (usersToDelete.isEmpty()) {
            return;
        }

        findDatabaseTabs(
            UserManagementTab.class, connection, databaseName)
            .forEach(manager -> manager.onUsersRemoved(usersToDelete));

        DatabaseNode databaseNode = navigator.findDatabaseNode(connection, databaseName);
        if (databaseNode == null) {
            Logger.warn("Could not find database node for " + databaseName + '@' + connection.getDisplayName());
            return;
        }

        final var folder = databaseNode.getUsersFolder();
        final var uNodes = usersToDelete.stream()
            .map(folder::findChild)
            .filter(Objects::nonNull)
            .collect(Collectors.toList());

        if (!uNodes.isEmpty()) {
            uNodes.forEach(SelectableNode::remove);
            navigator.getTreeViewer().refresh(folder);
        }
    }

    // Role-related

    public void addRole(
        Connection connection,
        String databaseName,
        Role role) {
        // Role tabs of the database are told first; a node is added unless the database node is
        // missing or the role is already listed.
        if (shell.isDisposed()) {
            return;
        }

        if (role == null) {
            return;
        }

        findDatabaseTabs(RoleManagementTab.class, connection, databaseName).forEach(manager -> manager.onRoleAdded(role));

        DatabaseNode databaseNode = navigator.findDatabaseNode(connection, databaseName);
        if (databaseNode == null) {
            Logger.warn("Could not find database node for " + databaseName + '@' + connection.getDisplayName());
            return;
        }

        final var folder = databaseNode.getRolesFolder();
        if (folder.getItems().stream().anyMatch(node -> node.getName().equals(role.getName()))) {
            return;
        }

        new UserRoleNode(role, folder);
        navigator.getTreeViewer().refresh(folder);
    }

    public void updateRole(
        Connection connection,
        String databaseName,
        Role roleToUpdate) {
        // Tabs are told first; the node is then updated in place or added.
        if (shell.isDisposed()) {
            return;
        }

        if (roleToUpdate == null) {
            return;
        }

        findDatabaseTabs(RoleManagementTab.class, connection, databaseName)
            .forEach(manager -> manager.onRoleUpdated(roleToUpdate));

        DatabaseNode databaseNode = navigator.findDatabaseNode(connection, databaseName);
        if (databaseNode == null) {
            Logger.warn("Could not find database node for " + databaseName + '@' + connection.getDisplayName());
            return;
        }

        final var folder = databaseNode.getRolesFolder();
        // The node is looked up by the updated role's name; when none is found a new node is
        // added.
        UserRoleNode userNode = (UserRoleNode) folder.findChild(roleToUpdate.getName());
        if (userNode != null) {
            userNode.setRole(roleToUpdate);
            navigator.getTreeViewer().refresh(userNode);
        } else {
            new UserRoleNode(roleToUpdate, folder);
            navigator.getTreeViewer().refresh(folder);
        }
    }

    public void removeRoles(
        Connection connection,
        String databaseName,
        List<String> rolesToDelete) {
        // Tabs are told first; existing nodes of the named roles leave the tree.
        if (shell.isDisposed()) {
            return;
        }

        if (rolesToDelete.isEmpty()) {
            return;
        }

        findDatabaseTabs(
            RoleManagementTab.class, connection, databaseName)
            .forEach(manager -> manager.onRolesRemoved(rolesToDelete));

        DatabaseNode databaseNode = navigator.findDatabaseNode(connection, databaseName);
        if (databaseNode == null) {
            Logger.warn("Could not find database node for " + databaseName + '@' + connection.getDisplayName());
            return;
        }

        final var folder = databaseNode.getRolesFolder();
        final var uNodes = rolesToDelete.stream()
            .map(folder::findChild)
            .filter(Objects::nonNull)
            .collect(Collectors.toList());

        if (!uNodes.isEmpty()) {
            uNodes.forEach(SelectableNode::remove);
            navigator.getTreeViewer().refresh(folder);
        }
    }

    // Misc

    private void refreshAllScripts() {
        // Refreshes every editor tab in every live tab area; releaseResources runs it after the
        // service shuts down.
        for (TabArea window : TabArea.getAllWindows()) {
            if (window == null || window.isDisposed()) {
                continue;
            }

            for (TabContainer item : window.getTabs()) {
                TabItemBase editorTab = item.getContent();
                if (editorTab instanceof EditorTab) {
                    ((EditorTab) editorTab).refresh();
                }
            }
        }
    }

    /**
     * Renames a node in the tree; nothing happens when the shell, database, connection node,
     * connection or entry is missing.
     */
    public void renameNode(
        SelectableNode item,
        String newName) {
        if (shell.isDisposed()) {
            return;
        }

        DatabaseNode databaseNode = item.getDatabase();
        if (databaseNode == null) {
            return;
        }

        databaseNode.getName();
        ConnectionNode connectionNode = (ConnectionNode) databaseNode.getParentNode();
        if (connectionNode == null) {
            return;
        }

        Connection connection = connectionNode.getConnection();
        if (connection == null || connection.getConnectionEntry() == null) {
            return;
        }

        // Only collections update the connection's cached names.
        if (item instanceof CollectionNode) {
            connection.collectionRenamed(
                databaseNode.getName(),
                item.getName(),
                newName);
        }

        item.setName(newName);

        TreeViewer viewer = navigator.getTreeViewer();
        viewer.refresh(item, true);
        viewer.update(item, null);
    }

    /**
     * Does nothing once the shell is disposed.
     */
    public void showCollectionError(Throwable e) {
        if (shell.isDisposed()) {
            return;
        }

        MessageDialogs.showError(shell, "Collection operation failed", e);
    }

    // Structure

    public void addCollection(
        DatabaseNode databaseNode,
        String newName,
        List<String> indexNames) {
        // Adds a collection to the tree and opens it.
        if (shell.isDisposed()) {
            return;
        }

        // Only when the database's collections are loaded is a node with its index nodes added,
        // selected and recorded in the connection's cache; otherwise the tree loads it later.
        if (databaseNode.isCollectionsLoaded()) {
            CollectionNode collectionNode = new CollectionNode(
                newName,
                databaseNode.getCollectionsFolder(), false);

            indexNames.forEach(index -> new IndexNode(index, collectionNode));
            navigator.getTreeViewer().refresh(databaseNode, true);
            navigator.getTreeViewer().update(databaseNode, null);
            navigator.selectNode(collectionNode, true);

            Connection connection = databaseNode.getConnection();
            if (connection != null) {
                connection
                    .collectionAdded(
                        databaseNode.getName(),
                        newName,
                        indexNames);
            }
        }

        // The new collection opens in a tab in either case.
        openCollectionView(
            databaseNode.getConnection(),
            databaseNode.getName(),
            newName);
    }

    public void addView(
        TabArea tabFolder,
        Connection connection,
        String databaseName,
        ViewInfo info,
        boolean willExport) {
        // The view's node is added, selected and cached only when the views are loaded.
        if (shell.isDisposed()) {
            return;
        }

        DatabaseNode databaseNode = navigator.findDatabaseNode(connection, databaseName);
        if (databaseNode == null) {
            return;
        }

        if (databaseNode.isViewsLoaded()) {
            ViewNode viewNode = new ViewNode(
                info,
                databaseNode.getViewsFolder(), false);

            navigator.getTreeViewer().refresh(databaseNode, true);
            navigator.getTreeViewer().update(databaseNode, null);
            navigator.selectNode(viewNode, true);
            if (connection != null) {
                connection.viewAdded(databaseNode.getName(), info);
            }
        }

        // The database is refreshed in every case, and the view opens only when willExport is
        // true.
        navigator.refreshDatabase(connection, databaseName);
        if (willExport) {
            openViewInFolder(tabFolder, connection, databaseName, info);
        }
    }

    public void updateView(
        TabArea tabFolder,
        Connection connection,
        String databaseName,
        ViewInfo info,
        boolean willExport) {
        // Replaces a view's node and cached entry with the new definition, then opens it when
        // asked. When views are not loaded, their names load first and the folders are refreshed;
        // a load error shows a dialog.
        if (shell.isDisposed()) {
            return;
        }

        DatabaseNode databaseNode = navigator.findDatabaseNode(connection, databaseName);
        if (databaseNode == null) {
            return;
        }

        // The flag tells whether the views were just loaded, so the folders need a refresh
        Consumer<Boolean> update = loaded -> {
            if (loaded) {
                databaseNode.forEachFolder(node -> {
                    if (!UiUtils.isDisposed(navigator.getTreeViewer().getTree())) {
                        navigator.getTreeViewer().refresh(node, true);
                    }
                });
            }

            // A view not found by name leaves the tree and cache as they are.
            ViewNode viewNode = databaseNode.findView(info.name);
            if (viewNode == null) {
                return;
            }
            viewNode.remove();

            connection.viewRemoved(databaseName, info.name);
            connection.viewAdded(databaseName, info);
            new ViewNode(info, databaseNode.getViewsFolder(), false);

            navigator.getTreeViewer().refresh(databaseNode, true);
            navigator.getTreeViewer().update(databaseNode, null);

            if (willExport) {
                openViewInFolder(tabFolder, connection, databaseName, info);
            }
        };

        Consumer<Throwable> handleError = e -> MessageDialogs.showError(
            getShell(),
            "Update Operation Failed",
            "Failed to retrieve the view");

        // Loaded views are updated at once; otherwise after the names load.
        if (databaseNode.isViewsLoaded()) {
            update.accept(false);
        } else {
            connection.loadViewNames(
                databaseName,
                (error) -> {
                    if (error != null) {
                        handleError.accept(error);
                    } else {
                        update.accept(true);
                    }
                });
        }
    }

    public void addGridFsBucket(
        DatabaseNode databaseNode,
        String newName) {
        // A bucket is a pair of collections: bucket photos adds photos.chunks and photos.files
        // with the bucket node. This happens only when the buckets folder is loaded.
        if (shell.isDisposed()) {
            return;
        }

        if (databaseNode.getBucketsFolder().isLoaded()) {
            databaseNode.getConnection().gridFsBucketAdded(
                databaseNode.getName(),
                newName);

            // The chunks and files nodes go into the collections folder, the bucket node into the
            // buckets folder.
            new CollectionNode(
                newName + ".chunks",
                databaseNode.getCollectionsFolder(), false);

            new CollectionNode(
                newName + ".files",
                databaseNode.getCollectionsFolder(), false);

            GridFsBucketNode bucketNode = new GridFsBucketNode(
                newName,
                databaseNode.getBucketsFolder(), false);

            navigator.getTreeViewer().refresh(databaseNode, true);
            navigator.getTreeViewer().update(databaseNode, null);
            navigator.selectNode(bucketNode, true);
        }

        // The GridFS tab opens in either case.
        openGridFsTab(
            databaseNode.getConnection(),
            databaseNode.getName(),
            newName);
    }

    // Databases

    public void addDatabase(
        ConnectionNode connectionNode,
        String databaseName) {
        // The node is always added; the connection's cache only when it has a connection.
        if (shell.isDisposed()) {
            return;
        }

        if (connectionNode.getConnection() != null) {
            connectionNode.getConnection().databaseAdded(databaseName);
        }

        new DatabaseNode(
            connectionNode,
            databaseName);

        navigator.getTreeViewer().refresh(connectionNode, true);
        navigator.getTreeViewer().update(connectionNode, null);
    }

    public void showDatabaseError(Throwable e) {
        if (shell.isDisposed()) {
            return;
        }

        MessageDialogs.showError(
            shell,
            "Failed to add database",
            e);
    }

    /**
     * Closes every editor tab on that entry and database, removes the database from the cache and
     * the tree, and refreshes each connection once at the end.
     */
    public void removeDatabases(List<DatabaseNode> items) {
        if (shell.isDisposed()) {
            return;
        }
        Set<ConnectionNode> uniqueNodes = new HashSet<>();
        for (DatabaseNode databaseNode : items) {

            ConnectionNode connectionNode = (ConnectionNode) databaseNode.getParentNode();
            if (connectionNode == null) {
                return;
            }

            Connection connection = connectionNode.getConnection();
            if (connection == null || connection.getConnectionEntry() == null) {
                return;
            }

            ConnectionEntry connectionInfo = connection.getConnectionEntry();
            // A node without parent, connection or entry ends the whole method before this point,
            // skipping the refresh.
            for (TabArea window : TabArea.getAllWindows()) {
                if (window == null || window.isDisposed()) {
                    continue;
                }

                for (TabContainer tab : window.getTabs()) {
                    TabItemBase editorTab = tab.getContent();
                    if (editorTab instanceof EditorTab) {
                        EditorTab libraryTab = (EditorTab) editorTab;
                        if (libraryTab.getConnection() != null
                            && connectionInfo.equals(libraryTab.getConnection().getConnectionEntry())
                            && databaseNode.getName().equals(libraryTab.getDatabaseName())) {
                            tab.dispose();
                        }
                    }
                }
            }

            if (connectionNode.getConnection() != null) {
                connectionNode.getConnection()
                    .databaseRemoved(databaseNode.getName());
            }

            // The connection node is remembered so it is refreshed once, however many databases it
            // lost.
            connectionNode.removeDatabase(databaseNode);
            uniqueNodes.add(connectionNode);
        }

        TreeViewer viewer = navigator.getTreeViewer();
        for (ConnectionNode node : uniqueNodes) {
            viewer.refresh(node, true);
            viewer.update(node, null);
        }
    }

	public void showDropDatabaseError(Throwable t) {
		if (shell.isDisposed()) {
			return;
		}
		MessageDialogs.showException(shell, "Failed to drop database", t);
	}
	/**
	 * Opens a SQL tab: a focused navigator, or an active tab without a valid database or
	 * connection, leaves it to the navigator's selection.
	 */
	void openDatabaseNode(TabArea dao) {
		final TabArea parent = dao.getTabManager();
		if (parent == null || parent.isDisposed()) {
			return;
		}
		if (navigator.isFocused()) {
			navigator.openSqlQuery();
			return;
		}
		final TabItemBase databaseNode = parent.getActiveContent();
		if (databaseNode == null || isInvalidName(databaseNode.getDatabaseName()) || databaseNode.getConnection() == null) {
			navigator.openSqlQuery();
			return;
		}
		openSqlTab(dao, databaseNode.getConnection(), databaseNode.getDatabaseName(), databaseNode.getCollectionName());
	}
	/**
	 * Nothing opens without the SQL feature. If SQL was the default collection view, that setting
	 * is reset to the collection view, saved and explained in a dialog.
	 */
	void openSqlTab(TabArea dao, Connection c, String dbName, String username) {
		final TabArea parent = dao.getTabManager();
		if (parent == null || parent.isDisposed()) {
			return;
		}
		if (!LicenseChecker.checkFeature(shell, LicenseFeature.SQL_QUERY)) {
			if (AppSettings.getInstance().getDefaultCollectionView() == ViewType.SQL) {
				AppSettings.getInstance().setDefaultCollectionView(ViewType.COLLECTION_VIEW);
				AppSettings.getInstance().save();
				MessageDialogs.showInfo(getShell(), "Default View", "You currently have the SQL tab configured as your default collection view.\n\n" +
						"Unfortunately, the SQL tab is not available in your current edition of Nimbus Workbench.\n\nWe have activated the default collection view tab for you. " +
						"You can change this setting at any time in the 'General' section of your preferences.");
			}
			return;
		}
		UsageLogger.INSTANCE.logOpenedSqlTab();
		createSqlTab(dao, c, dbName, username);

	}
	/**
	 * The tab is created in the area's tab manager and selected.
	 */
	private SqlQueryTab createSqlTab(TabArea dao, Connection c, String dbName, String username) {
		final TabArea parent = dao.getTabManager();
		final TabContainer parentTab = parent.createTab(dao);
		final SqlQueryTab sqlTab = SqlQueryTab.create(dao, 0, c, dbName, username, this, parentTab);
		parent.selectTab(parentTab);
		return sqlTab;
	}
	/**
	 * IntelliShell from a focused navigator, else from the selected tab, falling back to the
	 * navigator when the tab cannot be used.
	 */
	public void onNodeActivated(TabArea dao) {
		if (navigator.isFocused()) {
			navigator.openIntelliShell();
		} else if (!openIntelliShellFor(dao.getTabManager(), pp -> {}, ex -> {
		})) {
			navigator.openIntelliShell();
		}
	}
	/**
	 * False when the selected tab is gone or its database name is invalid; in the latter case the
	 * error listener receives an IllegalArgumentException. True once opening has started.
	 */
	public boolean openIntelliShellFor(TabArea parent, Consumer<TabContainer> onOpenShellTabListener, Consumer<Exception> onCloseShellTabListener) {
		final TabContainer ce = parent.getSelectedTab();
		if (UiUtils.isDisposed(ce)) {
			return false;
		}
		final TabItemBase contentTab = ce.getContent();
		if (contentTab instanceof TabItemBase) {
			final TabItemBase md = contentTab;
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
	/**
	 * Wraps the caller's error listener so that a failure also shows a message, then opens the tab
	 * in the parent's active area. A null connection or entry does nothing.
	 */
	public void openIntelliShell(TabArea parent, Connection c,
								 String dbName, String username, Supplier snipSupplier,
								 PanelCreationListener panelCreationListener,
								 Consumer<TabContainer> onOpenShellTabListener,
								 Consumer<Exception> onCloseShellTabListener) {
		if (c == null || c.getConnectionEntry() == null) {
			return;
		}
		Logger.debug("Opening IntelliShell on " + c.getConnectionEntry().getDisplayName(true) + "...");
		final ConnectionEntry entry = c.getConnectionEntry();
		Consumer<Exception> errorListener = t -> {
			onCloseShellTabListener.accept(t);
			String errTitle = "Unable to open shell";
			String errBody = null;
			// The error is rethrown only to branch on its type; a null error just informs the
			// caller.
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
				// An IllegalArgumentException cause with the message "X509" shows only the error's
				// own message.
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
				// Entries on global shell settings get a Configure button that opens the
				// IntelliShell preferences page; entries with their own settings get plain text.
				if (entry.usesGlobalShellSettings()) {
					final String finalErrTitle = errTitle;
					final String finalErrBody = errBody + "\n\nPlease select 'Configure' below if you wish to update the settings.";
					shell.getDisplay().syncExec(() -> {
						if (MessageDialogs.open(parent.getShell(), finalErrTitle, finalErrBody, 3, new String[]{"Configure", "Cancel"}, 0) == 0) {
							PreferencesDialog.open(parent.getShell(), PreferencesPage.INTELLISHELL);
						}
					});
				} else {
					final String finalErrTitle = errTitle;
					final String finalErrBody = errBody + "Please update the settings in the 'Connection Settings' dialog,\nwhich is accessible from the 'Connection Manager'";
					MessageDialogs.showError(shell, finalErrTitle, finalErrBody);
				}
			} else {
				Logger.error("Something went wrong but NO error message was set. Report to developers");
			}
		};
		final ShellSettings shellSettings = entry.getShellSettings();
		// With the bundled shell, Kerberos and LDAP entries get a notice and an error report.
		if (shellSettings != null && shellSettings.getShellType().equals(ShellType.BUNDLED)) {
			switch (c.getConnectionEntry().getAuthenticationMethod()) {
				case KERBEROS:
				case LDAP:
					new LinkMessageDialog(this, parent.getShell(), "Unsupported Authentication Method", null,
							"KERBEROS and LDAP authentication methods are not supported by the bundled 'mongo' shell executable.\n\n" +
									"You can download the Enterprise 'mongo' shell from",
							2, new String[]{"OK"}, 0, "https://www.mongodb.com/download-center/enterprise")
							.open();
					errorListener.accept(new Exception("KERBEROS and LDAP authentication methods are not supported by the bundled 'mongo' shell executable.\n\n" +
							"Please configure " + LicenseChecker.getName() + " to use the Enterprise 'mongo' shell."));
					break;
				default:
					break;
			}
		}
		UsageLogger.INSTANCE.logOpenedIntelliShell();
		final TabArea dao = parent.getActiveArea();
		openIntelliShellTab(dao, c, dbName, username, snipSupplier, panelCreationListener, onOpenShellTabListener, errorListener);
	}
	/**
	 * Creates the shell panel and its tab on a later UI turn.
	 */
	public void openIntelliShellTab(TabArea dao, Connection c,
								 String dbName, String username, Supplier snipSupplier,
								 PanelCreationListener panelCreationListener,
								 Consumer<TabContainer> onOpenShellTabListener,
								 Consumer<Exception> onTerminateTabListener) {
		final TabArea parent = dao.getTabManager();
		// A panel creation failure shows an error and opens no tab.
		UiUtils.runAsync(() -> {
			EditorPanel shellPanel = null;
			try {
				shellPanel = EditorPanel.create(dao, c, dbName, username, snipSupplier, panelCreationListener);
			} catch (PanelCreationException e) {
				MessageDialogs.showException(getShell(), "Error", e);
			}
			if (shellPanel == null) {
				return;
			}
			final TabContainer tab = parent.createTab(dao);
			tab.setShowClose(true);
			tab.setText("IntelliShell: " + c.getConnectionEntry().getName());
			final EditorPanel finalShell = shellPanel;
			// A rename event on the tab sets the panel's title to the tab's text.
			tab.addEventListener("ScriptEditorRename", ren -> finalShell.setTabTitle(tab.getText()));
			tab.setControl(shellPanel);
			parent.selectTab(tab);
			onOpenShellTabListener.accept(tab);
			// When the session terminates, the terminate listener runs before the tab is closed, both
			// on the UI thread (the failure comes on the session's thread), unless the tab is gone by then.
			// The tab is only shown to onOpenShellTabListener after it has been selected.
			shellPanel.getShellSession().start(() -> {
			}, (Consumer<Exception>) t -> UiUtils.asyncExec(tab, () -> {
				onTerminateTabListener.accept(t);
				tab.close(true);
			}));
		});
	}
	/**
	 * Generates shell script text for the operation and loads it into the tab's session; failures
	 * are only logged.
	 */
	public void loadScriptIntoTab(TabArea parent, TabContainer intelliShellTab, Operation s) {
		final EditorPanel shellPanel = (EditorPanel) intelliShellTab.getContent();
		parent.selectTab(intelliShellTab);
		try {
			String text = new ShellScriptGenerator().generate(s);
			// A leading version-requirement line is dropped and the rest trimmed.
			if (text.startsWith("// Requires official MongoShell 3.6+\n")) {
				text = text.substring(text.indexOf("\n") + 1).trim();
			}
			shellPanel.getShellSession().loadScript(text, true);
		} catch (Exception e) {
			Logger.error(e, "Failed to open IntelliShell Tab. Possible reason is failure load script from string.");
		}
	}
	/**
	 * Opens a new collection tab on the same namespace, in the tab's own area when its parent is a
	 * TabArea, otherwise in the active area.
	 */
	private CollectionTab openMenuItemEditor(CollectionTab t) {
		String name = t.getDatabaseName();
		String path = t.getCollectionName();
		Connection conn = t.getConnection();

		TabArea dao = tabFolder.getActiveArea();
		Composite curTab = t.getParent();
		if (curTab instanceof TabArea) {
			dao = (TabArea) curTab;
		}
		return openMenuEditorTab(dao, name, path, conn);
	}
	private MapReduceTab openHeaderEditor(MapReduceTab t) {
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
	/**
	 * The same reopening scheme for SQL tabs.
	 */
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
		final TabArea parent = dao.getTabManager();
		final TabContainer container = parent.createTab(dao);
		CollectionTab tab = CollectionTab.create(dao, 0, false, c, name, path, true, this, container);
		dao.getTabManager().selectTab(container);
		tab.setFocus();
		return tab;
	}
	/**
	 * The title starts as covering all collections and updateTabTitle sets the real one; the
	 * search starts at once.
	 */
	private void openValueSearchTab(TabArea dao,
																		String dbName, String colName, Connection c) {
		final TabArea parent = dao.getTabManager();
		final ValueSearchTab searchTab = ValueSearchTab.createTab(c, dbName, colName, dao);
		final TabContainer tab = parent.addTab(dao, false);
		tab.setShowClose(true);
		tab.setText("Value Search: <all collections>");
		tab.setControl(searchTab);
		searchTab.updateTabTitle();
		searchTab.startSearch();
		parent.selectTab(tab);
		searchTab.setFocus();
	}
	public CompareSyncCallbacks createEventHandler() {
		return new AppCompareSyncCallbacks(this);
	}
	/**
	 * Needs the compare-and-sync feature; the connection's entry, if any, becomes the tab's
	 * default entry.
	 */
	private boolean openCompareAndSync(final Connection c, final String dbName, final String username) {
		if (!LicenseChecker.checkFeature(shell, LicenseFeature.COMPARE_AND_SYNC)) {
			return false;
		}
		UsageLogger.INSTANCE.logOpenedDataCompareAndSync();
		final TabArea activeTab = tabFolder.getActiveArea();
		final TabContainer tab = tabFolder.addTab(activeTab, false);
		tab.setShowClose(true);
		tab.setText("Compare/Sync");
		ConnectionEntry defaultEntry = null;
		if (c != null) {
			defaultEntry = c.getConnectionEntry();
		}
		tab.setControl(DataCompareTab.create(activeTab, tab, null, defaultEntry, createEventHandler()));
		tabFolder.selectTab(tab);
		return true;
	}
	/**
	 * The tab is titled with the given name and selected.
	 */
	public SchemaExplorer openSchemaExplorer(String name, SchemaDescriptor operation) {
		UsageLogger.INSTANCE.logOpenedSchemaExplorer();
		final TabArea activeTab = tabFolder.getActiveArea();
		final SchemaExplorer schemaExplorer = SchemaExplorer.create(activeTab, connectionSource, operation);
		final TabContainer tab = tabFolder.createTab(activeTab);
		tab.setShowClose(true);
		tab.setText(name);
		tab.setControl(schemaExplorer);
		tabFolder.selectTab(tab);
		return schemaExplorer;
	}
	/**
	 * Looks for the node's item among the tree's top-level items, then expands, shows and selects
	 * it and fires the selection, as a double click when asked; false when not found.
	 */
	public boolean revealTreeItem(final ConnectionNode target, final boolean doubleClick) {
		final Tree wrappedTree = navigator.getTreeViewer().getTree();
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
	 * Tabs match by the Connection object itself. Tabs that close with the connection need
	 * confirmation, and any refusal stops and returns false; schema explorers are disconnected
	 * instead. Errors are logged and count as success.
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
				TabItemBase contentTab = tab.getContent();
				// Identity comparison: a tab holding another Connection object for the same entry
				// is not touched.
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
	/**
	 * Refreshes tabs that hold no connection object but carry the given connection's id.
	 */
	public void refreshTabsFor(Connection c) {
		for (TabContainer tab : (List<TabContainer>) getOpenTabs()) {
			TabItemBase dbTab = tab.getContent();
			if (dbTab.getConnection() == null && Objects.equals(dbTab.getConnectionId(), c.getId())) {
				dbTab.refresh();
			}
		}
	}
	/**
	 * Tabs of every live tab area whose content is a TabItemBase, as one list.
	 */
	private List getOpenTabs() {
		return TabArea.getAll().stream()
				.filter(w -> w != null && !w.isDisposed())
				.map(w -> Arrays.stream(w.getTabs())
						.filter(t -> t.getContent() instanceof TabItemBase))
				.reduce(Stream::concat).orElse(Stream.empty())
				.collect(Collectors.toList());
	}
	/**
	 * Exactly one server node must be selected. An entry for a direct connection to that member's
	 * address is derived from the connection's entry, given the member's colour and the same
	 * folder, and connected with a progress dialog.
	 */
	public void openReplicaMemberConnection() {
		final TreeItem[] selection = navigator.getSelectedItems();
		if (selection == null || selection.length != 1) {
			return;
		}
		final Object data = selection[0].getData();
		if (!(data instanceof ServerNode)) {
			return;
		}
		final ServerNode serverNode = (ServerNode) data;
		final DirectConnection connInfo = new DirectConnection(serverNode.getServerInfo().getAddress());
		final ConnectionEntry newConnEntry = serverNode.getConnection().getConnectionEntry().forDirectConnection(connInfo);
		newConnEntry.getColorSettings().setColor(serverNode.getColor() == null ? null : serverNode.getColor().getRGB());
		newConnEntry.setFolder(serverNode.getConnection().getConnectionEntry().getFolder());
		final ConnectProgressDialog monitor = new ConnectProgressDialog(getShell());
		monitor.setTitleAndMessage("Direct connection to Replica Member", serverNode.getServerInfo().getAddress().toString());
		appService.connect(newConnEntry, monitor, serverNode.getServerInfo().getAddress(), ConnectAction.CONNECT);
	}
	private void showLicenseNotice() {
		new LicenseNotice(shell, commandHandler).show(90);
	}
	/**
	 * Any earlier timer is cancelled first. The daemon timer runs the notification task one second
	 * after start and then once a day.
	 */
	private void scheduleLicenseNotifications() {
		if (notificationTimer != null) {
			notificationTimer.cancel();
		}
		if (commandHandler != null) {
			notificationTimer = new Timer("LegacyLicenseManager: Notifications", true);
			notificationTimer.scheduleAtFixedRate(new LicenseNotificationTask(this), Duration.of(1, ChronoUnit.SECONDS).toMillis(),
					Duration.of(1, ChronoUnit.DAYS).toMillis());
		}
	}
	/**
	 * Any Throwable is logged and swallowed.
	 */
	public void updateNotificationArea() {
		try {
			LicenseNotifier um = new LicenseNotifier(LicenseChecker.getLicense().edition(), LicenseChecker.getVersionInfo().getVersion(), LicenseChecker.getLicense());
			um.update(commandHandler);
		} catch (Throwable t) {
			Logger.error(t, "Failed to update the notification area.");
		}
	}
	/**
	 * Queues the export and shows the operations pane.
	 */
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
		// The refresh after the import (the scheduler runs it only when an import ends) uses the
		// target database of the first unit, an import unit. runInUi moves the refresh onto the UI thread.
		final Runnable updateDatabase = () -> UiUtils.runInUi(() -> {
			final t3.utils.export.imports.ExportSource target = ((t3.utils.export.imports.ExportSpec) b.getUnits().get(0)).getTargetSpec();
			navigator.refreshDatabase(getConnectionManager().getConnection(target.getConnectionId()), target.getDatabaseName());
		});
		// The refresh runs only when an import ends.
		appService.getExportScheduler().schedule(b, createExportProgress(), updateDatabase, runOnce);
		restoreOperationsSize();
	}
	public void saveSqlExport(MigrationJob b, boolean runOnce) {
		getMigrationScheduler().migrateToSql(b, runOnce);
		restoreOperationsSize();
	}
	public void saveSqlExportJob(MigrationFromSqlJob b, boolean runOnce) throws Exception {
		getMigrationScheduler().migrateFromSql(b.getEntries(), b, runOnce);
		restoreOperationsSize();
	}
	private ProgressReporter createExportProgress() {
		return new LoggingProgressReporter();
	}
	/**
	 * The preference stores whether the tool bar is hidden; createControls reads it at start.
	 */
	public void toggleToolBar() {
		if (toolBar.isDisposed()) {
			return;
		}
		setToolBarVisible(!toolBar.isVisible());
		AppSettings.getInstance().getPreferences().putBoolean("AppWindow.shell.", !toolBar.isVisible());
	}
	/**
	 * A hidden tool bar keeps a 5-pixel scaled strip, none on macOS, when its parent has grid
	 * data; the shell is laid out again and the change reported through stateChanged.
	 */
	private void setToolBarVisible(boolean b) {
		final Object toolBarData = toolBar.getParent().getLayoutData();
		toolBar.setVisible(b);
		if (toolBarData instanceof GridData) {
			((GridData) toolBarData).heightHint = b ? SWT.DEFAULT : UiUtils.scale(Platform.isMac() ? 0 : 5);
		}
		toolBar.getParent().redraw();
		shell.layout(true, true);
		stateChanged();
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
	/**
	 * All tabs are closed first; the registration view is shown only if a tab of it is still found
	 * afterwards.
	 */
	public void showRegistrationDialog() {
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

	/**
	 * Writes every key the restoring constructor reads: a collapsed pane saves its narrow weights
	 * as weights and the width to return to as expandedWeights.
	 */
	public final SavedState createWindowState() {
		SavedState state = new SavedState(this);
		PropertyMap windowLayout = state.getValues();
		windowLayout.put("window.openConnectionsTree.weights", (List) Arrays.stream(connectionsSash.getWeights()).boxed().collect(Collectors.toList()));
		windowLayout.put("window.openConnectionsTree.expandedWeights", (List) Arrays.stream(expandedWeights).boxed().collect(Collectors.toList()));
		windowLayout.put("window.openConnectionsTree.treeViewWeights", getTreeWeights());
		windowLayout.put("window.openConnectionsTree.collapsed", collapsed);

		windowLayout.put("window.toolBar.visible", toolBar.isVisible());
		// minimized records whether the collapsed operations bar is visible, poppedOut the
		// maximized flag.
		windowLayout.put("window.taskBar.minimized", collapsedBar.isVisible());
		windowLayout.put("window.taskBar.poppedOut", maximized);

		return state;
	}

	@Override
	public StateHolder getLayoutState() {
		return createWindowState();
	}

	/** The main window's tab folder, where TabManager opens saved tasks. */
	public TabArea getTabFolder() {
		return tabFolder;
	}

	/** Lays the window out again once a tab has opened in it. */
	void refreshLayout(Shell window) {
		window.layout(true, true);
	}

	/**
	 * Enables the tool bar items that work on the tree's selection: those of a connection,
	 * database or collection when a node of a connection is selected, Aggregate and Map-Reduce
	 * when it is a collection, and Map-Reduce while the tree is locked (it unlocks it).
	 */
	void updateToolbar() {
		// The first selected item's data decides; with nothing selected every item listed below is
		// disabled, except Map-Reduce while the navigator is locked.
		TreeItem[] items = navigator.getSelectedItems();
		Object node = items == null || items.length == 0 ? null : items[0].getData();
		boolean onConnection = node instanceof t3.utils.tree.TreeNode && ((t3.utils.tree.TreeNode) node).getConnection() != null;
		boolean onCollection = node instanceof t3.utils.tree.CollectionNode;
		UiUtils.setEnabled(intelliShellItem, onConnection);
		UiUtils.setEnabled(sqlItem, onConnection);
		UiUtils.setEnabled(schemaItem, onConnection);
		UiUtils.setEnabled(usersItem, onConnection);
		UiUtils.setEnabled(rolesItem, onConnection);
		UiUtils.setEnabled(aggregateItem, onCollection);
		UiUtils.setEnabled(mapReduceItem, onCollection || navigator.isLocked());
	}
}
