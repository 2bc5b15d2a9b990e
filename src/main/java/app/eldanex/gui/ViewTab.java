/*
 * A read-only editor tab that shows the documents of a database view. A new tab comes from
 * create(), which runs initialize() after construction and subscribes the tab to the shared change
 * notifier so that a rename of its view updates the title. A restored tab comes from the
 * descriptor-based constructor, which reads the saved state, reopens the connection and reapplies
 * layout, columns, view and selection state once the tab is ready. Every editing option is
 * disabled in the document menus, and the edit callbacks do nothing. saveState writes all tab
 * state plus the database name and the ViewInfo under the keys the restoring constructor reads.
 */
package app.eldanex.gui;

import java.util.List;
import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.listeners.DocumentViewListener;
import t3.utils.TabTitles;
import t3.utils.TabType;
import t3.utils.actions.ActionBinder;
import t3.utils.keys.ActionIds;
import t3.utils.connman.Connection;
import t3.utils.connman.ViewInfo;
import t3.utils.docsview.CellBounds;
import t3.utils.docsview.DocumentMenu;
import t3.utils.document.DocumentElement;
import t3.utils.document.FieldType;
import t3.utils.gui.Layouts;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.model.CollectionInfo;
import t3.utils.model.DatabaseInfo;
import t3.utils.state.StateHolder;
import t3.utils.state.StateReader;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.state.Stateful;
import t3.utils.swt.UiUtils;
import t3.utils.swt.WidgetFactory;
import t3.utils.ui.tabs.TabContainer;

public final class ViewTab extends EditorTab implements DocumentViewListener, Stateful {
	private static final String TAB_TYPE = "ViewTab";

	public static final String VIEW_PREFIX = "View: ";

	public static final String VIEW_ON_PREFIX = "View on: ";

	/**
	 * Holds the view's name and viewOn value. It is set in both constructors, read by
	 * EditViewListener when opening the edit view, and saved under "viewInfo".
	 */
	ViewInfo viewInfo;

	/**
	 * A new, non-restored tab can only be made through this factory, because the matching
	 * constructor is private, so initialize() always runs on a fully constructed object.
	 */
	public static ViewTab create(Composite parent, AppContext appWnd, Connection referrer, TabContainer tab, String path, ViewInfo viewInfo) {
		ViewTab newTab = new ViewTab(parent, appWnd, referrer, tab, path, viewInfo);
		newTab.initialize(); // Call after object construction
		return newTab;
	}

	/**
	 * viewInfo.name is read for the super call, so viewInfo must be non-null. The dispose listener
	 * pairs with the notifier subscription, so a closed tab no longer receives rename events.
	 */
	private ViewTab(Composite parent, AppContext appWnd, Connection referrer, TabContainer tab, String path, ViewInfo viewInfo) {
        super(parent, appWnd, referrer, tab, path, viewInfo.name);
		this.viewInfo = viewInfo;

        // Add self as client
        AppContext.getInstance().getChangeNotifier().subscribe(this);
        addDisposeListener(event -> {
        	// Unsubscribe from DB notify
        	AppContext.getInstance().getChangeNotifier().unsubscribe(ViewTab.this);
        });

        // Runs after viewInfo has been assigned; updateTitle returns without changing anything if
        // the tab item is disposed or viewInfo is null.
        updateTitle();
		postCreate();
	}
	
	/**
	 * Constructor used when restoring a saved tab.
	 */
	ViewTab(ViewTabDescriptor descriptor, StateReader reader) {
		// The parent and the tab item come from the reader, while the database path and the
		// ViewInfo come from the descriptor under "query.database" and "viewInfo", the keys
		// saveState writes. No referrer connection is passed here; the connection is restored
		// further down.
		super((Composite)reader.getValue("parent"), 
				AppContext.getInstance(),
				null,
				(TabContainer)reader.getValue("tabItem"),
				(String)descriptor.getValue("query.database"),
				((ViewInfo)descriptor.getValue("viewInfo")).name
				);

		this.viewInfo = (ViewInfo)descriptor.getValue("viewInfo");

		updateTitle();

		loadOnStart = false;
		
		// Read state before connection is started
		restoreBaseState(descriptor);
		
		restoreOptions(descriptor);

		// Start connection
		restoreConnection(descriptor, conn -> {
			// Set view context
			resultView.setConnection(conn);
			
			// Restore view UI
			runWhenReady(() -> {
				// Layout and columns are reapplied before the saved view and selection state, and
				// all four steps are deferred through runWhenReady.
				restoreLayout();
				restoreColumns();
				
				// Restore additional view UI state
				restoreViewState(descriptor);
				restoreSelectionState(descriptor);
			});
			
			getParent().redraw();
		});
	}

