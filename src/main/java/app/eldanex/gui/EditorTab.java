package app.eldanex.gui;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;

import t3.eldanex.gui.listeners.DocumentViewListener;
import t3.utils.QueryPanel;
import t3.utils.connman.Connection;
import t3.utils.docsview.DocsView;
import t3.utils.docsview.DocsViewMode;
import t3.utils.docsview.DocumentMenu;
import t3.utils.export.source.CollectionSource;
import t3.utils.export.source.FindQuerySource;
import t3.utils.export.source.ReferenceSource;
import t3.utils.export.ui.wizard.ExportWizard;
import t3.utils.export.ui.wizard.ExportWizardState;
import t3.utils.gui.TabLevel;
import t3.utils.state.StateHolder;
import t3.utils.swt.UiUtils;
import t3.utils.tasks.TaskState;
import t3.utils.ui.DisplayState;
import t3.utils.ui.tabs.CollectionAwareTab;
import t3.utils.ui.tabs.TabArea;
import t3.utils.ui.tabs.TabContainer;
import t3.utils.ui.tabs.TabItemBase;

/**
 * A main-window tab on one collection (or view) of a connection: a tool bar area with the document menu over a
 * result view that queries the documents and shows them in a grid. Unless a subclass turns loadOnStart off or
 * something loads it first, the first page is loaded once the tab is in place.
 */
public abstract class EditorTab extends TabItemBase implements CollectionAwareTab, DocsView {

    protected final AppContext appWindow;

    protected final TabContainer tabItem;

    protected String databaseName;

    protected String collectionName;

    protected Composite toolbarArea;

    protected ResultView resultView;

    protected boolean loadOnStart = true;

    TabLevel focusTarget;

    private ToolBar toolBar;

    private DocumentMenu documentMenu;

    protected EditorTab(Composite parent, AppContext appWindow, Connection connection, TabContainer tabItem,
            String databaseName, String collectionName) {
        super(parent, SWT.NONE, connection, databaseName);
        this.appWindow = appWindow;
        this.tabItem = tabItem;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        setLayout(new GridLayout(1, false));
        createControls(this);
        whenReady(() -> {
            if (loadOnStart) {
                resultView.go();
            }
        });
    }

    /** Gives the query the focus, once the tab is built. */
    public void initialize() {
        resultView.setFocus();
    }

    /** Shows the tab in its tab item. */
    protected void postCreate() {
        tabItem.setControl(this);
    }

    protected void createControls(Composite parent) {
        toolbarArea = new Composite(parent, SWT.NONE);
        toolbarArea.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        createToolbarArea();
        createResultView(parent, Optional.empty());
        resultView.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        if (getDocumentMenu() != null) {
            fillResultPopup(resultView.getPopupMenu(), getDocumentMenu());
        }
    }

    protected void createToolbarArea() {
        toolbarArea.setLayout(new GridLayout(1, false));
        createDocumentMenu(new ToolBar(toolbarArea, SWT.FLAT)).setEnabled(true);
    }

    protected void createResultView(Composite parent, Optional headersRef) {
        resultView = ResultView.create(parent, getConnection(), getDatabase(), getCollection(),
                isReadOnly() ? ResultViewType.VIEW : ResultViewType.COLLECTION, headersRef);
    }

    /** The document menu on the given tool bar, which becomes the tab's tool bar. */
    protected DocumentMenu createDocumentMenu(ToolBar bar) {
        toolBar = bar;
        documentMenu = new DocumentMenu(bar, () -> resultView.getSelectedDocuments().size() == 1,
                this instanceof DocumentViewListener ? (DocumentViewListener) this : null);
        return documentMenu;
    }

    protected void fillResultPopup(Menu resultPopup, DocumentMenu configMenu) {
        configMenu.fill(resultPopup);
    }

    public DocumentMenu getDocumentMenu() {
        return documentMenu;
    }

    public ToolBar getToolBar() {
        return toolBar;
    }

    protected boolean isReadOnly() {
        return false;
    }

    public AppContext getController() {
        return appWindow;
    }

    public String getDatabase() {
        return databaseName;
    }

    public String getCollection() {
        return collectionName;
    }

    @Override
    public String getDatabaseName() {
        return databaseName;
    }

    @Override
    public String getCollectionName() {
        return collectionName;
    }

    /** The tab now shows the named collection (or view) of the database. */
    protected void setTitle(String database, String name) {
        databaseName = database;
        collectionName = name;
        resultView.setTarget(database, name);
    }

    public void setDatabaseName(String database) {
        setTitle(database, getCollection());
    }

    public void setCollectionName(String collection) {
        setTitle(getDatabase(), collection);
    }

    /** The colour of the collection's connection, null without a connection. */
    public Color getColor() {
        if (getConnection() == null) {
            return null;
        }
        return getConnection().getColorSettings().getColorFor(getDatabase(), "$Collections", getCollection());
    }

    /** Brings the tab to the front and focuses it. */
    public void activate() {
        if (getParent() instanceof TabArea) {
            ((TabArea) getParent()).showTab(this);
        }
        setFocus();
    }

    /** Resets what the tab shows of an earlier search: the tab has none of its own. */
    protected void resetSearch() {
    }

    public void resetView() {
        resetSearch();
    }

    /** Shows the selected document. */
    public void viewDocument() {
        UiUtils.openDocument(getShell(), resultView.getSelectedDocuments().get(0));
    }

    /** Runs the query again, keeping the page. */
    @Override
    public void refresh() {
        super.refresh();
        if (getConnection() != null) {
            resultView.setConnection(getConnection());
            resultView.load(true);
        }
    }

