/*
 * Lets the user pick a server-wide, database-wide or single-collection scope from breadcrumb
 * combos, type a value, and run a background value search whose hits stream into a table. Database
 * selection fills the collection combo, and collection selection rebuilds collectionsToSearch, a
 * list of MongoCollection handles. startSearch copies that list and hands it to ValueSearch along
 * with a FindQueryBuilder built from the filter, projection, sort, skip and limit. Those query
 * parts live in the SearchPanel while advanced options are shown and in plain fields while hidden,
 * and setAdvancedOptionsVisible moves values between the two. saveState and the state-restoring
 * constructor round-trip the search text, query parts and check boxes.
 */
package t3.eldanex.gui.search;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.bson.Document;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.CloseGuard;
import t3.utils.QueryPart;
import t3.utils.QueryValidator;
import t3.utils.TextUtils2;
import t3.utils.SearchResult;
import t3.utils.ValueSearch;
import t3.utils.connman.Connection;
import t3.utils.gui.Colors;
import t3.utils.gui.ElapsedTimeLabel;
import t3.utils.gui.EmptyStatePanel;
import t3.utils.gui.Layouts;
import org.eclipse.swt.widgets.MenuItem;
import t3.utils.gui.SelectionListener;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.exceptions.ParseException;
import t3.utils.json.JsonFormatter;
import t3.utils.query.builder.FindQueryBuilder;
import t3.utils.settings.AppSettings;
import t3.utils.settings.SettingsListener;
import t3.utils.state.StateHolder;
import t3.utils.state.StateReader;
import t3.utils.conversion.DocumentConverter;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.UiUtils;
import t3.utils.swt.WidgetFactory;
import t3.utils.ui.tabs.TabItemBase;
import t3.utils.timing.ElapsedTimer;

/**
 * Implements CloseGuard through canClose and confirmClose, which ask for confirmation only while a
 * search is still running.
 */
public class ValueSearchTab extends TabItemBase implements CloseGuard, SelectionListener {

	/**
	 * The viewer's input is this same list object, so refreshing the viewer shows whatever
	 * appendResults has added under the list's lock; startSearch clears it before each run.
	 */
	private final List searchResults = Collections.synchronizedList(new ArrayList<>());
	TableViewer resultsViewer;
	/**
	 * One ValueSearch serves every run of this tab; its isSearching flag makes startSearch either
	 * cancel or start, and a dispose listener cancels it when the tab goes away.
	 */
	private final ValueSearch searchTask;
	
	//INDICATORS
	Text searchText;
	private Label statusLabel;
	private ToolBar cancelBar;
	private Composite progressHost;
	private ProgressBar progressBar;
	private ElapsedTimeLabel progressIndicator;
	/**
	 * Replaced on every search start, and cancelled by the completion callback, by the
	 * ParseException handler and by a dispose listener.
	 */
	private TimerTask progressTimer;
	private Composite searchInputRow;
	/**
	 * Hits in the current run: reset to zero in startSearch and increased by each batch size in
	 * appendResults.
	 */
	private int matchCount;
	Button matchCaseButton;
	Button regexButton;
	String databaseName;
	private String collectionName;
	private Button searchButton;
	
	//STACK
	private StackLayout stackLayout;
	private Composite stackContainer;
	
	//REGEX
	private final String REGEX_DOC_URL = "https://docs.oracle.com/javase/8/docs/api/java/util/regex/Pattern.html";
	
	//QUERY
	private String queryFilter = "{}";
	/**
	 * Together with queryFilter, these hold the query parts while the advanced panel is hidden;
	 * the get methods read them only when advancedOptions is null, and hiding the panel copies its
	 * values back here first.
	 */
	private String projectionFilter = "{}";
	private String sortFilter = "{}";
	private int skipCount = 0;
	private int limitCount = 0;
	private Composite optionsPanel;
	/**
	 * Read from app settings; the constructor passes it to setAdvancedOptionsVisible, so the panel
	 * exists from the start when the setting is on.
	 */
	boolean advancedOptionsVisible = AppSettings.getInstance().showAdvancedSearchOptions();
	private ToolItem toggleItem;

	//CONNECTION & DATABASE SELECTION
	Combo databaseCombo;
	private Combo collectionCombo;
	/**
	 * Captured by saveAndDisableCombos when a search starts and reapplied by restoreComboStates
	 * when it ends, so a combo that was already disabled, such as the collection combo under "<all
	 * databases>", stays disabled.
	 */
	private boolean databaseComboWasEnabled;
	private boolean collectionComboWasEnabled;
	
	/**
	 * Rebuilt by collectSearchCollections, and it can keep growing after that method returns when
	 * collection names arrive asynchronously; startSearch therefore passes a copy.
	 */
	private final List collectionsToSearch = new ArrayList<MongoCollection<Document>>();
	/**
	 * True until setCollectionItems first runs; on that call the saved collectionName is
	 * reselected if present.
	 */
	private boolean firstLoad = true;
	/**
	 * Increased on every collectSearchCollections call; asynchronous callbacks compare it with the
	 * value they captured, so names loaded for an older selection are not added to the rebuilt
	 * list.
	 */
	private int collectGeneration;
	/**
	 * With pendingCollection, carries a collection name to reselect once collection names arrive
	 * asynchronously; set when restoring state or on a first load with no cached names, and
	 * cleared by the load callback.
	 */
	private boolean pendingCollectionSelect = false;
	private String pendingCollection = "";
	