	/**
	 * Builds the tab title from the database name, the view name and viewOn, and does nothing if
	 * the tab item is disposed or viewInfo is null.
	 */
	private void updateTitle() {
		if(UiUtils.isDisposed(tabItem) || viewInfo == null)
			return;

    	TabTitles.setTitle(tabItem, 
    			TabType.VIEW, 
    			databaseName, 
    			viewInfo.name,
    			viewInfo.viewOn);
	}

	public ViewInfo getViewInfo() {
		return viewInfo;
	}

	@Override
	public DocumentMenu getDocumentMenu() {
		// Each menu this tab hands out has its editing options disabled before it is returned.
		DocumentMenu viewTab = super.getDocumentMenu();
		
		hideDocumentOptions(viewTab);

		return viewTab;
	}

	@Override
	protected void fillResultPopup(Menu resultPopup, DocumentMenu configMenu) {		
		// The editing options are disabled before the base class fills the popup, so the popup is
		// built from the restricted menu.
		hideDocumentOptions(configMenu);
		
		super.fillResultPopup(resultPopup, configMenu);
	}
	
	/**
	 * Turns off fifteen editing and import options; any option not set here keeps whatever state
	 * the menu already had.
	 */
	private void hideDocumentOptions(DocumentMenu viewTab) {
		viewTab.setInsertEnabled(false);
		viewTab.setEditEnabled(false);
		viewTab.setDeleteEnabled(false);
		viewTab.setCloneEnabled(false);
		viewTab.setPasteEnabled(false);
		viewTab.setAddFieldEnabled(false);
		viewTab.setEditFieldEnabled(false);
		viewTab.setRemoveFieldEnabled(false);
		viewTab.setRenameFieldEnabled(false);
		viewTab.setSetValueEnabled(false);
		viewTab.setImportEnabled(false);
		viewTab.setDuplicateEnabled(false);
		viewTab.setUpdateEnabled(false);
		viewTab.setReplaceEnabled(false);
		viewTab.setBulkEditEnabled(false);
	}

	/**
	 * Ignores headersRef and always passes an empty Optional, creating the result view with type
	 * VIEW for this tab's connection, database and collection.
	 */
	@Override
	protected void createResultView(Composite parent, Optional headersRef) {
        resultView = ResultView.create(parent, getConnection(), getDatabase(), getCollection(),
        		ResultViewType.VIEW, Optional.empty());
	}
	
	/**
	 * Lays out the toolbar area in two columns: a vertical separator, then a toolbar holding the
	 * View Document button, bound to the main-menu action id, followed by the document menu, which
	 * is enabled.
	 */
	@Override
	protected void createToolbarArea() {
		toolbarArea.setLayout(Layouts.gridLayout(2));
		new Label(toolbarArea, SWT.SEPARATOR | SWT.VERTICAL).setLayoutData(
				LayoutDataBuilder.fillDefaults().hint(8, 16)
						.align(4, SWT.CENTER).grab(false, false).create());
		
		// Create tool bar
        ToolBar toolBar = WidgetFactory.TOOLBAR.create(toolbarArea);
        toolBar.setLayoutData(LayoutDataBuilder.swtDefaults().align(4, SWT.CENTER).grab(false, false).create());
        ToolItem viewItem = new ToolItem(toolBar, SWT.PUSH);
        viewItem.setImage(IconRegistry.getImage(IconKey.DocumentView));
        ActionBinder.bind(viewItem, "View Document", ActionIds.MAIN_MENU_DOCUMENT_VIEW_DOCUMENT);
		viewItem.addSelectionListener(new ViewDocumentListener(this));
        
        DocumentMenu menu = createDocumentMenu(toolBar);
        menu.setEnabled(true);
	}


