package app.eldanex.gui;

import com.google.common.primitives.Ints;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.stream.Collectors;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.commands.CommandHandler;
import t3.eldanex.mongodb.app.AppService;
import t3.utils.PropertyMap;
import t3.utils.state.StateHolder;
import t3.utils.state.StateReader;
import t3.utils.state.StateManager;
import t3.utils.state.Persistable;
import t3.utils.ui.SplitPane;
import t3.utils.ui.UiUtils;
import t3.utils.connman.store.ConnectionStore;
import t3.utils.tasks.TaskExecutor;
import t3.utils.tasks.ui.TaskStatusBar;
import t3.utils.document.DocumentStyles;
import t3.utils.gui.dialogs.CrashFeedbackDialog;
import t3.utils.gui.icons.DarkIconTheme;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.icons.IconTheme;
import t3.utils.gui.icons.LightIconTheme;
import t3.utils.gui.theming.ThemeSettings;

public final class AppContext implements Persistable {
	/**
	 * This is set by create, so getInstance returns null until create has run.
	 */
	private static AppContext instance;
	final Shell shell;

	// restores the window from its saved state, or creates and registers a new one
	public static AppContext create(Shell shell) {
		final StateHolder stateHolder = StateManager.getInstance().getHolder(WINDOW_KEY);
		final StateReader reader = new StateReader("shell", shell);
		// A null result means nothing was restored, so a fresh window is built and its state
		// registered for saving.
		instance = (AppContext) Persistable.restore(AppContext.class, stateHolder, reader);
		if(instance == null) {
			instance = new AppContext(shell);
			instance.registerState();
		}
		return instance;
	}

	private AppContext(Shell shell) {
		this.shell = shell;
		t3.utils.LicenseChecker.loadAppIcons(icons);
		Window.setDefaultImages((Image[]) icons.toArray(new Image[0]));
		final Rectangle bounds = UiUtils.getMonitor(shell).getBounds();
		// The minimum size is a third of the monitor, but at least 400 on each side; for example,
		// 1920x1080 gives 640x400.
		shell.setMinimumSize(Math.max(bounds.width/3, 400), Math.max(bounds.height/3, 400));
		shell.setImages(Window.getDefaultImages());
		shell.addShellListener(new AppShellListener(this));

		// The icon theme is chosen from the dark setting and loaded before createControls runs.
		ThemeSettings.INSTANCE.init(shell.getDisplay());
		IconTheme theme = (ThemeSettings.INSTANCE.isDark() ? new DarkIconTheme()
				: new LightIconTheme());
		IconRegistry.INSTANCE.setTheme(theme);
		theme.load();

		createControls();

		UiUtils.trackBounds(shell, SHELL_PREFIX);

		DocumentStyles.initColours(shell.getDisplay());

		scheduleLicenseNotifications();
		showLicenseNotice();

		final t3.eldanex.gui.commands.Command saved = t3.eldanex.gui.commands.Commands.forLicense(t3.utils.LicenseChecker.getLicense());
		if (saved != null){
			commandHandler.handle(saved);
		}

		// Only changes to the date time zone or date format refresh the date display.
		t3.utils.settings.AppSettings.getInstance().addChangeListener(s -> {
			if (s.contains("dateDisplayTimeZone")
					|| s.contains("dateDisplayFormat")) {
				refreshDateDisplay();
			}
		});
	}

	// restores the layout saved with the window
	AppContext(SavedState savedState, StateReader reader) {
		// The shell comes from the reader under the same "shell" key that create stores it under.
		this((Shell) reader.get("shell"));
		final PropertyMap values = savedState.getValues();
		// With no saved values, the layout built by the shell constructor is kept as is.
		if (values.isEmpty()) {
			return;
		}
		List weights = (List) values.get("window.openConnectionsTree.weights");
		connectionsSash.setWeights(Ints.toArray(weights));
		boolean toolBarVisible = (Boolean) values.get("window.toolBar.visible");
		// The tool bar is visible by default, so it only needs changing when it was saved as
		// hidden.
		if (!toolBarVisible) {
			setToolBarVisible(toolBarVisible);
		}
		// The collapse state, pane weights and task bar are restored through afterRestore rather
		// than at this point.
		afterRestore(() -> {
			if ((Boolean) values.get("window.openConnectionsTree.collapsed")) {
				collapseConnectionsTree();
			}
			expandedWeights = Ints.toArray((List) values.get("window.openConnectionsTree.expandedWeights"));
			List treeViewWeights = (List) values.get("window.openConnectionsTree.treeViewWeights");
			// Saved pane weights are applied only when their count matches the current number of
			// panes; otherwise the default split stays.
			if (treeViewWeights.size() == innerSplit.getChildren().length) {
				innerSplit.setWeights(Ints.toArray(treeViewWeights));
			}
			Boolean minimizedValue = (Boolean) values.get("window.taskBar.minimized");
			Boolean poppedOutValue = (Boolean) values.get("window.taskBar.poppedOut");
			// A missing minimized flag counts as minimized and a missing popped-out flag as not
			// popped out, so the task bar expands only when both were saved and it was neither
			// minimized nor popped out.
			boolean taskBarMinimized = minimizedValue == null ? true : minimizedValue.booleanValue();
			if (!(poppedOutValue == null ? false : poppedOutValue.booleanValue()) && !taskBarMinimized) {
				expandTaskBar();
			}
		});
	}