	/**
	 * selectedDatabase and selectedCollection return these very fields for placeholder rows, and
	 * callers compare the results with ==, so the checks rely on reference identity with these
	 * constants.
	 */
	private final String ALL_DATABASES_ITEM = "<all databases>";
	private final String NO_DATABASES_ITEM = "No databases to select";
	private final String ALL_COLLECTIONS_ITEM = "<all collections>";
	private final String NO_COLLECTIONS_ITEM = "No collections to select";
	
	private Label connectionLabel;
	private SearchPanel advancedOptions;
	private Composite advancedOptionsComposite;
	final JsonFormatter formatter = new JsonFormatter();

	private static final String SEARCH_TAB_ID = "SearchTab";
	
	/**
	 * Runs initialize, inherited from the base class, right after construction.
	 */
	public static ValueSearchTab createTab(Connection connection, String databaseName, String collectionName, Composite parent) {

		ValueSearchTab tab = new ValueSearchTab(connection, databaseName, collectionName, parent);
		tab.initialize();
		
		return tab;
	}
	
	/**
	 * Construction order matters: createSearchControls creates toggleItem, which
	 * setAdvancedOptionsVisible needs, and the results stack must exist before onDatabaseSelected
	 * can reach refreshResults.
	 */
	public ValueSearchTab(Connection connection, String databaseName, String collectionName, Composite parent) {
		
		super(parent, SWT.NONE, connection);
		
		setLayout(GridLayoutBuilder.swtDefaults().spacing(0, 0).build());
		setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, true).build());
		
		this.databaseName = databaseName;
		this.collectionName = collectionName;
		this.searchTask = new ValueSearch();

		// Runs before the search controls exist; selectDatabase may call setSearchButtonEnabled
		// here, which is why that method returns early while searchButton is null.
		buildConnectionHeader(connection, databaseName, collectionName);
		UiUtils.initComposite(this);
		buildOptionsArea(this, true);
		setAdvancedOptionsVisible(advancedOptionsVisible);		
		createResultsTable();
		createStatusBar(this);
		
		// With a connection this fills the collection combo and, through onCollectionSelected, the
		// search targets; with a null connection it does nothing until the restoreConnection
		// callback runs it again.
		onDatabaseSelected();		
		addDisposeListener(e -> searchTask.cancel());
		
		// Keeps the tab title in step with the showDbInCollectionTabs setting; the listener is
		// removed on dispose so AppSettings stops calling into a disposed tab.
		SettingsListener settingsChangedListener = (changed) -> {
			if(changed.contains("showDbInCollectionTabs")) {
				updateTabTitle();
			}
		};	
			
		AppSettings appSettings = AppSettings.getInstance();
		appSettings.addListener(settingsChangedListener);
		
		addDisposeListener(e -> appSettings.removeListener(settingsChangedListener));	
	}
	
	/**
	 * Passes a null connection, so the header starts with an empty label and placeholder combos.
	 * The state must hold every key read here with these types: a missing skip, limit, matchCase
	 * or regex value throws NullPointerException when unboxed.
	 */
	public ValueSearchTab(SearchTab state, StateReader tabContext) {

		this(null, (String)state.get("database"), (String)state.get("collection"), (Composite)tabContext.get("parent"));

		searchText.setText((String)state.get("search"));
		queryFilter = (String)state.get("query");
		projectionFilter = (String)state.get("projection");
		sortFilter = (String)state.get("sort");
		skipCount = (Integer)state.get("skip");
		limitCount = (Integer)state.get("limit");

		
		// The panel was seeded with the defaults during construction, so restored parts must be
		// pushed into it; when it is hidden the fields alone are read.
		if(advancedOptionsVisible)
			advancedOptions.setQuery(queryFilter, projectionFilter, sortFilter, skipCount, limitCount);
		
		matchCaseButton.setSelection((Boolean)state.get("matchCase"));	
		regexButton.setSelection((Boolean)state.get("regex"));
		
		// Once the connection is back, marks the saved collection as pending so setCollectionItems
		// can reselect it when names load, then rebuilds the database list, reselects the saved
		// database and refills collections.
		restoreConnection(state, (connection) -> {	
			
			pendingCollectionSelect = true;		
			pendingCollection = (String)state.get("collection");

			reloadDatabases();
			
			selectDatabase((String)state.get("database"));
			onDatabaseSelected();
			
			connectionLabel.setText(TextUtils2.truncate(connection.getDisplayName(), 44));
			connectionLabel.getParent().layout();
		});
	}

	/**
	 * Four-column grid: the toggle composite takes the first column, the input row spans the other
	 * three, and the advanced panel, when shown, spans all four in a new row.
	 */
	private void buildOptionsArea(Composite parent, boolean advanced) {

		optionsPanel = new Composite(parent, SWT.NONE);	
		optionsPanel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, false).build());
		optionsPanel.setLayout(GridLayoutBuilder.fillDefaults().numColumns(4).equalWidth(false).margins(5, 0).spacing(4, 5).extendedMargins(2, 2, 3, 5).build());
		
		createSearchControls();
		
		layout();
	}

	/**
	 * Four cells in order: a hidden cancel toolbar, the progress host, the status label that grabs
	 * spare width, and the elapsed-time label.
	 */
	private void createStatusBar(Composite parent) {
		
		Composite statusBar = UiUtils.createGridComposite(parent, 4);
		
		cancelBar = new ToolBar(statusBar, SWT.FLAT);
		cancelBar.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, false).build());
		
		ToolItem stickItem = new ToolItem(cancelBar, SWT.PUSH);
		stickItem.setImage(IconRegistry.getImage(IconKey.Cancel));
		
		cancelBar.setVisible(false);
		stickItem.addSelectionListener(new ReloadListener(this));

		// Stays empty until showProgress adds a ProgressBar; hideProgress disposes the bar again,
		// so it takes up space only during a search.
		progressHost = new Composite(statusBar, SWT.NONE);
		progressHost.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(false, false).build());
		progressHost.setLayout(GridLayoutBuilder.fillDefaults().numColumns(1).equalWidth(false).spacing(0, 0).margins(0, 0).extendedMargins(0, 0, 0, 0).build());
		
		statusLabel = new Label(statusBar, SWT.NONE);
		statusLabel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).build());
		statusLabel.setText("");
		
		progressIndicator = new ElapsedTimeLabel(statusBar, SWT.NONE).setup();
	}

	/**
	 * Showing creates the panel once, seeded from the fields; calling with true again only updates
	 * the icon. Hiding copies the panel's values back into the fields, disposes the panel and its
	 * composite, then refreshes. Calling with false when no panel exists only updates the icon and
	 * layout.
	 */
	final void setAdvancedOptionsVisible(boolean visible) {
		
		this.advancedOptionsVisible = visible;

		if(this.advancedOptionsVisible)
			toggleItem.setImage(IconRegistry.getImage(IconKey.CollapseUp));
		else
			toggleItem.setImage(IconRegistry.getImage(IconKey.ExpandDown));
			
		if(visible && advancedOptions == null) {
			
			advancedOptionsComposite = new Composite(optionsPanel, SWT.BORDER);
			advancedOptionsComposite.setLayout(GridLayoutBuilder.swtDefaults().margins(10, 5).build());
			advancedOptionsComposite.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).span(4, 1).build());
			advancedOptionsComposite.setBackground(Theme.panelBackground());
	
			Label advLabel = new Label(advancedOptionsComposite, SWT.NONE);
			advLabel.setText("Advanced options");

			FontData[] appFont = advancedOptionsComposite.getFont().getFontData();
			// Builds a bold variant from the name and height of the composite's first FontData
			// entry.
			advLabel.setFont(new Font(Display.getDefault(), appFont[0].getName(), appFont[0].getHeight(), SWT.BOLD));
			
			// The second lambda supplies a collection name to the panel; for the "<all
			// collections>" or empty-placeholder rows it yields the fixed string "placeholder"
			// instead of a real name.
			this.advancedOptions = new SearchPanel(advancedOptionsComposite, 
					this::refreshResults,
					() -> {	
					    	       if(selectedCollection() == ALL_COLLECTIONS_ITEM || selectedCollection() == NO_COLLECTIONS_ITEM)
					    	       {
					    	           return "placeholder";
					    	       }
					    	           else
					    	       {   	
					    	           return selectedCollection();
					    	       }
					    	   });

			this.advancedOptions.setQuery(queryFilter, projectionFilter, sortFilter, skipCount, limitCount);
		
		}
		else if(advancedOptions != null) {
			
			// Copy before disposing so the values survive and getQuery and the other getters keep
			// returning what the user entered.
			queryFilter = advancedOptions.getFilter();
			projectionFilter = advancedOptions.getProjection();
			sortFilter = advancedOptions.getSort();
			skipCount = advancedOptions.getSkip();
			limitCount = advancedOptions.getLimit();
			advancedOptions.dispose();
			advancedOptions = null;
			advancedOptionsComposite.dispose();
			
			refreshResults();
		}
		
		layout(true, true);
	}	

	/**
	 * Builds the breadcrumb: server icon and connection name cut to 44 characters, then two
	 * equal-width halves holding the database and collection combos. The collection combo starts
	 * disabled, and the database combo is filled only when a connection is present.
	 */
	protected void buildConnectionHeader(Connection connection, String database, String collection) {

		Composite crumbs = new Composite(this, SWT.NONE);
		crumbs.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
		crumbs.setLayout(GridLayoutBuilder.fillDefaults().numColumns(3).equalWidth(false).spacing(2, 0).margins(5, 0).extendedMargins(5, 5, 5, 5).build());

		Label crumb = new Label(crumbs, SWT.NONE);
		crumb.setImage(IconRegistry.getImage(IconKey.Server));

		connectionLabel = new Label(crumbs, SWT.NONE);
		connectionLabel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(false, false).build());
		connectionLabel.setText(connection != null ? TextUtils2.truncate(connection.getDisplayName(), 44) : "");
			
		UiUtils.decorateLabel(connectionLabel);

		Composite second = new Composite(crumbs, SWT.NONE);
		second.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
		second.setLayout(GridLayoutBuilder.swtDefaults().numColumns(2).spacing(0, 0).equalWidth(true).build());

		Composite databaseComp = new Composite(second, SWT.NONE);
		databaseComp.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
		databaseComp.setLayout(GridLayoutBuilder.swtDefaults().numColumns(3).extendedMargins(3, 0, 0, 0).build());

		Label separator = new Label(databaseComp, SWT.NONE);
		separator.setImage(IconRegistry.getImage(IconKey.BreadcrumbSeparator));
		separator.setLayoutData(LayoutDataBuilder.swtDefaults().build());

		Label dbLabel = new Label(databaseComp, SWT.NONE);
		dbLabel.setImage(IconRegistry.getImage(IconKey.Database));

		databaseCombo = new Combo(databaseComp, SWT.DROP_DOWN | SWT.READ_ONLY);
		databaseCombo.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).build());
		
		if(connection != null)
			reloadDatabases();

		databaseCombo.addSelectionListener(new QueryChangedListener(this));

		Composite third = new Composite(second, SWT.NONE);
		third.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
		third.setLayout(GridLayoutBuilder.swtDefaults().numColumns(3).extendedMargins(3, 0, 0, 0).build());

		separator = new Label(third, SWT.NONE);
		separator.setImage(IconRegistry.getImage(IconKey.BreadcrumbSeparator));
		separator.setLayoutData(LayoutDataBuilder.swtDefaults().build());

		Label colLabel = new Label(third, SWT.NONE);
		colLabel.setImage(IconRegistry.getImage(IconKey.Collection));
		
		collectionCombo = new Combo(third, SWT.DROP_DOWN | SWT.READ_ONLY);
		collectionCombo.addSelectionListener(new ClearResultsListener(this));
		collectionCombo.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).build());
		collectionCombo.setEnabled(false);
		
		// Applies the names given at creation; with an empty database combo this turns both combos
		// into disabled placeholders instead.
		selectDatabase(database);
		selectCollection(collection);	
	}
	
	/**
	 * Index 0 is always the "<all collections>" or placeholder row and -1 means absent, so only
	 * idx > 0 selects. Example: items ["<all collections>", "users"] and "users" give idx 1, which
	 * is selected, and then targets are rebuilt.
	 */
	private void selectCollection(String collection) {
		
		if(collection != null) {
			
			int idx = collectionCombo.indexOf(collection);
			
			if(idx > 0) {
				
				collectionCombo.select(idx);
				onCollectionSelected();
			}
		}
	}
	
	/**
	 * An empty database combo means there was no connection or reloadDatabases found no names, so
	 * both combos get disabled placeholders. Otherwise a name is selected only if listed; an
	 * unknown name leaves the current selection, which after reloadDatabases is index 0.
	 */
	private void selectDatabase(String database) {
		
		if(databaseCombo.getItemCount() == 0) {
			
			databaseCombo.add(NO_DATABASES_ITEM);
			databaseCombo.setEnabled(false);
			databaseCombo.select(0);
			
			collectionCombo.add(NO_COLLECTIONS_ITEM);
			collectionCombo.setEnabled(false);
			collectionCombo.select(0);	
			
			setSearchButtonEnabled(false);
		}
		else if(database != null && databaseCombo.indexOf(database) >= 0)
			databaseCombo.select(databaseCombo.indexOf(database));
	}
	
	/**
	 * On success the combo holds "<all databases>" at index 0 followed by every name, with index 0
	 * selected. With no connection or no names it stays empty, which selectDatabase then turns
	 * into the placeholder.
	 */
	private void reloadDatabases() {

		databaseCombo.removeAll();

		if(getConnection() != null) {
			
			List databases = getConnection().getDatabaseNames();
			
			if(!databases.isEmpty()) {
				
				databaseCombo.add(ALL_DATABASES_ITEM);
				
				for(String database : (List<String>)databases)		
					databaseCombo.add(database);
				
				databaseCombo.select(0);
				databaseCombo.setEnabled(true);
			}
		}
	}
	
	/**
	 * The combo text may be "<all collections>", which then appears in the tab title and is what
	 * collectSearchCollections sees through selectedCollection.
	 */
	final void onCollectionSelected() {

		collectionName = collectionCombo.getText();
		
		updateTabTitle();
		collectSearchCollections();		
		refreshResults();
	}
	
	private void createSearchControls() {
		
		Composite toggle = new Composite(optionsPanel, SWT.NONE);		
		toggle.setLayout(Layouts.gridLayout(2));
		
		Label label = new Label(toggle, SWT.NONE);
		label.setText("Value search");
		label.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.CENTER, SWT.CENTER).build());
	
		ToolBar expandBar = new ToolBar(toggle, SWT.FLAT);
		expandBar.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
		
		toggleItem = new ToolItem(expandBar, SWT.PUSH);
		toggleItem.setImage(IconRegistry.getImage(IconKey.CollapseUp));
		toggleItem.setToolTipText("Shows/hides the projection, sort, skip, and limit options of the query");
		toggleItem.addSelectionListener(new ToggleListener(this));

		Composite inputs = new Composite(optionsPanel, SWT.NONE);	
		inputs.setLayout(GridLayoutBuilder.swtDefaults().numColumns(4).build());	
		inputs.setLayoutData(LayoutDataBuilder.swtDefaults().span(3, 1).grab(true, false).align(SWT.FILL, SWT.FILL).build());
		
		searchInputRow = new Composite(inputs, SWT.NONE);	
		searchInputRow.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
		searchInputRow.setLayout(GridLayoutBuilder.swtDefaults().numColumns(2).build());		
		
		searchText = new Text(searchInputRow, SWT.BORDER);	
		searchText.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).build());
		searchText.addKeyListener(new EnterKeyListener(this));	
		// Runs on every keystroke: the button follows whether text is present, and results are
		// refreshed.
		searchText.addModifyListener(e -> {
			
			setSearchButtonEnabled(!searchText.getText().isEmpty());			
			refreshResults();
		});

		matchCaseButton = new Button(inputs, SWT.CHECK);
		matchCaseButton.setText("Match case");
		matchCaseButton.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.CENTER, SWT.CENTER).build());	
		matchCaseButton.addSelectionListener(new RefreshTabListener(this));		
		
		regexButton = new Button(inputs, SWT.CHECK);
		regexButton.setText("RegEx");
		regexButton.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.CENTER, SWT.CENTER).build());
		regexButton.addSelectionListener(new RefreshFilterListener(this));
		
		searchButton = new Button(inputs, SWT.NONE);
		searchButton.setText("Search");	
		searchButton.addSelectionListener(new ExecuteSearchListener(this));
		// Starts disabled because the search text is still empty.
		setSearchButtonEnabled(false);
	}
	
	/**
	 * Creates the bar only when none is live, so repeated calls never stack several bars in the
	 * host.
	 */
	private void showProgress() {
		
		if (progressBar == null || progressBar.isDisposed()) {

			progressBar = new ProgressBar(progressHost, SWT.HORIZONTAL | SWT.INDETERMINATE);
			progressBar.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, false).build());
			progressHost.layout(true);
		}
	}

	private void hideProgress() {
		
		if (progressBar != null && !progressBar.isDisposed()) {

			progressBar.dispose();
			progressBar = null;
		}
	}
	
	/**
	 * Stack of two children: the intro panel is the top control until the first search switches to
	 * the table. The five columns show database, collection, _id, path and a highlighted value.
	 */
	private void createResultsTable() {
		
		stackContainer = new SearchHostComposite(this, SWT.NONE);
		stackContainer.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, true).build());	
		
		stackLayout = new StackLayout();
		stackContainer.setLayout(stackLayout);

		showIntroPanel();
		
		Table resultTable = WidgetFactory.TABLE.create(stackContainer);
		resultTable.setLayout(GridLayoutBuilder.swtDefaults().margins(0, 0).extendedMargins(5, 5, 0, 0).build());
		resultTable.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).build());

		createResultsMenu(resultTable);
		
		resultsViewer = new TableViewer(resultTable);
		resultsViewer.setUseHashlookup(true);

		TableViewerColumn dbCol = new TableViewerColumn(resultsViewer, SWT.NONE);
		dbCol.getColumn().setWidth(75);
		dbCol.getColumn().setText("Database");
		dbCol.setLabelProvider(new TextLabelProvider(this));
		
		TableViewerColumn colNameCol = new TableViewerColumn(resultsViewer, SWT.NONE);
		colNameCol.getColumn().setWidth(75);
		colNameCol.getColumn().setText("Collection");
		colNameCol.setLabelProvider(new NameLabelProvider(this));

		TableViewerColumn idCol = new TableViewerColumn(resultsViewer, SWT.NONE);
		idCol.getColumn().setWidth(200);
		idCol.getColumn().setText("_id");
		idCol.setLabelProvider(new ValueLabelProvider(this));

		TableViewerColumn fieldCol = new TableViewerColumn(resultsViewer, SWT.NONE);
		fieldCol.getColumn().setWidth(200);
		fieldCol.getColumn().setText("Path");
		fieldCol.setLabelProvider(new PathLabelProvider(this));

		TableViewerColumn valueCol = new TableViewerColumn(resultsViewer, SWT.NONE);
		valueCol.getColumn().setWidth(200);
		valueCol.getColumn().setText("Value");
		valueCol.setLabelProvider(new DelegatingStyledCellLabelProvider(new HighlightLabelProvider(this)));

		resultsViewer.setContentProvider(new ArrayContentProvider());
		resultsViewer.setInput(searchResults);

		// A double-click opens a document only when exactly one row is selected.
		resultsViewer.addDoubleClickListener(e -> {
			
			IStructuredSelection selection = (IStructuredSelection) e.getSelection();

			if(selection != null && !selection.isEmpty() && selection.size() == 1)
				openSelectedDocument();
		});
	}
	
	private void createResultsMenu(Table table) {
		
		Menu contextMenu = new Menu(table);

		MenuItem viewDocItem = new MenuItem(contextMenu, SWT.NONE);
		viewDocItem.setImage(IconRegistry.getImage(IconKey.DocumentView));
		viewDocItem.setText("View Document");
		viewDocItem.addSelectionListener(new SearchClickListener(this));

		MenuItem openCollsItem = new MenuItem(contextMenu, SWT.NONE);
		openCollsItem.setImage(IconRegistry.getImage(IconKey.Collection));
		openCollsItem.setText("Open in Collection Tab");
		openCollsItem.addSelectionListener(new ShowDetailsListener(this));

		table.setMenu(contextMenu);
	}
	
	/**
	 * Each row's data is the SearchResult the ArrayContentProvider placed there; its record is
	 * converted with DocumentConverter before being opened in a viewer.
	 */
	final void openSelectedDocument() {
		
		TableItem[] selectedItems = resultsViewer.getTable().getSelection();

		if(selectedItems.length == 1)
		{
			SearchResult result = (SearchResult) selectedItems[0].getData();
			t3.utils.document.DocumentRecord doc = result.getDocument().getRecord();
			
			UiUtils.openDocument(getShell(), DocumentConverter.convert(doc));
		}
	}
	
	private void showIntroPanel() {
		
		// The intro text's link is handled by UiUtils.attachLinkHandler, and the text color
		// depends on whether the dark theme is active.
		stackLayout.topControl = new EmptyStatePanel(stackContainer, IconRegistry.getImage(IconKey.SearchNoColor), "Value Search", (control) -> {	
		    
		    Link label = new Link(control, SWT.WRAP);	
		    label.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());		    	    
		    label.setText("This tab lets you search for a value or regex in a whole server, database, or in a specific collection. Depending on the data pool size, the search may take a while to complete.\n\nMore information on the accepted RegEx syntax can be found at the following url: <a>" + REGEX_DOC_URL + "</a>");	
		    label.setForeground(ThemeSettings.INSTANCE.isDark() ? Theme.getColor("text-alternate") : Colors.rgb(66, 66, 66));
		    
		    UiUtils.attachLinkHandler(label);			
		});
	}
	
	/**
	 * Batches that arrive after the search stops running, for example after a cancel, are dropped.
	 * Example: batches of 3 and then 2 rows make matchCount 5 and the label "5 matches".
	 */
	private void appendResults(List results) {
		
		if(searchTask.isSearching()) {
			
			// Locked on the list itself, the same monitor that Collections.synchronizedList uses,
			// so the append does not interleave with other synchronized access.
			synchronized(searchResults) {
				searchResults.addAll(results);
			}
			
			matchCount += results.size();
			
			// Widget updates are skipped once the tab is disposed, though the rows are still added
			// to the list.
			if(!isDisposed())
			{
				updateMatchCountLabel();
				resultsViewer.refresh(false, false);
				searchInputRow.layout();
			}
		}
	}
	
	/**
	 * Zero gives "No matches", one gives "1 match", and any other count n gives "n matches".
	 */
	private void updateMatchCountLabel() {

		if(matchCount == 0)
			statusLabel.setText("No matches");
		else if(matchCount == 1)
			statusLabel.setText("1 match");
		else
			statusLabel.setText(matchCount + " matches");
	}
	
	/**
	 * Acts as a toggle: while a search runs, it cancels that search. With empty text nothing
	 * happens. Otherwise the query parts are validated first, and any problem stops before the UI
	 * changes.
	 */
	public final void startSearch() {
		
		if(searchTask.isSearching())
			searchTask.cancel(); // cancel
		// An empty search text searches nothing: the tab keeps showing its message.
		else if(!searchText.getText().isEmpty()) {
			
			Map<QueryPart, ParseException> problems;
			
			// The visible panel reports its own invalid parts; when it is hidden, the stored
			// strings are checked with QueryValidator.
			if(advancedOptions != null)
				problems = advancedOptions.getInvalidParts();
			else
				problems = QueryValidator.validate(queryFilter, projectionFilter, sortFilter);

			if(!problems.isEmpty()) {

				StringBuilder sb = new StringBuilder();

				// Each problem becomes one line, "description: message", joined by newlines for a
				// single error dialog.
				for(Map.Entry<QueryPart, ParseException> pair : problems.entrySet()) {

					if(sb.length() != 0)
						sb.append("\n");

					sb.append(pair.getKey().getDescription() + ": " + pair.getValue().getMessage());
				}

				MessageDialogs.showError(getShell(), "Invalid Filter Query", sb.toString());
				return;
			}

			stackLayout.topControl = resultsViewer.getControl();
		    
			showProgress();
			LocalDateTime start = LocalDateTime.now();
		    
		    progressIndicator.setElapsed(Duration.ZERO, false);
		    progressTimer = ElapsedTimer.start(progressIndicator, start);
			// A new dispose listener is added on every search; each one reads the progressTimer
			// field when it runs, so it cancels whichever timer is current at dispose time.
			addDisposeListener(e -> ElapsedTimer.cancel(progressTimer));			
			
			matchCount = 0;	
	
			updateMatchCountLabel();
			
			try	{ 

				// The getters feed the builder, and a ParseException from building it lands in the
				// catch below, which stops the elapsed timer.
				FindQueryBuilder builder = FindQueryBuilder.create(null, null)
						.filter(getQuery(), getProjection())
						.sort(getSort())
						.skip(getSkip())
						.limit(getLimit());

				setSearchButtonEnabled(false);
				
				cancelBar.setVisible(true);
				saveAndDisableCombos();

				String value = searchText.getText();
				
				setSearchInputsEnabled(false);
				layout(true, true);
				
				// Clearing before the run removes the previous run's rows before any new batch
				// arrives.
				searchResults.clear();
				resultsViewer.refresh();
				
				// A copy is passed so asynchronous additions to collectionsToSearch do not change
				// the set of collections a running search walks.
				searchTask.search(new ArrayList(collectionsToSearch), value, 
						matchCaseButton.getSelection(), 
						regexButton.getSelection(), 
						builder, 
						this::appendResults, 						
						() -> {
							
							// The completion callback skips all widget work once the tab is
							// disposed; otherwise it undoes every disabled state set above and
							// shows any error the search recorded.
							if(!isDisposed()) {								
								setSearchButtonEnabled(true);
								cancelBar.setVisible(false);
								restoreComboStates();
								setSearchInputsEnabled(true);
								
								hideProgress();
								ElapsedTimer.cancel(progressTimer);	
								layout(true, true);
						
								if(searchTask.getError() != null)
									MessageDialogs.showError(getShell(), "Error while searching for values", searchTask.getError().getMessage());
							}
						});

			} catch(ParseException e) {
				ElapsedTimer.cancel(progressTimer);	
			}
		}
	}

	/**
	 * Pairs with saveAndDisableCombos; it assumes that call ran first at search start.
	 */
	private void restoreComboStates() {
		
		databaseCombo.setEnabled(databaseComboWasEnabled);
		collectionCombo.setEnabled(collectionComboWasEnabled);
	}

	private void saveAndDisableCombos() {
		
		databaseComboWasEnabled = databaseCombo.isEnabled();
		collectionComboWasEnabled = collectionCombo.isEnabled();
		databaseCombo.setEnabled(false);
		collectionCombo.setEnabled(false);
		setSearchButtonEnabled(false);
	}
	
	/**
	 * The advanced panel is switched to read-only rather than disabled, and only while it is
	 * visible.
	 */
	private void setSearchInputsEnabled(boolean enabled) {
		
		searchText.setEnabled(enabled);
		matchCaseButton.setEnabled(enabled);
		regexButton.setEnabled(enabled);
		
		if(advancedOptionsVisible)
			advancedOptions.setReadOnly(!enabled);
	}

	final void cancelSearch() {
		searchTask.cancel();
	}
	
	/**
	 * Like the four getters below, this prefers the live panel value and falls back to the stored
	 * field when the panel is hidden.
	 */
	protected String getQuery() {
		return advancedOptions != null ? advancedOptions.getFilter() : queryFilter;
	}

	protected String getProjection() {
		return advancedOptions != null ? advancedOptions.getProjection() : projectionFilter;
	}

	public String getSort() {
		return advancedOptions != null ? advancedOptions.getSort() : sortFilter;
	}

	public int getSkip() {
		return advancedOptions != null ? advancedOptions.getSkip() : skipCount;
	}

	public int getLimit() {
		return advancedOptions != null ? advancedOptions.getLimit() : limitCount;
	}

	/**
	 * Closing proceeds without a prompt when idle; during a search it proceeds only when the
	 * dialog result is 0, the position of "Yes" in the labels.
	 */
	@Override
	public boolean canClose() {

		if(searchTask.isSearching())
			return MessageDialogs.open(getShell(), 
					"Value Search Running", 
					"A Value Search is currently running.\n\nAre you sure you want to close this tab?", 
					2, new String[] { "Yes", "No" }, 0) == 0;

		return true;
	}

	/**
	 * A forced close skips the running-search prompt.
	 */
	@Override
	public boolean confirmClose(boolean force) {

		if(force)
			return true;
		
		return canClose();
	}

	/**
	 * Does nothing without a connection or when the placeholder is selected. Index 0, "<all
	 * databases>", reduces the collection combo to a single disabled "<all collections>".
	 * Otherwise loadCollectionNames returns cached names or null, and the callback refills the
	 * combo on the UI thread later.
	 */
	final void onDatabaseSelected() {
		
		if(getConnection() != null) {

			if(selectedDatabase() == NO_DATABASES_ITEM)
				return;

			if(databaseCombo.getSelectionIndex() == 0) {
				
				collectionCombo.removeAll();
				collectionCombo.add(ALL_COLLECTIONS_ITEM);
				collectionCombo.select(0);
				collectionCombo.setEnabled(false);
				setSearchButtonEnabled(true);
				onCollectionSelected();
			
				return; 
			}

			String database = databaseCombo.getText();
			List items = null;

			if(!database.isEmpty()) {

				 items = getConnection().loadCollectionNames(database, false, (error) -> {
						
					Display display = Display.getDefault();	
					
					// Posts to the UI thread only while the display and combo are alive, since the
					// callback touches combo widgets.
					if(!display.isDisposed() && !collectionCombo.isDisposed()) {

						display.asyncExec(() -> {

							// A collection restored from saved state or requested at creation is applied here, so
							// setCollectionItems can reselect it after the real names arrive.
							if(pendingCollectionSelect)
								collectionName = pendingCollection;
							
							setCollectionItems(getConnection().getCollectionNames(database, false));	
							pendingCollectionSelect = false;
						});
					}	
				}, true);		
				
				// On a first load with no cached names, the current collectionName is kept as
				// pending so the later callback can reselect it.
				if(items == null && firstLoad && !pendingCollectionSelect) {
					pendingCollectionSelect = true;
					pendingCollection = collectionName;
				}
			}
			
			// Runs immediately even when items is null, showing the placeholder until the
			// asynchronous load refills the combo.
			setCollectionItems(items);
		}
	}
	
	private void collectSearchCollections() {
		
		collectionsToSearch.clear();
		// The captured generation lets stale asynchronous callbacks recognise that a newer call
		// has rebuilt the list.
		int generation = ++collectGeneration;
		List<String> databases = new ArrayList<>();

		MongoClient client = getConnection().getClient();
		
		if(selectedDatabase() == NO_DATABASES_ITEM) {

			return;
		}

		// Example: items ["<all databases>", "a", "b"] at index 0 give databases a and b; any
		// other index gives just that database.
		if(selectedDatabase() == ALL_DATABASES_ITEM) {

			// skip the leading "<all databases>" entry
			String[] items = databaseCombo.getItems();		
			// copyOfRange from 1 drops the leading "<all databases>" entry.
			databases.addAll(Arrays.asList(Arrays.copyOfRange(items, 1, items.length)));
		} else {

			databases.add(selectedDatabase());
		}
		
		for(String databaseName : databases) {
			
			MongoDatabase db = client.getDatabase(databaseName);
			
			// Each database's names come from the cache at once or later through the callback;
			// names already cached are added right away.
			if (selectedCollection() == ALL_COLLECTIONS_ITEM) {
				// This returns the cached names, or null when none are cached yet. When names are
				// loaded later, the callback adds them to collectionsToSearch on the UI thread
				// unless a newer selection has rebuilt it, so the list can grow after this method returns.
				List cachedCollections = getConnection().loadCollectionNames(databaseName, false, error -> {
					Display display = Display.getDefault();
					if(display.isDisposed()) return;
					display.asyncExec(() -> {
						// Ignored if the tab is gone or a newer collectSearchCollections call has
						// run, so old names never enter the rebuilt list.
						if(isDisposed() || generation != collectGeneration) return;
						List freshCollections = getConnection().getCollectionNames(databaseName, false);
						addCollections(db, freshCollections);
					});
				}, true);
				
				if (cachedCollections != null) {
					addCollections(db, cachedCollections);
				}
			} else {
				// Specific collection is selected
				List col = Collections.singletonList(collectionName);
				addCollections(db, col);
			}
		}
	}
	
	/**
	 * Adds one handle per name, typed to org.bson.Document, in list order.
	 */
	private void addCollections(MongoDatabase db, List<String> collections) {
		
		for(String collection : collections) {
		    MongoCollection<Document> collectionObj = db.getCollection(collection, Document.class);
		    collectionsToSearch.add(collectionObj);
		}
	}

	/**
	 * Fills the combo straight from the list with no "<all databases>" row, or with a disabled
	 * placeholder when the list is null or empty.
	 */
	private void setDatabaseItems(List databases) {

		databaseCombo.removeAll();

		if(databases == null || databases.isEmpty()) {
			
			databaseCombo.add(NO_DATABASES_ITEM);		
			databaseCombo.select(0);
			databaseCombo.setEnabled(false);
		}
		else {
			
			databaseCombo.setEnabled(true);
			
			for(String db : (List<String>)databases)		
				databaseCombo.add(db);
			
			int idx = databases.indexOf(databaseName);
			
			databaseCombo.select(idx);		
		}
	}
	
	/**
	 * Null or empty input gives a disabled placeholder and turns searching off. Otherwise "<all
	 * collections>" is placed before the names. Index 0 is selected first, and on a first or
	 * pending load the saved name replaces it. Example: collectionName "orders" with names [users,
	 * orders] selects index 2.
	 */
	private void setCollectionItems(List collections) {

	    collectionCombo.removeAll();

	    if (collections == null || collections.isEmpty()) {
	        collectionCombo.add(NO_COLLECTIONS_ITEM);
	        collectionCombo.setEnabled(false);
	        setSearchButtonEnabled(false);
	    } else {
	        collectionCombo.setEnabled(true);
	        collectionCombo.add(ALL_COLLECTIONS_ITEM);

	        for (String col : (List<String>) collections) {
	            collectionCombo.add(col);
	        }

	        setSearchButtonEnabled(true);
	    }

	    collectionCombo.select(0);

	    // firstLoad is cleared here, while pendingCollectionSelect is cleared by the load callback
	    // that called this method.
	    if (firstLoad || pendingCollectionSelect) {
	        firstLoad = false;
	      
	    if (collectionName != null && !collectionName.isEmpty()) {
	        int idx = collectionCombo.indexOf(collectionName);
	        
	        if (idx > 0) {
	            collectionCombo.select(idx);
	        }
	    }
	}
	
	    // Runs on every call, so the tab title and search targets always follow the refilled
	    // combo.
	    onCollectionSelected();
	}

	/**
	 * Example: databaseName "shop", collectionName "orders" and the setting on give "Value Search:
	 * shop.orders"; with the setting off, "Value Search: orders".
	 */
	public void updateTabTitle() {
		
		CTabItem tabItem = UiUtils.findTabItem(this);
		
		if(tabItem == null || tabItem.isDisposed()) return;
		
		StringBuilder title = new StringBuilder();

		title.append("Value Search: ");
		
		if(AppSettings.getInstance().showDbInCollectionTabs()) {
			title.append(databaseName);
			title.append(".");
		}

		title.append(collectionName);
		
		tabItem.setText(title.toString());
	}
	
	private String selectedDatabase() {
		
		// A lone item at index 0 can only be the placeholder, because a filled combo holds "<all
		// databases>" plus at least one name.
		if(databaseCombo.getSelectionIndex() == 0 && databaseCombo.getItems().length == 1) { 
			// a single entry is the placeholder item
			
			return NO_DATABASES_ITEM; 
		}
		else if(databaseCombo.getSelectionIndex() == 0) {
			
			return ALL_DATABASES_ITEM;
		}
		else
			return databaseCombo.getText();
	}
	
	private String selectedCollection() { 
		
		if(collectionCombo.getSelectionIndex() == 0 && collectionCombo.getItems().length == 1) { 
			
			// A lone item is either the disabled "<all collections>" set for all databases or the
			// empty placeholder, so the text decides which constant is returned.
			return collectionCombo.getText().equals(ALL_COLLECTIONS_ITEM) ? ALL_COLLECTIONS_ITEM : NO_COLLECTIONS_ITEM; 
		}
		else if(collectionCombo.getSelectionIndex() == 0)
			return ALL_COLLECTIONS_ITEM;
		else
			return collectionCombo.getText();
	}

	void setSearchButtonEnabled(boolean enabled) {

		if(searchButton == null) return;

		// The requested state takes effect only with non-empty text and a searchable collection
		// choice; otherwise the button is forced off.
		if(!searchText.getText().isEmpty() && selectedCollection() != NO_COLLECTIONS_ITEM)
			searchButton.setEnabled(enabled);
		else
			searchButton.setEnabled(false);
	}

	/**
	 * Writes the same keys the state-restoring constructor reads; query parts come from the panel
	 * when it is shown and from the fields when it is hidden.
	 */
	public SearchTab saveState() {
		
		 SearchTab state = new SearchTab();
		 storeState(state);
		 
		if(databaseName != null)
			state.put("database", databaseName);

		if(collectionName != null)
			state.put("collection", collectionName);
		
		if(searchText != null)
			state.put("search", searchText.getText());
		
		if(advancedOptions != null) {
			state.put("query", advancedOptions.getFilter());
			state.put("projection", advancedOptions.getProjection());
			state.put("sort", advancedOptions.getSort());
			state.put("limit", advancedOptions.getLimit());
			state.put("skip", advancedOptions.getSkip());
		}
		else {
			state.put("query", queryFilter);
			state.put("projection", projectionFilter);
			state.put("sort", sortFilter);
			state.put("limit", limitCount);
			state.put("skip", skipCount);
		}

		if(matchCaseButton != null)
			state.put("matchCase", matchCaseButton.getSelection());

		if(regexButton != null)
			state.put("regex", regexButton.getSelection());
		
		return state;
	}

	/**
	 * Delegates to saveState, so both paths produce the same state object.
	 */
	@Override
	public StateHolder getState() {
		return saveState();
	}
}
