package app.eldanex.gui;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.common.lic.LicenseInfo;
import t3.eldanex.gui.editor.EditorPanel;
import t3.eldanex.gui.list.ListView;
import t3.eldanex.gui.menu.view.MenuView;
import t3.eldanex.gui.remote.RemoteControl;
import t3.eldanex.gui.whatsnew.WhatsNewTab;
import t3.eldanex.mongodb.app.MongoApp;
import t3.utils.BackgroundThread;
import t3.utils.ItemType;
import t3.utils.KeyPart;
import t3.utils.LicenseChecker;
import t3.utils.Platform;
import t3.utils.ScriptControl;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeColors;
import t3.utils.settings.Settings;
import t3.utils.state.Stateful;
import t3.utils.tasks.TaskExecutor;
import t3.utils.tasks.TaskState;
import t3.utils.tasks.view.TaskView;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SplitPane;
import t3.utils.widgets.UiUtils;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.tabs.DockPanel;
import t3.utils.widgets.tabs.TabContainer;
import t3.utils.widgets.tabs.TabContent;
import t3.utils.widgets.tabs.TabFolder;
import t3.utils.widgets.tabs.TabHost;

public final class AppContext implements Stateful {

    private static AppContext instance = null;

    final Shell shell;
    MongoApp appService;
    TaskExecutor progressService;
    private boolean closing; 
    private boolean exiting = false;
	private boolean maximized;
	DockPanel panel;
	private WindowState windowState = null;
	private Composite collapsedBar;
    TaskView scriptView;
    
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
    protected Composite contentComposite;

	
    void showWhatsNew() {
		TabFolder tabFolder = instance.getController().getActiveTab();
		WhatsNewTab tab = null;
		TabContainer tabItem = WhatsNewTab.getCurrent();
		if (tabItem == null) {
			try {
				tab = WhatsNewTab.create(tabFolder);
				TabHost folderHost = tabFolder.getHost();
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
		tabItem.setControl(tab);
		tabFolder.setSelection(tabItem);
		tab.setFocus();
	}

	protected void setPanelVisible(boolean visible) {
		panel.setVisible(visible, false);
		
	}

	private static void setToolItemText(ToolItem button, String text) {
		if (Platform.isWindows()) {
			button.setText(new String(new char[]{}) + text + new String(new char[]{}));
		} else {
			button.setText(text);
		}
	}
	
    private void updateTitle() {
        LicenseInfo licenseInfo = LicenseChecker.getLicense();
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
		progressService = new TaskExecutor(task -> appService.onTaskAdded(task.getTask()));
        progressService.addListener(new OperationsLabelUpdater(this));
        scriptView = new TaskView(container, progressService);			
        progressService.addListener(scriptView);	        
        scriptView.getDisplay().asyncExec(() -> UiUtils.applyTheme(scriptView, ThemeColors.current()));
		return scriptView;
	}
	
    public void createOperationsPane() {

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
        
        final ToolBar bottomToolBar = (ToolBar) WidgetFactory.TOOLBAR.create(titlePanel);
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
		minimize.setData("@@_3T_COMPONENT_ID_@@", "BACKGROUND_OPERATIONS_HIDE_BUTTON");
        minimize.setToolTipText("Minimizes the operations pane");
        minimize.setImage(IconRegistry.getImage(IconKey.ExpandDown));
        minimize.addSelectionListener(new MainConnectListener(this));
        
        if (scriptView == null) {
        	createScriptView(bottomComposite);
        } else {
			scriptView.setParent(bottomComposite);
        }
				
        scriptView.getDisplay().asyncExec(() -> {
			UiUtils.applyTheme(titlePanel, ThemeColors.current());
			UiUtils.applyTheme(titleLabel, ThemeColors.current());
			UiUtils.applyTheme(bottomToolBar, ThemeColors.current());
			UiUtils.applyTheme(scriptView, ThemeColors.current());
			UiUtils.applyTheme(contentComposite, ThemeColors.current());
			UiUtils.applyTheme(bottomComposite, ThemeColors.current());
        });
        
		scriptView.setLayoutData(
				LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		
        innerSplit.layout(true, true);
    }

	final void showMainLayout() {
		((StackLayout) layoutHost.getLayout()).topControl = expandedArea;
        layoutHost.layout(true, true);
        connectionsSash.setWeights(expandedWeights);
        collapsed = false;
        shell.removeListener(SWT.Resize, shellListener);
        if (null != sash) {
			sash.addListener(SWT.Selection, sashListener);
        }
        fireStateChanged();
    }

    final void showAlternateLayout() {
		((StackLayout) layoutHost.getLayout()).topControl = alternateArea;
        layoutHost.layout(true, true);
        expandedWeights = connectionsSash.getWeights();
        connectionsSash.setWeights(computeSashWeights());
        collapsed = true;
        shell.addListener(SWT.Resize, shellListener);
        if (null != sash) {
			sash.removeListener(SWT.Selection, sashListener);
        }
        fireStateChanged();
    }

    public void toggleLayout() {
        if (collapsed) {
            showMainLayout();
        } else {
            showAlternateLayout();
        }
    }

    private int[] computeSashWeights() {
        int shellWidth = shell.getClientArea().width;
        int[] weights = connectionsSash.getWeights();
        weights[0] = 1000000 * UiUtils.scale(25) / shellWidth;
        weights[1] = 1000000 - weights[0];
        return weights;
    }

    public void maximizeOperations() {
    	
    	if (closing || exiting) {
    		return;
    	}
    	
    	if (UiUtils.isDisposed(innerSplit)) {
    	    return;
    	}
    	
		innerSplit.setMaximizedControl(windowState.getControl());    	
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
		maximized = false;
		fireStateChanged();
	}

	public void removeFooterPane() {

    	if (UiUtils.isDisposed(contentComposite)) {
    	    return;
    	}
    	
		contentComposite.dispose();
		contentComposite = null;
		collapseOperationsBar();
		innerSplit.layout(true, true);
	}

	public void restoreOperationsSize() {
		if (closing || exiting) {
			return;
		}
		if (UiUtils.isDisposed(innerSplit)) {
    	    return;
    	}
		innerSplit.setMaximizedControl(null);
		collapseOperationsBar();
		maximized = false;
		fireStateChanged();
	}

	private void collapseOperationsBar() {
		((GridLayout) expandedArea.getLayout()).verticalSpacing = 0;
		((GridData) collapsedBar.getLayoutData()).heightHint = 0;
		collapsedBar.setVisible(false);
		expandedArea.layout(true, true);
	}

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

		final ToolBar bottomToolBar = (ToolBar) WidgetFactory.TOOLBAR.create(bottomPanel);
		bottomToolBar.setBackground(collapsedBar.getBackground());
				
		final ToolItem popOutBtn = new ToolItem(bottomToolBar, SWT.PUSH);
		popOutBtn.setToolTipText("Pop out into full tab");
		popOutBtn.setImage(IconRegistry.getImage(IconKey.PopOut));
		popOutBtn.addSelectionListener(new MainSelectionHandler(this));
		
		final ToolItem maximizeBtn = new ToolItem(bottomToolBar, SWT.PUSH);
		maximizeBtn.setData("@@_3T_COMPONENT_ID_@@", "BACKGROUND_OPERATIONS_SHOW_BUTTON");
		maximizeBtn.setToolTipText("Show all operations");
		maximizeBtn.setImage(IconRegistry.getImage(IconKey.CollapseUp));
		maximizeBtn.addSelectionListener(new ShowOperationsListener(this));
				
		collapsedBar.getDisplay().asyncExec(() -> {
			UiUtils.applyTheme(bottomPanel, ThemeColors.current());
			UiUtils.applyTheme(messageLabel, ThemeColors.current());
			UiUtils.applyTheme(bottomToolBar, ThemeColors.current());
		});
		collapsedBar.setVisible(false);
	}

	// Updates the shell's actions for the kind of view active in the given tab host
	public void closeControl(TabHost tabFolderHost) {
		if (tabFolderHost != null) {
    		if (tabFolderHost.isDisposed()) {
        	    return;
        	}


			Shell shell = tabFolderHost.getShell();
    		if (UiUtils.isDisposed(shell)) {
        	    return;
        	}

			MenuView menuView = getActiveMenuView(tabFolderHost);
    		ListView listView = getActiveListView(tabFolderHost);
			EditorPanel editorPanel = getActiveEditorPanel(tabFolderHost);
			if (getActiveCollectionView(tabFolderHost) != null) {
				updateCollectionActions(shell);
			} else if (getActiveDocumentView(tabFolderHost) != null) {
				updateDocumentActions(shell);
			} else if (getActiveQueryView(tabFolderHost) != null) {
				updateQueryActions(shell);
			} else if (getActiveAggregationView(tabFolderHost) != null) {
				updateAggregationActions(shell);
			} else if (getActiveMapReduceView(tabFolderHost) != null) {
				updateMapReduceActions(shell);
			} else if (menuView != null) {
				menuView.refreshActions();
			} else if (getActiveCompareView(tabFolderHost) != null) {
				updateCompareActions(shell);
			} else if (getActiveImportView(tabFolderHost) != null
					|| getActiveImportWizard(tabFolderHost) != null
					|| getActiveExportWizard(tabFolderHost) != null
					|| getActiveMigrationView(tabFolderHost) != null
					|| getActiveSchedulerView(tabFolderHost) != null
					|| getActiveExportView(tabFolderHost) != null) {
				updateImportExportActions(shell);
			} else if (getActiveSchemaView(tabFolderHost) != null) {
				updateSchemaActions(shell);
			} else if (getActiveEditorPanel(tabFolderHost) != null) {
				editorPanel.refreshActions();
			} else if (getActiveUsersView(tabFolderHost) != null) {
				updateUsersActions(shell);
			} else if (getActiveServerStatusView(tabFolderHost) != null) {
				updateServerStatusActions(shell);
			} else if (getActiveRolesView(tabFolderHost) != null) {
				updateRolesActions(shell);
			} else if (getActiveRoleEditor(tabFolderHost) != null) {
				updateRolesActions(shell);
			} else if (getActiveIndexView(tabFolderHost) != null) {
				updateIndexActions(shell);
			} else if (getActiveProfilerView(tabFolderHost) != null) {
				updateProfilerActions(shell);
			} else if (getActiveExplainView(tabFolderHost) != null) {
				updateExplainActions(shell);
			} else if (listView != null) {
				listView.refreshActions();
			} else if (getActiveGridFsView(tabFolderHost) != null) {
				updateGridFsActions(shell);
			} else if (getActiveQueryBuilderView(tabFolderHost) != null) {
				updateQueryBuilderActions(shell);
			} else if (getActiveSqlView(tabFolderHost) != null) {
				updateSqlActions(shell);
			} else if (getActiveChartView(tabFolderHost) != null) {
				updateChartActions(shell);
			} else if (getActiveLogView(tabFolderHost) != null) {
				updateLogActions(shell);
			} else if (getActiveWelcomeView(tabFolderHost) != null) {
				updateWelcomeActions(shell);
			} else if (getActiveReschemaView(tabFolderHost) != null || getActiveMaskingView(tabFolderHost) != null) {
				updateReschemaActions(shell);
			} else {
				AppWindowHolder context = stateFor(shell);
				updateToolbarState(context, new OptionsBuilder().build());
				if (isActiveShell(shell)) {
					refreshToolbar();
				}
				setEditorItemsEnabled(shell, false);
			}
		}
	}
    
    public boolean requestClose() {

        boolean result = true;
        
        int runningCount = (int) progressService.getTasks().stream().filter(task -> 
        	task.getState() == TaskState.RUNNING && task.isAbortable() && task.isForeground()).count();
        
        if (runningCount > 0) {
            restoreOperationsSize();
            result = confirmExitAnyway(runningCount);
        }

        return result;
    }
    
    private boolean confirmExitAnyway(int runningCount) {                
    	
    	String msg0;
        if (runningCount == 1) {
            msg0 = "There is still 1 operation running in the background.";
        } else {
            msg0 = String.format("There are still %d operations running in the background.", runningCount);
        }

        String msg = msg0 + "\n\nClosing Studio 3T will abort the operations. Do you want to exit anyway?";
        return MessageDialogs.confirm(shell, "Running operations", msg, "Exit");
    }

    public void beginShutdown() {
        closing = true;
        appService.shutdown();
    }
    
    public void closeWindow(Runnable afterClose) {
        shell.addShellListener(new CloseListener(this, afterClose));
        shell.close();
	}
    
    public void openExportFromC(final TabFolder tabFolder) {
		ScriptControl scriptControl;
		
		TabHost host = tabFolder.getHost();
		if (host == null) {
            return;
		}

		TabContainer c = host.getContainer();
		
		if(c != null) {
			TabContent ct = c.getContent();
			if (ct instanceof ScriptControl) {
				scriptControl = (ScriptControl) ct;
		        openScript(scriptControl);
		    }
		}
	}
    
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

			if (currentControl != null && currentControl != scriptControl) {
				final ScriptControl tmp0 = currentControl;
				shell.getDisplay().syncExec(() -> {
					markScriptSaved(tmp0);
				});
			}
				
			if (!errors.isEmpty()) {
				final ItemType type = scriptControl.getItemType();
				shell.getDisplay().asyncExec(() -> {
                	MessageDialogs.showError(getShell(), type.getName() + " Errors", formatErrors(errors));
                });
			}					
		}, "3T::openScript").start();
	}

	private ScriptControl createScriptControl(ScriptControl scriptControl) {

		Object lock1 = new Object();

		// block current thread while creating new scripting control
		synchronized (lock1) {

			final AtomicReference ref = new AtomicReference<>();

			// UI creation stuff should run on UI thread
			shell.getDisplay().asyncExec(() -> {
				createScriptControlAsync(scriptControl, cv4 -> {
					ref.set(cv4);
					synchronized (lock1) {
						lock1.notify();
					}
				}, (Consumer<Exception>) e2 -> {
					MessageDialogs.showException(getShell(), "Error Opening View", e2);
					synchronized (lock1) {
						lock1.notify();
					}
				});
			});

			try {
				lock1.wait(30 * 1000); // Waiting no longer than 30 seconds
			} catch (InterruptedException e1) {
				Thread.currentThread().interrupt();
			}

			return (ScriptControl) ref.get();
		}
	}
	
	private void createScriptControlAsync(ScriptControl scriptControl, Consumer consumer, Consumer consumer1) {
		if(scriptControl instanceof EditorPanel) {
			EditorPanel ep2 = (EditorPanel) scriptControl;
			if (ep2.getEditorState().isTabbed()) {
				openEditorTab(ep2.getTabFolder().getHost(), (Consumer<TabContainer>) item -> {
					consumer.accept((EditorPanel) item.getContent());
				}, consumer1);
			} else {
				consumer.accept(scriptControl);
			}
		}		
					
		else if(scriptControl instanceof MenuView) {
			consumer.accept(openNewMenuView((MenuView) scriptControl));
		}
			
		else if(scriptControl instanceof ListView) {
			consumer.accept(openNewListView((ListView) scriptControl));
		}	
			            	
		else if(scriptControl instanceof RemoteControl) {
			consumer.accept(openNewRemoteControl((RemoteControl) scriptControl));			
		}
			
		else {
            consumer1.accept(new Exception("Unknown type of scriptable control: " + scriptControl));
		}
	}

	private static void markScriptSaved(ScriptControl control) {
		
		if (control instanceof Control) {
			TabContent content = (TabContent) control;
			Composite cn = content.getParent();
			if (cn instanceof TabFolder) {
				for (TabContainer item : ((TabFolder) cn).getItems()) {
					if(item.getContent() == content) {
						item.setSelected(true);
					}
				}
			}
		}
	}
	
	private String[] toKeyStrings(KeyPart[] keys) {
        String[] keyStrings = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            keyStrings[i] = String.join(";", keys[i].getExtensions());
        }
        return keyStrings;
    }

    private String[] toDisplayStrings(KeyPart[] keys) {
        String[] keyStrings = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            KeyPart key = keys[i];
            String mask = String.join(", ", key.getExtensions());
            keyStrings[i] = key.getName() + " (" + mask + ")";
        }
        return keyStrings;
    }
    
	private String formatErrors(Map<File, Exception> errors) {
		return errors.entrySet().stream().sorted(Comparator.comparing(entry -> entry.getKey()))
				.map(entry -> entry.getKey().getName() + ": " + entry.getValue().getMessage())
				.collect(Collectors.joining("\n"));
	}
	
	private List chooseOpenFiles(ScriptControl scriptControl) {
		ItemType type = scriptControl.getItemType();
		KeyPart[] keys = type.getFileTypes();
		List<File> paths = UiUtils.showOpenDialog(getShell(), "Open " + type.getName(), toKeyStrings(keys),
				toDisplayStrings(keys), Optional.empty());
		paths.stream().map(File::getPath).forEach(scriptControl::addRecentFile);
		return paths;
	}

	private File chooseSaveFile(ScriptControl scriptControl) {
		ItemType type = scriptControl.getItemType();
		KeyPart[] keys = type.getFileTypes();
		String name = UiUtils.showSaveDialog(getShell(), "Save " + type.getName(), true, toKeyStrings(keys),
				Optional.of(toDisplayStrings(keys)), Optional.of("untitled"),
				Optional.ofNullable(scriptControl.getFilePath()));
		return name == null ? null : new File(name);
	}	

	public void openServerStatusChartsFor(final TabHost tabFolderHost) {
		ScriptControl scriptControl;
		if(tabFolderHost == null) {
			return;
		}

		TabContainer c = tabFolderHost.getContainer();
		if(c != null) {
			TabContent ct = c.getContent();
			if(ct instanceof ScriptControl) {
				scriptControl = (ScriptControl) ct;
				saveScriptAsync(scriptControl);
			}
		}
	}
}