	@Override
	protected void createControls(Composite parent) {
		super.createControls(parent);

        // Index 0 puts the Edit view button first on the toolbar that super.createControls has
        // just built.
        ToolItem editViewItem = new ToolItem(getToolBar(), SWT.PUSH, 0);
        editViewItem.setImage(IconRegistry.getImage(IconKey.ViewEdit));
        editViewItem.setToolTipText("Edit view");
		editViewItem.addSelectionListener(new EditViewListener(this));
	}

	/**
	 * ViewDocumentListener calls this before every view request, so each request starts with no
	 * search and no export selection.
	 */
	@Override
	public void resetView() {
		// Reset search
		resetSearch();
		
		// Clear export selection
		getController().clearSelection(getShell());
	}
	
	/**
	 * Returns null when there is no connection; otherwise the color comes from the connection's
	 * color settings for this database and view, under the fixed group name "$Views".
	 */
	@Override
	public Color getColor() {
		if (getConnection() == null) {
			return null;
		}

		return getConnection().getColorSettings().getColorFor(getDatabase(), "$Views", getCollection());
	}

	/**
	 * This callback and the ones after it from DocumentViewListener do nothing in this tab, which
	 * matches isReadOnly() returning true.
	 */
	@Override
	public void onFieldEdited(final DocumentElement doc, List list, int row, String path, FieldType type, Object value, CellBounds bounds) {
		
	}

	@Override
	public void onFieldRemoved(DocumentElement doc, String path) {
		
	}

	@Override
	public void onValueAdded(DocumentElement doc, FieldType type, Object value) {
		
	}

	@Override
	public void onInsertDocument() {
		
	}

	@Override
	public void onEditDocument() {
		
	}

	@Override
	public void onDeleteDocuments() {
		
	}

	@Override
	public void onCloneDocument() {
		
	}

	@Override
	public void onCopyDocuments() {
		
	}

	@Override
	public void onPasteDocuments() {
		
	}

	@Override
	public void onExportDocuments() {
		
	}

	@Override
	public void onImportDocuments() {
		
	}

	@Override
	public void onRefreshDocuments() {
		
	}

	@Override
	public void onCopyValue() {
		
	}

	@Override
	public void onCopyField() {
		
	}

	@Override
	public void onCopyPath() {
		
	}

	@Override
	public void onSelectionChanged(boolean hasSelectedDocuments) {
		
	}

	@Override
	public void setShowDeed(boolean showDeed) {
				
	}
	
	@Override
	protected boolean isReadOnly() {
		return true;
	}

	/**
	 * Acts only when the tab is alive, all three arguments are non-null, the connection ids match,
	 * and both the database name and the view's name equal this tab's. Then str, the new name,
	 * becomes the tab text, the formatted title and the header title. For example, renaming view a
	 * to b on this tab's connection and database sets all three to b.
	 */
	@Override
	public void onViewRenamed(Connection connection, DatabaseInfo database, CollectionInfo view, String str) {
		if(tabItem.isDisposed())
			return;
		
		if(connection == null || database == null || view == null) {
			return;
		}

		if(!getConnection().getId().equals(connection.getId()))
			return;
		
		if(!getDatabase().equals(database.getName()) || !getCollection().equals(view.getName())) {
			return;
		}

        tabItem.setText(str);
		
    	TabTitles.setTitle(tabItem, 
    			TabType.VIEW, 
    			database.getName(), 
    			str,
    			getViewInfo().viewOn);
    	
    	setTitle(database.getName(), str);
	}

	/**
	 * Each save helper writes into the same new descriptor, and query.database and viewInfo are
	 * added last; these are the keys the restoring constructor reads.
	 */
	public final ViewTabDescriptor saveState() {
	 	ViewTabDescriptor tabDesc = new ViewTabDescriptor();
	 	
	 	// Core state
	 	saveCoreState(tabDesc);
	 	
	 	// Save extended state
	 	saveQueryState(tabDesc);
	 	saveViewState(tabDesc);
	 	saveOptions(tabDesc);
	 	saveColumnState(tabDesc);
	 	saveSelectionState(tabDesc);
	 	saveLayoutState(tabDesc);
	 	
	 	// Add view config
	 	tabDesc.put("query.database", getDatabase());
	 	tabDesc.put("viewInfo", viewInfo);

		return tabDesc;
	}

	/**
	 * Returns a new descriptor on every call.
	 */
	@Override
	public StateHolder getState() {
		return saveState();
	}
}