	private MainMenu mainMenu;
	AppService appService;
	TaskExecutor progressService;

	private t3.engine.connections.ConnectionSource connectionSource;
	private boolean closing;
	private boolean minimized = false;
	private boolean poppedOut;
	final List icons = new ArrayList<>();

	protected HashMap itemsByKey = new HashMap<>();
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

	t3.utils.ui.tabs.TabFolderController tabFolder;
	private WindowState navigator = null;
	private Timer notificationTimer;

	private Composite collapsedBar;
	TaskStatusBar statusBar;
	Label messageLabel = null;

	private SplitPane connectionsSash;
	private Composite layoutHost;
	private Composite expandedArea;
	private Composite alternateArea;
	private SplitPane innerSplit;
	private int[] expandedWeights;
	private boolean collapsed;

	private Listener shellListener;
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
		// A new manager is built on every call.
		return new t3.utils.connman.ShellConnectionManager(getShell());
	}

	public t3.utils.ui.tabs.TabFolderController getController() {
		return tabFolder;
	}

	public AppService getAppService() {
		return appService;
	}

	public TaskExecutor getTaskExecutor() {
		return progressService;
	}

	public TaskStatusBar getStatusBar() {
		return statusBar;
	}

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

	public boolean isNormalState() {
		return !isClosing() && !isMinimized();
	}

	public void setMinimized(boolean flag) {
		this.minimized = flag;
	}

	public void setPoppedOut(boolean flag) {
		this.poppedOut = flag;
	}

	public void show() {
		shell.open();
		shell.setActive();
		shell.forceActive();
	}

	public void start() {
		if (checkLicense()) { // returns true if the app has shut down
			return;
		}

		checkTerms();
		t3.utils.gui.dialogs.StartupDialogs.showPending(shell);

		if (t3.common.diagnostics.crash.CrashTracker.getInstance().removeCrashFile()){
			// syncExec waits until the crash feedback dialog has run, while the update check below
			// is only queued with asyncExec.
			shell.getDisplay().syncExec(() -> {
				CrashFeedbackDialog userFeedback = new CrashFeedbackDialog(shell);
				userFeedback.open();
			});
		}
		if (t3.utils.settings.AppSettings.getInstance().isUpdateCheckOnStartup()){
			shell.getDisplay().asyncExec(() -> appService.checkForUpdates(true));
		}
	}

	// keeps asking for a valid licence until one is present or the user closes the app
	private boolean checkLicense() {

		if (t3.utils.LicenseChecker.getLicenseMode().isLicenseRequired()) {
			// The dialog keeps coming back until a licence is valid. Result 0 opens the licence
			// dialog and reloads the licence. Result 1 closes the shell and reports shutdown. Any
			// other result shows the dialog again.
			while (true) {
				if (getActiveLicense().isValid())
					break;
				int result = new t3.common.lic.ui.LicenseRequiredDialog(shell,
						t3.utils.LicenseChecker.getTrialLicense() instanceof t3.common.lic.model.TrialLicense)
								.open();
				if (result == 0) {
					t3.common.lic.ui.account.LicenseDialog.show(shell, true);
					t3.utils.LicenseChecker.reloadLicense();
				} else if (result == 1) {
					shell.close();
					return true;
				}
			}
		}
		return false;
	}
	
	private t3.common.lic.License getActiveLicense(){
		if (t3.utils.LicenseChecker.getLicenseMode().usesInstalledLicense()) {
			return t3.utils.LicenseChecker.getLicense();
		}
		return t3.utils.LicenseChecker.getTrialLicense();
	}

	private void checkTerms() {
		if (!t3.utils.LicenseChecker.getLicense().isNonCommercial())
			return;

		final List connections = new ConnectionStore(false)
				.getConnections();
		// The non-commercial terms are asked for only once there are three or more saved
		// connections and the terms are still pending.
		if (connections.size() >= 3) {
			if (t3.utils.settings.AppSettings.getInstance().isNonCommercialTermsPending()) {
				// Any answer other than 0 ends the process with -1. Accepting clears the pending
				// flag and saves it, so the dialog is not shown again.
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
		t3.utils.ui.tabs.Tab.refreshAll();
	}
}
