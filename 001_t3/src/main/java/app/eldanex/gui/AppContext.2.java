package app.eldanex.gui;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.commands.CommandHandler;
import t3.eldanex.gui.commands.DefaultCommandHandler;
import t3.eldanex.mongodb.app.AppService;
import t3.utils.BtnName;
import t3.utils.LicenseChecker;
import t3.utils.Platform;
import t3.utils.actions.ActionId;
import t3.utils.connman.ConnectionActions;
import t3.utils.connman.ConnectionSource;
import t3.utils.gui.Colors;
import t3.utils.gui.Images;
import t3.utils.gui.VerticalLabel;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.settings.AppSettings;
import t3.utils.state.StateProvider;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.SplitPane;
import t3.utils.swt.UiUtils;
import t3.utils.swt.WidgetFactory;
import t3.utils.swt.tabs.TabFolderManager;
import t3.utils.swt.tabs.TabSessionRestorer;
import t3.utils.swt.tabs.TabWindow;

/**
 * Builds the main window: the menu bar, the global toolbar, the collapsible connections pane and
 * the tab folder. It also keeps one AppWindowHolder per shell so keyboard shortcuts reach the menu
 * of whichever window is active.
 */
public final class AppContext implements StateProvider {
    final Shell shell;
    private AppWindowHolder currentToolbarState;
    final List icons = new ArrayList<>();
    protected ToolBar toolBar;
    private WindowState navigator = null;
    AppService appService;
    TabFolderManager tabFolder;
    private CommandHandler commandHandler;
    private ToolItem importItem;
    ToolItem connectItem;
    protected HashMap menuHoldersByShell = new HashMap<>();
    private ToolItem collectionItem;
    private ToolItem mapReduceItem;
    private ToolItem tasksItem;
    private ToolItem dataMaskingItem;
    private ToolItem exportItem;
    private ToolItem compareItem;
    private ToolItem aggregateItem;
    private ToolItem schemaItem;
    private ToolItem reschemaItem;
    private ToolItem intelliShellItem;
    private ToolItem sqlItem;
    ToolItem sqlMigrationItem;
    private ToolItem usersItem;
    private ToolItem rolesItem;
    private SplitPane connectionsSash;
    private Composite layoutHost;
    private Composite expandedArea;
    private SplitPane innerSplit;
    private int[] expandedWeights;
    private Composite alternateArea;
    private boolean collapsed;
    private Listener shellListener;
    private Sash sash;
    private Listener sashListener;


    /**
     * The steps run in a fixed order. The menu holder must exist before the key filters and
     * quick-connect actions use it. The layout host is created before the tab folder so that it
     * becomes the left pane of connectionsSash. Weights are saved and restored only after both
     * panes exist.
     */
    protected void createControls() {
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

        // stateFor(shell) finds holders through this map, so every shell that should answer
        // shortcuts must be registered here.
        menuHoldersByShell.put(shell,currentToolbarState);

        ShellActivationTracker shellTracker = new ShellActivationTracker();
        // Tab windows attach the same tracker in creator2. The active shell can therefore be the
        // main window or any tab window.
        shell.addShellListener(shellTracker);
        
        // Returns null for a shell that has no holder, such as a dialog. The filters then let the
        // key pass untouched.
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
            // Skips events that an earlier filter or listener has already vetoed. Setting doit to
            // false below consumes the key, so the focused widget never sees it.
            if(!event.doit)return;
            var menuWrapper = holderSupplier.get();
            if(menuWrapper != null && menuWrapper.getActions().handleKeyDown(event.keyCode,event.stateMask)) {
                event.doit = false;
            }
        };
        var altFilter = (Listener)event -> {
            if(!event.doit)return;
            var menuWrapper = holderSupplier.get();
            if(menuWrapper != null && menuWrapper.getActions().handleTraverse(event.keyCode,event.stateMask)) {
                event.doit = false;
            }
        };
        Display display = shell.getDisplay();
        // Display filters see every KeyDown and Traverse in the application before the widget's
        // own listeners do. This is what lets menu shortcuts win over the focused widget.
        display.addFilter(SWT.KeyDown,filter);
        display.addFilter(SWT.Traverse,altFilter);

