/*
 * Shows one collection's documents in an editor tab and hands the document menu's actions to its
 * result view. New tabs come from create, which sets the title and the load flag and then runs
 * postCreate and initialize. Saved tabs come back through Descriptor.restore, which uses a
 * separate constructor that reads the database, the collection and the read-only flag from the
 * state. That constructor restores the connection before it restores the view and selection state.
 * The read-only flag is fixed for the tab's life and is reported to the base class through
 * isReadOnly.
 */
package app.eldanex.gui;

import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.listeners.DocumentViewListener;
import t3.utils.ClipboardHelper;
import t3.utils.connman.Connection;
import t3.utils.docsview.CellBounds;
import t3.utils.document.DocumentElement;
import t3.utils.document.FieldType;
import t3.utils.model.CollectionInfo;
import t3.utils.model.DatabaseInfo;
import t3.utils.state.StateHolder;
import t3.utils.state.StateReader;
import t3.utils.state.Stateful;
import t3.utils.ui.tabs.TabContainer;

/**
 * The tab of a collection: its query, the page of documents found, and the document actions (insert, edit, clone,
 * delete, copy, import, refresh).
 */
public final class CollectionTab extends EditorTab implements DocumentViewListener {

    private final boolean readOnly;

    /**
     * This shortcut uses style 0, is not read-only and loads the first page on start.
     */
    public static CollectionTab create(Composite parent, AppContext appWindow, Connection connection, TabContainer tab,
            String database, String collection) {
        return create(parent, 0, false, connection, database, collection, true, appWindow, tab);
    }

    /**
     * @param readOnly whether the documents can't be changed
     * @param loadOnStart whether the first page loads once the tab is in place
     */
    public static CollectionTab create(Composite parent, int style, boolean readOnly, Connection connection, String database,
            String collection, boolean loadOnStart, AppContext appWindow, TabContainer tab) {
        CollectionTab newTab = new CollectionTab(parent, appWindow, connection, tab, database, collection, readOnly);
        // The flag is set before postCreate and initialize run.
        newTab.loadOnStart = loadOnStart;
        newTab.setTitle(database, collection);
        newTab.postCreate();
        newTab.initialize();
        return newTab;
    }

    /** Saved state of a collection tab; restoring rebuilds the tab, which reopens its connection and runs its query. */
    public static final class Descriptor extends StateHolder {

        @Override
        public String getType() {
            return "CollectionTab";
        }

        @Override
        public Stateful restore(StateReader reader) {
            return new CollectionTab(this, reader);
        }
    }

    /**
     * The parent and tab item come from the reader, while the database and collection come from
     * the saved state; the connection starts as null.
     */
    private CollectionTab(Descriptor state, StateReader reader) {
        super((Composite) reader.getValue("parent"), AppContext.getInstance(), null,
                (TabContainer) reader.getValue("tabItem"), (String) state.getValue("query.database"),
                (String) state.getValue("query.collection"));
        // The saved Boolean is unboxed here, so the state must hold readOnly, which getState
        // always writes.
        readOnly = (Boolean) state.getValue("readOnly");
        // A restored tab does not load on start; its view and selection state are applied after
        // the connection is back.
        loadOnStart = false;
        setTitle(getDatabase(), getCollection());
        restoreBaseState(state);
        // The result view gets the connection in the callback, and view and selection state wait
        // in runWhenReady until then.
        restoreConnection(state, connection -> {
            resultView.setConnection(connection);
            runWhenReady(() -> {
                restoreViewState(state);
                restoreSelectionState(state);
            });
        });
    }

    private CollectionTab(Composite parent, AppContext appWindow, Connection connection, TabContainer tab, String database,
            String collection, boolean readOnly) {
        super(parent, appWindow, connection, tab, database, collection);
        this.readOnly = readOnly;
    }

    @Override
    protected boolean isReadOnly() {
        return readOnly;
    }

    @Override
    protected void setTitle(String database, String name) {
        super.setTitle(database, name);
        // The tab shows only the collection name, and the tooltip adds the database, for example
        // "shop.orders".
        tabItem.setText(name);
        tabItem.setToolTipText(database + "." + name);
    }

    @Override
    public StateHolder getState() {
        // The restoring constructor reads readOnly, query.database and query.collection back from
        // this state.
        Descriptor state = new Descriptor();
        saveCoreState(state);
        saveQueryState(state);
        saveViewState(state);
        saveSelectionState(state);
        state.put("query.database", getDatabase());
        state.put("readOnly", readOnly);
        return state;
    }

    @Override
    public void onInsertDocument() {
        resultView.insertDocument();
    }

    @Override
    public void onEditDocument() {
        resultView.editDocument();
    }

    @Override
    public void onCloneDocument() {
        resultView.cloneDocument();
    }

    @Override
    public void onDeleteDocuments() {
        resultView.deleteDocuments();
    }

    @Override
    public void onCopyDocuments() {
        // Each selected document is written as JSON on its own line; an empty selection puts an
        // empty string on the clipboard.
        List<Document> selected = getSelectedDocuments();
        ClipboardHelper.copyText(selected.stream().map(Document::toJson).collect(Collectors.joining("\n")));
    }

    @Override
    public void onImportDocuments() {
        // The JSON import opens on this tab's own connection, database and collection.
        appWindow.openJsonImport(getConnection(), getDatabase(), getCollection());
    }

    @Override
    public void onRefreshDocuments() {
        resultView.load(true);
    }

    // Not offered by this tab: pasting, exporting and copying single values, and editing in the grid's cells.

    @Override
    public void onPasteDocuments() {
    }

    @Override
    public void onExportDocuments() {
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
    public void onFieldEdited(DocumentElement doc, List list, int row, String path, FieldType type, Object value, CellBounds bounds) {
    }

    @Override
    public void onFieldRemoved(DocumentElement doc, String path) {
    }

    @Override
    public void onValueAdded(DocumentElement doc, FieldType type, Object value) {
    }

    @Override
    public void onSelectionChanged(boolean hasSelectedDocuments) {
    }

    @Override
    public void setShowDeed(boolean showDeed) {
    }

    @Override
    public void onViewRenamed(Connection connection, DatabaseInfo database, CollectionInfo view, String newName) {
    }
}