    /**
     * Runs the query with the read mode (the index of a {@link DocsViewMode}) from a position; the automatic first
     * load is then not needed.
     */
    public void load(int readMode, int skip, boolean keepPosition) {
        loadOnStart = false;
        resultView.setMode(DocsViewMode.values()[readMode]);
        resultView.setPaging(resultView.getPageSize(), skip);
        resultView.load(keepPosition);
    }

    public void setPaging(int pageSize, int skip) {
        resultView.setPaging(pageSize, skip);
    }

    public void setPageSize(int pageSize) {
        resultView.setPaging(pageSize, 0);
    }

    /** Loads a page of the given size from a position. */
    public void loadPage(int pageSize, int skip, boolean keepPosition) {
        loadOnStart = false;
        resultView.setPaging(pageSize, skip);
        resultView.load(keepPosition);
    }

    /** Runs the query for a page of the given size from a position. */
    public void runQuery(int pageSize, int skip) {
        loadPage(pageSize, skip, false);
    }

    /** Sets the query's filter (the rest of the query stays). */
    public void setQuery(String filter) {
        resultView.setQuery(filter);
    }

    /** The tab shows a saved report: its name becomes the tab's title. */
    public void setReportName(String reportName) {
        tabItem.setText(reportName);
    }

    @Override
    public void go() {
        resultView.go();
    }

    @Override
    public void goBack(boolean toFirst) {
        resultView.goBack(toFirst);
    }

    @Override
    public void goForward(boolean toLast) {
        resultView.goForward(toLast);
    }

    @Override
    public DocsViewMode getMode() {
        return resultView.getMode();
    }

    @Override
    public void setMode(DocsViewMode mode) {
        resultView.setMode(mode);
    }

    @Override
    public void editDocument() {
        resultView.editDocument();
    }

    @Override
    public void editGridRow() {
        resultView.editGridRow();
    }

    @Override
    public void showHistory() {
        resultView.showHistory();
    }

    /** Whether an operation with this title runs in the window now. */
    public boolean isTaskRunning(String title) {
        return appWindow.getTaskExecutor().getTasks().stream()
                .anyMatch(task -> title.equals(task.getTitle()) && task.getState() == TaskState.RUNNING);
    }

    /** Opens the export wizard on this tab's documents: the entire collection, the current query or the selected ones. */
    @Override
    public void runExport() {
        UUID connectionId = getConnection().getId();
        QueryPanel query = resultView.getQueryPanel();
        List<Document> selected = resultView.getSelectedDocuments();
        ExportWizardState.QuerySources sources = new ExportWizardState.QuerySources();
        sources.entireCollection = new CollectionSource(connectionId, databaseName, collectionName);
        sources.entireCollectionAvailable = true;
        sources.currentQuery = new FindQuerySource(connectionId, databaseName, collectionName, query.getQuery(),
                query.getProjection(), query.getSort(), query.getSkip(), query.getLimit());
        sources.currentQueryAvailable = true;
        sources.selectedDocuments = new ReferenceSource(connectionId, databaseName, collectionName, selected);
        sources.selectedDocumentsAvailable = !selected.isEmpty();
        ExportWizardState settings = new ExportWizardState();
        settings.querySources = sources;
        if (new ExportWizard(getShell(), settings).open() == 0)
            appWindow.openExport(settings.getSource(), settings.getFormat(), "T3WizardDialog");
    }

    protected void runWhenReady(Runnable action) {
        whenReady(action);
    }

    // Saved state: the base's connection, the query, the page, the selection.

    protected void saveCoreState(StateHolder state) {
        storeState(state);
        state.put("query.collection", getCollection());
    }

    protected void saveQueryState(StateHolder state) {
        QueryPanel query = resultView.getQueryPanel();
        state.put("query.filter", query.getQuery());
        state.put("query.projection", query.getProjection());
        state.put("query.sort", query.getSort());
        state.put("query.skip", query.getSkip());
        state.put("query.limit", query.getLimit());
    }

    protected void saveViewState(StateHolder state) {
        state.put("view.mode", getMode().name());
        state.put("view.pageSize", resultView.getPageSize());
    }

    /** The tab has no options of its own (the index hint saves itself). */
    protected void saveOptions(StateHolder state) {
    }

    /** The grid's columns follow the documents; nothing to save. */
    protected void saveColumnState(StateHolder state) {
    }

    protected void saveSelectionState(StateHolder state) {
        DisplayState position = UiUtils.captureState(resultView.getTable());
        state.put("view.selection", position);
    }

    /** The tab's layout is fixed; nothing to save. */
    protected void saveLayoutState(StateHolder state) {
    }

    protected void restoreBaseState(StateHolder state) {
        QueryPanel query = resultView.getQueryPanel();
        query.setQuery((String) state.getValue("query.filter"), (String) state.getValue("query.projection"),
                (String) state.getValue("query.sort"), (Integer) state.getValue("query.skip"),
                (Integer) state.getValue("query.limit"));
    }

    protected void restoreOptions(StateHolder state) {
    }

    protected void restoreViewState(StateHolder state) {
        resultView.setMode(DocsViewMode.valueOf((String) state.getValue("view.mode")));
        resultView.setPaging((Integer) state.getValue("view.pageSize"), 0);
        resultView.go();
    }

    protected void restoreSelectionState(StateHolder state) {
        UiUtils.restoreState(resultView.getTable(), (DisplayState) state.getValue("view.selection"));
    }

    protected void restoreLayout() {
    }

    protected void restoreColumns() {
    }

    /** The documents selected in the grid. */
    public java.util.List<Document> getSelectedDocuments() {
        return resultView.getSelectedDocuments();
    }
}