        var leftToolMargin = 5;
        var rightMargin = Platform.isWindows() ? 25 : 10;
        boolean windows = Platform.isWindows();
        boolean enterprise = LicenseChecker.getLicense().isEnterprise();
        boolean professional = LicenseChecker.getLicense().isProfessional();
        boolean isMacOsMonterey = Platform.isMacOsMonterey();
        // Outside Monterey the shell's native toolbar is tried first. Shell.getToolBar() returns
        // null on platforms without one, and the branch below then builds a toolbar inside the
        // shell.
        if (!isMacOsMonterey) {
            this.toolBar = this.shell.getShell().getToolBar();
        }
        if (null == toolBar) {
            Composite holder = new AlternateBackgroundComposite(this.shell, SWT.NONE);
            // 4 is SWT.FILL, here and in the other align(4, 4) calls.
            GridData complHolderLayout = LayoutDataBuilder.fillDefaults().align(4, 4).span(1, 1).grab(true, false).create();
            holder.setLayoutData(complHolderLayout);
            if(isMacOsMonterey) {
                holder.setLayout(GridLayoutBuilder.fillDefaults().extendedMargins(10,1,8,8).create());
            } else {
                holder.setLayout(GridLayoutBuilder.fillDefaults().extendedMargins(0,0,4,4).create());
            }
            // this.toolBar is assigned only after this listener is added. This works because
            // painting happens later. While the toolbar is hidden, the border is drawn in the
            // holder's background colour and so disappears.
            holder.addPaintListener(event -> {
                if(Platform.isWindows() || isMacOsMonterey) {
                    Color color = Theme.getColor("smooth-border", Colors.rgb(203, 202, 203));
                    UiUtils.drawBorder(event.gc, holder, this.toolBar.isVisible() ? color : holder.getBackground(), false, true, false, false);
                }
            });
            this.toolBar = (ToolBar)WidgetFactory.TOOLBAR.create(holder);
            GridData toolBarLayout = LayoutDataBuilder.fillDefaults().align(4, 4).grab(true, true).create();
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
                            event.gc.drawImage(image, rect.x, rect.y, rect.width, rect.height, (bounds.x + bounds.width) - rect.width - UiUtils.scaleX(5), (toolBar.getBounds().height / 2) - rect.height + UiUtils.scaleY(Platform.isMacCatalinaOrEarlier() ? 2 : 1)  , 9, 6);
                        }
                    }
                }
            });
            GridData toolBarLayout = LayoutDataBuilder.fillDefaults().align(4, 4).span(1, 1).grab(true, false).create();
            toolBar.setLayoutData(toolBarLayout);
            // The arrows are positioned from the toolbar height, so the toolbar is repainted after
            // every shell resize.
            this.getShell().addListener(SWT.Resize, (event)->toolBar.redraw());
        }
        this.connectItem = new ToolItem(this.toolBar, SWT.DROP_DOWN);
        connectItem.setData("SWTBOT_ID_KEY_TOOLBAR_CONNECT_BUTTON", 1);
        connectItem.setText(BtnName.CONNECT.getName());
        connectItem.setToolTipText(BtnName.CONNECT.getToolTipText());
        connectItem.setImage(IconRegistry.getImage(IconKey.GlobalToolBarConnect));
        connectItem.addSelectionListener(new RecentConnectionsDropDownListener(this,this.toolBar));

        var appState = currentToolbarState.getActions();
        // appService is read when the predicate or action runs, not when it is registered. It must
        // be set before any quick-connect action is evaluated. Executing an action connects every
        // quick connection stored for that action.
        for(ActionId action: (List<ActionId>) ConnectionActions.QUICK_CONNECT_ACTIONS){
            appState.action(action).enabledWhen((Predicate<Void>) v -> appService.hasQuickConnections(action))
                    .onExecute(()->appService.getQuickConnections(action).forEach(li->{
                appService.connect(li, true, ConnectionSource.QUICK_CONNECT);
            }));
        }

        // Groups are separated by a fixed 25-pixel spacer on Monterey and by rightMargin elsewhere
        // (25 on Windows, 10 otherwise). On Windows, items within a group also get leftToolMargin
        // (5) between them.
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

        if (windows)
            UiUtils.addSpacer(this.toolBar, leftToolMargin, true);
        this.intelliShellItem = new ToolItem(this.toolBar, SWT.PUSH);
        this.intelliShellItem.setText(BtnName.INTELLISHELL.getName());
        this.intelliShellItem.setImage(IconRegistry.getImage(IconKey.GlobalToolBarIntelliShell));
        this.intelliShellItem.setToolTipText(BtnName.INTELLISHELL.getToolTipText());
        // IntelliShell, SQL, Aggregate, Map-Reduce, Schema, Users and Roles start disabled.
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


        // The else binds to the inner if. Without an enterprise or professional licence no spacer
        // is added before Compare at all.
        if (enterprise || professional)
            if (isMacOsMonterey)
                UiUtils.addSpacer(this.toolBar, 25, false);
            else
                UiUtils.addSpacer(this.toolBar, rightMargin, true);
        this.compareItem = new ToolItem(this.toolBar, SWT.PUSH);
        setToolItemText(this.compareItem, BtnName.COMPARE.getName());
        this.compareItem.setImage(IconRegistry.getImage(IconKey.GlobalToolBarDCS));
        this.compareItem.setToolTipText(BtnName.COMPARE.getToolTipText());
        this.compareItem.addSelectionListener(new CompareButtonListener(this));

        if (windows)
            UiUtils.addSpacer(this.toolBar, leftToolMargin, true);
        this.schemaItem = new ToolItem(this.toolBar, SWT.PUSH);
        setToolItemText(this.schemaItem, BtnName.SCHEMA.getName());
        this.schemaItem.setImage(IconRegistry.getImage(IconKey.GlobalToolBarSchema));
        this.schemaItem.setToolTipText(BtnName.SCHEMA.getToolTipText());
        this.schemaItem.setEnabled(false);
        this.schemaItem.addSelectionListener(new SchemaButtonListener(this));

        this.reschemaItem = new ToolItem(this.toolBar, SWT.NONE);
        setToolItemText(this.reschemaItem, BtnName.RESCHEMA.getName());
        this.reschemaItem.setImage(IconRegistry.getImage(IconKey.GlobalToolbarReschema));
        this.reschemaItem.setToolTipText(BtnName.RESCHEMA.getToolTipText());
        this.reschemaItem.addSelectionListener(new ReschemaButtonListener(this));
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
        this.dataMaskingItem.addSelectionListener(new DataMaskingButtonListener(this));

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
        this.usersItem.addSelectionListener(new UsersButtonListener(this));

        if (windows)
            UiUtils.addSpacer(this.toolBar, leftToolMargin, true);
        this.rolesItem = new ToolItem(this.toolBar, SWT.PUSH);
        setToolItemText(this.rolesItem, BtnName.ROLES.getName());
        this.rolesItem.setImage(IconRegistry.getImage(IconKey.GlobalToolBarRoles));
        this.rolesItem.setToolTipText(BtnName.ROLES.getToolTipText());
        this.rolesItem.setEnabled(false);
        this.rolesItem.addSelectionListener(new RolesButtonListener(this));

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

        // Defaults to false. When set, the toolbar starts hidden.
        if(AppSettings.getInstance().getPreferences().getBoolean("AppWindow.shell.",false)){
            setToolBarVisible(false);
        }

        commandHandler = new DefaultCommandHandler(this.shell, SWT.NONE);

        connectionsSash = new SplitPane(this.shell, SWT.NONE);
        layoutHost = new Composite(connectionsSash,SWT.NONE);
        // The stack shows either the expanded connections area or the narrow collapsed bar.
        // topControl is set to expandedArea further down.
        StackLayout localStackLayout = new StackLayout();
        layoutHost.setLayout(localStackLayout);
        layoutHost.setLayoutData(GridDataFactory.swtDefaults()
                .align(SWT.FILL, SWT.FILL).grab(true, true).create());
        layoutHost.addListener(SWT.Resize, (Listener) event -> handleResize());

        expandedArea = new Composite(layoutHost, SWT.NONE);
        // The top margin is 0 on macOS and 8 elsewhere.
        expandedArea.setLayout(GridLayoutBuilder.fillDefaults().margins(0,0).extendedMargins(0,0, Platform.isMac()?0:8, 3).spacing(0,0).create());
        // collapsed connections pane
        alternateArea = new Composite(layoutHost, SWT.BORDER);
        alternateArea.setLayout(GridLayoutBuilder.fillDefaults().margins(0,0).extendedMargins(0,0,0,0).spacing(0,0).create());
        alternateArea.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.CENTER,
            SWT.FILL).grab(false, false).create());

        Composite t = new Composite(alternateArea,SWT.NONE);
        t.setLayout(GridLayoutBuilder.fillDefaults().margins(0,0).spacing(0,0).extendedMargins(0,0,0,0).create());
        t.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.CENTER,
                SWT.FILL).grab(true, false).create());

        ToolBar pane2ToolBar = (ToolBar)WidgetFactory.TOOLBAR.create(t);
        pane2ToolBar.setBackground(t.getBackground());

        ToolItem collapseBtn2 = new ToolItem(pane2ToolBar, SWT.PUSH);
        collapseBtn2.setToolTipText("Expands the connections pane");
        collapseBtn2.setImage(IconRegistry.getImage(IconKey.ExpandRight));
        collapseBtn2.addSelectionListener(new ExpandConnectionsListener(this));

        Composite pane2Body = new Composite(alternateArea,SWT.NONE);
        pane2Body.setLayout(GridLayoutBuilder.fillDefaults().create());
        pane2Body.setLayoutData(LayoutDataBuilder.fillDefaults().align(4,4).grab(true,true).create());

        // The label is rotated by -90 degrees to run along the collapsed bar. Clicking it goes to
        // ConnectionsLabelMouseListener.
        VerticalLabel pane2Label = new VerticalLabel(pane2Body,"Connections",-90.0F);
        pane2Label.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true,true).align(4,4).create());
        pane2Label.addMouseListener(new ConnectionsLabelMouseListener(this));

        innerSplit = new SplitPane(expandedArea,SWT.VERTICAL);
        innerSplit.setLayoutData(LayoutDataBuilder.fillDefaults().align(4,4).grab(true,true).create());

        WindowState nav = navigator;
        navigator = WindowState.create(this.innerSplit,this);
        navigator.addSelectionListener(new MainSelectionListener(this));
        navigator.getControl().addListener(SWT.Resize, (Listener) event -> handleResize());

        createOperationsPane();
        createCollapsedBar(expandedArea,innerSplit);
        maximizeOperations();
        this.innerSplit.setWeights(new int[] {70, 30});
        expandedWeights = new int[] {2,5};

        navigator.getConnectionTree().refresh();

        // Each new or restored tab window gets its own holder with its own menus. Its shell is
        // registered and tracked so that shortcuts route to that window. The same creator is
        // passed to the session restorer.
        Consumer creator2 = (Consumer<TabWindow>) window -> {
            AppWindowHolder menuWrapper = new AppWindowHolder(this,window.getWindow());
            menuWrapper.create();
            menuHoldersByShell.put(window.getShell(),menuWrapper);
            window.getShell().addShellListener(shellTracker);
        };
        tabFolder = TabFolderManager.create(connectionsSash,creator2);
        currentToolbarState.setTabFolder(tabFolder);
        connectionsSash.setLayoutData(LayoutDataBuilder.fillDefaults().align(4,4).indent(0,0).span(1,1).grab(true,true).create());
        connectionsSash.setWeights(new int[] {25,75});

        shellListener = event -> connectionsSash.setWeights(computeSashWeights());

        String settingName = "AppWindow.lhs_rhs_sash.";
        // While collapsed, the saved value is expandedWeights rather than the narrow collapsed
        // weights, so the next start reopens the pane expanded. The disposal check guards against
        // late events after teardown.
        UiUtils.bindSashWeights(shell,settingName,connectionsSash, (Listener)(e)->{
            if(connectionsSash.isDisposed())return;

            if(collapsed){
                AppSettings.getInstance().getPreferences().putInts(settingName + UiUtils.getShellKey(shell),expandedWeights);
            } else {
                AppSettings.getInstance().getPreferences().putInts(settingName + UiUtils.getShellKey(shell),connectionsSash.getWeights());
            }
        });

        // The weights are taken as the expanded state only after the binding has been set up.
        expandedWeights = connectionsSash.getWeights();
        localStackLayout.topControl = expandedArea;
        connectionsSash.setWeights(expandedWeights);
        layoutHost.layout(true, true);

        // The sash is looked up after the current event and a further 10 ms, when the split pane
        // has had a layout pass. The shell can close in between, so disposal is checked at each
        // step. A disposed-widget SWTException ends the lookup quietly; any other code is
        // rethrown.
        this.shell.getDisplay().asyncExec(()->{
            if(shell.isDisposed())return;
            this.shell.getDisplay().timerExec(10,()->{
                if (shell.isDisposed()) return;
                Control[] controls = null;
                try {
                    controls = connectionsSash.getChildren();
                } catch(SWTException e){
                    if(e.code == SWT.ERROR_WIDGET_DISPOSED)return;
                    throw e;
                }
                for(var c: controls){
                    if(c instanceof Sash){
                        this.sash = (Sash)c;
                        // The sash's first Selection listener is kept in sashListener.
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
                                int min = 125;
                                Point p = Display.getCurrent().getCursorLocation();
                                Point rp = Display.getCurrent().getFocusControl().toControl(p);
                                // Both panes move by the cursor's x relative to the focus control,
                                // and neither may go below 125 pixels. Example: left x=0 w=30,
                                // sash 5, right x=35 w=965 gives total 1000. Dragging by 200 gives
                                // {230, 765}. Dragging by 50 clamps to left 125, right x 130 w
                                // 870. Dragging by 900 clamps to left 1000-125-5 = 870, right 125.
                                var totalWidth = rhsStartBounds.x + rhsStartBounds.width - startBounds.x;
                                int delta = rp.x;
                                startBounds.width += delta ;
                                rhsStartBounds.x += delta;
                                rhsStartBounds.width -= delta;
                                if(startBounds.width  < min) {
                                    startBounds.width = min;
                                    rhsStartBounds.x = startBounds.x + startBounds.width + sashWidth;
                                    rhsStartBounds.width = totalWidth - rhsStartBounds.x;
                                }
                                if(rhsStartBounds.width < min){
                                    startBounds.width = totalWidth - min - sashWidth;
                                    rhsStartBounds.x = startBounds.x + startBounds.width + sashWidth;
                                    rhsStartBounds.width = min;
                                }

                                // The new weights are the two pane widths in pixels.
                                expandedWeights = new int[]{startBounds.width, rhsStartBounds.width};

                                showMainLayout();
                            }
                        };
                        // Added alongside the sash's existing listeners, not in place of them.
                        c.addListener(SWT.MouseUp,defaultListener);

                    }
                }
            });
        });
        updateTitle();
        // The title depends on the licence, so it is refreshed on every licence change.
        LicenseChecker.getLicenseObservable().addObserver((obs,arg)->{
            updateTitle();
        });
        // SWT images hold native resources and must be disposed explicitly. Null entries in icons
        // are skipped.
        this.shell.addDisposeListener((event)->{
            for(Image img: (List<Image>) this.icons){
                if(img != null)
                    img.dispose();
            }
        });
        // Tabs are restored after setup finishes. The what's-new check is queued again from
        // inside, so it runs only after the restore.
        runLater(()-> {
            TabSessionRestorer.restore(tabFolder,creator2);
            runLater(this::showWhatsNewIfNeeded);
        });
    }

    /**
     * Never shows on first launch. Otherwise shows when the feature is enabled and the last
     * recorded version is missing or does not match the current one. For example, a null previous
     * version with the feature enabled shows it.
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

}
