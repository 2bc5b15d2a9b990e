package app.eldanex.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import t3.utils.ConnectionTarget;
import t3.utils.connman.Connection;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.ExportSources;
import t3.utils.export.ui.wizard.ExportWizard;
import t3.utils.export.ui.wizard.ExportWizardState;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.UiUtils;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.ConnectionTreeContentProvider;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.GridFsBucketNode;
import t3.utils.tree.IndexNode;
import t3.utils.tree.NodeTreeViewer;
import t3.utils.tree.SelectableNode;
import t3.utils.tree.TreeNode;
import t3.utils.tree.ViewNode;
import t3.utils.tree.folders.ContainerNode;

/**
 * The main window's connection-tree navigator: the connections pane (a ConnectionTreePanel with
 * its connect and disconnect tool bar) and what the window and its menus read from, or do with,
 * the tree's selection.
 */
public class WindowState {

    /** Whether the navigator's selection holds nodes of one kind (views, collections). */
    public static final class Selection {
        /**
         * True when at least one node of the kind is selected, even if other kinds are selected
         * with it.
         */
        public final boolean active;

        Selection(boolean active) {
            this.active = active;
        }
    }

    /** The items copied for pasting, as the Database menu labels them. */
    public static final class Clipboard {
        public final List<?> items;

        Clipboard(List<?> items) {
            // A null list becomes an empty one, so toString and the paste checks never see null.
            this.items = items == null ? List.of() : items;
        }

        @Override
        public String toString() {
            // One item shows its own text, three show "3 Items", and none show an empty string.
            if (items.size() == 1) {
                return String.valueOf(items.get(0));
            }
            return items.isEmpty() ? "" : items.size() + " Items";
        }
    }

    private final AppContext app;
    private final Composite composite;
    private final ConnectionTreePanel panel;
    private boolean locked;

    private WindowState(Composite parent, AppContext app) {
        this.app = app;
        composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.fillDefaults().spacing(0, 0).create());
        // Every kind of node is shown: index children, views, system collections and the rest.
        int all = ConnectionTreeContentProvider.SHOW_INDEXES | ConnectionTreeContentProvider.SHOW_BUCKETS
                | ConnectionTreeContentProvider.SHOW_VIEWS | ConnectionTreeContentProvider.SHOW_SYSTEM_COLLECTIONS;
        // The panel's own selection callback does nothing; selection work goes through the
        // listener added here and through addSelectionListener.
        panel = new ConnectionTreePanel(composite, true, all, selection -> { }, null);
        // A double click (or fireSelection(true)) on a collection or view opens its documents, on a GridFS bucket its files.
        getTree().addListener(SWT.DefaultSelection, event -> {
            if (getSelectedNode() instanceof CollectionNode || getSelectedNode() instanceof ViewNode) {
                openSelectedCollection();
            } else if (getSelectedNode() instanceof GridFsBucketNode) {
                GridFsBucketNode bucket = (GridFsBucketNode) getSelectedNode();
                app.openGridFsTab(bucket.getConnection(), bucket.getDatabaseName(), bucket.getName());
            }
        });
    }

    public static WindowState create(Composite parent, AppContext app) {
        return new WindowState(parent, app);
    }

    public Control getControl() {
        return composite;
    }

    public ConnectionTreePanel getConnectionTree() {
        return panel;
    }

    public NodeTreeViewer getTreeViewer() {
        return panel.treeViewer;
    }

    public NodeTreeViewer getViewer() {
        return panel.treeViewer;
    }

    public Tree getTree() {
        return panel.treeViewer.getTree();
    }

    public void addSelectionListener(SelectionListener listener) {
        getTree().addSelectionListener(listener);
    }

    /** Tells the tree's listeners of its current selection, as a click or a double click would. */
    public void fireSelection(boolean doubleClick) {
        Event event = new Event();
        TreeItem[] items = getTree().getSelection();
        // Listeners get the first selected item, or a null item when nothing is selected.
        event.item = items.length == 0 ? null : items[0];
        getTree().notifyListeners(doubleClick ? SWT.DefaultSelection : SWT.Selection, event);
    }

    public void setEnabled(boolean enabled) {
        composite.setEnabled(enabled);
    }

    public boolean isFocused() {
        // The disposal check comes first because SWT throws on isFocusControl for a disposed
        // widget.
        return !getTree().isDisposed() && getTree().isFocusControl();
    }

    /** Locks the connections tree: greyed, it takes no input till unlocked (the Map-Reduce button does, and opens nothing then). */
    public void lockWindow() {
        locked = true;
        // The flag and the tree's enabled state change together; unlock restores both.
        getTree().setEnabled(false);
    }

    public boolean isLocked() {
        return locked;
    }

    public void unlock() {
        locked = false;
        getTree().setEnabled(true);
    }

    public TreeItem[] getSelection() {
        return getTree().getSelection();
    }

    public TreeItem[] getSelectedItems() {
        return getTree().getSelection();
    }

    public List<TreeNode> getSelectedNodes() {
        List<TreeNode> nodes = new ArrayList<>();
        // Non-TreeNode elements are dropped; the order follows the viewer's selection.
        for (Object element : panel.treeViewer.getStructuredSelection().toList()) {
            if (element instanceof TreeNode) {
                nodes.add((TreeNode) element);
            }
        }
        return nodes;
    }

    public TreeNode getSelectedNode() {
        List<TreeNode> nodes = getSelectedNodes();
        return nodes.isEmpty() ? null : nodes.get(0);
    }

    /** The first selected node's connection, database and collection (null parts where it has none). */
    public ConnectionTarget getSelectedTarget() {
        TreeNode node = getSelectedNode();
        if (node == null) {
            return null;
        }
        // An index gives its parent's name as the collection. For example, an index under "orders"
        // yields collection "orders" and that node's database name.
        String database = node instanceof DatabaseNode ? node.getName()
                : node instanceof SelectableNode ? ((SelectableNode) node).getDatabaseName() : null;
        String collection = node instanceof CollectionNode || node instanceof ViewNode ? node.getName()
                : node instanceof IndexNode ? node.getParentNode().getName() : null;
        return new ConnectionTarget(node.getConnection(), database, collection);
    }

    /** The selected collections as (database, collection) pairs with the first one's connection; null when none is selected. */
    public Pair<Connection, List<Pair<String, String>>> getSelectedNamespaces() {
        List<CollectionNode> collections = getSelectedCollections();
        if (collections.isEmpty()) {
            return null;
        }
        List<Pair<String, String>> names = collections.stream()
                .map(node -> Pair.create(node.getDatabaseName(), node.getName())).collect(Collectors.toList());
        // The connection comes from the first collection only, while pairs from every selected
        // collection are listed.
        return Pair.create(collections.get(0).getConnection(), names);
    }

    public List<CollectionNode> getSelectedCollections() {
        return selected(CollectionNode.class);
    }

    public List<ViewNode> getSelectedViews() {
        return selected(ViewNode.class);
    }

    public List<GridFsBucketNode> getSelectedBuckets() {
        return selected(GridFsBucketNode.class);
    }

    /** The selected databases, collections, views, buckets and indexes: connections and folders are not copied. */
    public List<TreeNode> getSelectedItemsToCopy() {
        return getSelectedNodes().stream()
                .filter(node -> !(node instanceof ConnectionNode) && !(node instanceof ContainerNode))
                .collect(Collectors.toList());
    }

    public Selection getViewSelection() {
        return new Selection(!getSelectedViews().isEmpty());
    }

    public Selection getCollectionSelection() {
        return new Selection(!getSelectedCollections().isEmpty());
    }

    private <T> List<T> selected(Class<T> type) {
        return getSelectedNodes().stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
    }

    public Clipboard getClipboard() {
        return new Clipboard(app.getAppService().getCopiedItems());
    }

    /** Only databases, collections and views can be deleted; anything else in the selection blocks it. */
    public static boolean isDeletionBlocked(List<?> nodes) {
        // GridFS buckets count as deletable too, and a placeholder SelectableNode blocks deletion
        // whatever its type. An empty list is never blocked, so callers must check for emptiness
        // themselves, as getSchemaOptions does.
        return nodes.stream().anyMatch(node -> !(node instanceof DatabaseNode) && !(node instanceof CollectionNode)
                && !(node instanceof ViewNode) && !(node instanceof GridFsBucketNode) || node instanceof SelectableNode && ((SelectableNode) node).isPlaceholder());
    }

    /** For the Open, Paste Database items: what the selection's contents allow. */
    public DatabaseOptions getContentOptions() {
        List<TreeNode> nodes = getSelectedNodes();
        DatabaseOptions options = new DatabaseOptions();
        options.canOpen = !nodes.isEmpty();
        // Pasting a database needs exactly one connection or database selected and at least one
        // database among the copied items.
        options.canPasteDatabase = nodes.size() == 1 && all(nodes, ConnectionNode.class, DatabaseNode.class)
                && getClipboard().items.stream().anyMatch(DatabaseNode.class::isInstance);
        options.multipleSelected = nodes.size() > 1;
        return options;
    }

    /** For the other Database menu items: what the selected nodes themselves allow. */
    public DatabaseOptions getSchemaOptions() {
        List<TreeNode> nodes = getSelectedNodes();
        boolean one = nodes.size() == 1;
        boolean databases = all(nodes, DatabaseNode.class);
        boolean collections = all(nodes, CollectionNode.class);
        boolean objects = all(nodes, DatabaseNode.class, CollectionNode.class, ViewNode.class);
        DatabaseOptions options = new DatabaseOptions();
        options.multipleSelected = nodes.size() > 1;
        // Open and View need exactly one database, collection or view. Export accepts several such
        // nodes, and Copy needs every selected node to be a collection.
        options.canOpen = one && objects;
        options.canCopy = collections;
        options.canPaste = one && all(nodes, DatabaseNode.class, CollectionNode.class) && !getClipboard().items.isEmpty();
        options.canDuplicate = one && all(nodes, CollectionNode.class, ViewNode.class);
        options.canRename = one && collections;
        options.canCopyDatabase = databases;
        // isDeletionBlocked is false on an empty list, so emptiness is checked separately.
        options.canDrop = !nodes.isEmpty() && !isDeletionBlocked(nodes);
        options.canRefresh = !nodes.isEmpty();
        options.canAlter = one && collections;
        options.canView = one && objects;
        options.hasSubmenu = !nodes.isEmpty();
        options.canExport = objects;
        options.canImport = one && all(nodes, DatabaseNode.class, CollectionNode.class);
        options.hasProperties = one && databases;
        return options;
    }

    /** For the Index menu. */
    public DatabaseOptions getIndexOptions() {
        List<TreeNode> nodes = getSelectedNodes();
        DatabaseOptions options = new DatabaseOptions();
        options.multipleSelected = nodes.size() > 1;
        // Copy and Drop need every selected node to be an index; creating one needs exactly one
        // database or collection.
        options.canCopyIndex = all(nodes, IndexNode.class);
        options.canCopy = options.canCopyIndex;
        options.canDrop = options.canCopyIndex;
        options.canCreateIndex = nodes.size() == 1 && all(nodes, DatabaseNode.class, CollectionNode.class);
        return options;
    }

    /** True when something is selected and every node is of one of the types. */
    private static boolean all(List<TreeNode> nodes, Class<?>... types) {
        // A plain allMatch is true on an empty stream; the emptiness check makes an empty
        // selection allow nothing.
        return !nodes.isEmpty() && nodes.stream().allMatch(node -> {
            for (Class<?> type : types) {
                if (type.isInstance(node)) {
                    return true;
                }
            }
            return false;
        });
    }

    public DatabaseNode findDatabaseNode(Connection connection, String databaseName) {
        return provider().findDatabaseNode(connection, databaseName);
    }

    private ConnectionTreeContentProvider provider() {
        // This cast assumes the panel's viewer always uses a ConnectionTreeContentProvider.
        return (ConnectionTreeContentProvider) panel.treeViewer.getContentProvider();
    }

    public void selectNode(Object node, boolean reveal) {
        panel.treeViewer.setSelection(new StructuredSelection(node), reveal);
    }

    public void reveal(Connection connection, DatabaseNode database, SelectableNode node, String selectionTab) {
        // The item is found by database and node name under the given connection.
        provider().revealItem(connection, database.getName(), node.getName());
    }

    public void revealConnection(Connection connection, String selectionTab) {
        ConnectionNode node = provider().findConnectionNode(connection);
        // A connection with no node in the tree is ignored.
        if (node != null) {
            selectNode(node, true);
        }
    }

    /**
     * Reads the selected node's children from the server again (a collection's indexes; the collections, views and
     * buckets of a database or its folder), then redraws the whole tree from its nodes.
     */
    public void refresh() {
        TreeNode node = getSelectedNode();
        if (node instanceof CollectionNode) {
            CollectionNode collection = (CollectionNode) node;
            Connection connection = collection.getConnection();
            // The cache entry is evicted first so the reload does not reuse the cached index
            // names.
            connection.getMetadataCache().evict(collection.getDatabaseName(), collection.getName());
            connection.loadIndexNames(collection.getDatabaseName(), collection.getName(), collection.getCollectionType(),
                    error -> UiUtils.runInUiThread(getTree(), () -> {
                        // The old index nodes are cleared first so they are not listed twice. The
                        // IndexNode constructor's result is discarded, so each node joins the
                        // collection through its parent argument.
                        collection.clear();
                        connection.getIndexNames(collection.getDatabaseName(), collection.getName(), collection.getCollectionType())
                                .forEach(index -> new IndexNode(index, collection));
                        panel.treeViewer.refresh(collection, true);
                    }));
        }
        // A folder resolves to its database. A collection is neither a folder nor a database, so
        // only the index branch above runs for it.
        DatabaseNode database = node instanceof ContainerNode ? ((ContainerNode) node).getDatabase()
                : node instanceof DatabaseNode ? (DatabaseNode) node : null;
        if (database != null) {
            database.getConnection().loadDatabaseContents(database.getName(), false,
                    error -> UiUtils.runInUiThread(getTree(), () -> refreshDatabase(database)));
        }
        // This redraws at once from the current nodes; the callbacks above redraw again when their
        // loads finish.
        panel.treeViewer.refresh();
    }

    /** Reads the open connections again, keeping the selected node's connection selected. */
    public void reload() {
        TreeNode node = getSelectedNode();
        // With nothing selected, no connection is kept selected.
        panel.updateView(true, node == null ? null : node.getConnection());
    }

    /** Reads the open connections again, selecting the open connection of the saved one with this id. */
    public void refreshConnection(java.util.UUID id) {
        panel.updateView(true, t3.utils.connman.ConnectionManager.getInstance().getConnection(id));
    }

    public void refreshDatabase(DatabaseNode database) {
        // Each folder is redrawn as soon as it is loaded.
        database.loadFolders(folder -> panel.treeViewer.refresh(folder, true));
    }

    public void refreshDatabase(Connection connection, String databaseName) {
        DatabaseNode database = findDatabaseNode(connection, databaseName);
        if (database != null) {
            refreshDatabase(database);
        }
    }

    /** Asks for a name and selects the first shown node whose label holds it (case ignored). */
    public void showFilter() {
        InputDialog dialog = new InputDialog(getTree().getShell(), "Find", "Name:", "", null);
        // A cancelled dialog or an empty name does nothing.
        if (dialog.open() != Window.OK || dialog.getValue().isEmpty()) {
            return;
        }
        // The needle is lower-cased once here; find lower-cases each label as it goes.
        TreeItem item = find(getTree().getItems(), dialog.getValue().toLowerCase());
        if (item != null) {
            getTree().setSelection(item);
            // A programmatic Tree.setSelection sends no selection event, so listeners are told
            // here.
            fireSelection(false);
        }
    }

    private static TreeItem find(TreeItem[] items, String text) {
        for (TreeItem item : items) {
            if (item.getText().toLowerCase().contains(text)) {
                return item;
            }
            // Only expanded items are searched, depth first, so names inside collapsed branches
            // are not found.
            TreeItem found = item.getExpanded() ? find(item.getItems(), text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public void showSelectCollectionHint() {
        MessageDialogs.showInfo(getTree().getShell(), "Select a Collection",
                "Please select a collection or view in the connection tree in the left-hand pane.");
        getTree().setFocus();
    }

    /** Opens the selected collection's or view's documents. */
    public void openSelectedCollection() {
        TreeNode node = getSelectedNode();
        if (node instanceof CollectionNode) {
            app.openCollectionView(node.getConnection(), ((CollectionNode) node).getDatabaseName(), node.getName());
        } else if (node instanceof ViewNode) {
            app.openView(node.getConnection(), ((ViewNode) node).getDatabaseName(), ((ViewNode) node).definition);
        } else {
            showSelectCollectionHint();
        }
    }

    /** Opens the selected node's editor: its connection's settings, its documents, its view pipeline or its index. */
    public void editSelected() {
        TreeNode node = getSelectedNode();
        if (node instanceof ConnectionNode) {
            app.editConnection();
        } else if (node instanceof CollectionNode) {
            app.editObject(this, node.getConnection(), ((CollectionNode) node).getDatabaseName(), node.getName());
        } else if (node instanceof ViewNode) {
            app.openEditView(node.getConnection(), ((ViewNode) node).getDatabaseName(), ((ViewNode) node).definition);
        } else if (node instanceof IndexNode) {
            app.openSelectedIndex();
        }
    }

    /** IntelliShell on the selected node's connection, database and collection. */
    public void openIntelliShell() {
        ConnectionTarget target = getSelectedTarget();
        if (target == null) {
            showSelectCollectionHint();
            return;
        }
        // The callbacks are no-ops, so nothing here reacts to the shell tab's outcome.
        app.openIntelliShell(app.getTabFolder(), (Connection) target.connection, target.database, target.collection,
                null, panel -> { }, tab -> { }, error -> { });
    }

    /** The SQL tab on the selected node's database (and collection). */
    public void openSqlQuery() {
        ConnectionTarget target = getSelectedTarget();
        // SQL needs at least a database; a bare connection selection gets the hint.
        if (target == null || target.database == null) {
            showSelectCollectionHint();
            return;
        }
        app.openSqlTab(app.getTabFolder(), (Connection) target.connection, target.database, target.collection);
    }

    /** Exports the selected nodes: the wizard starts with them as its sources and asks the format and target. */
    public void exportSelection() {
        // Nodes that ExportSources cannot turn into a source are dropped. If none remain, the hint
        // is shown.
        List<ExportSource> sources = getSelectedNodes().stream().map(ExportSources::fromNode)
                .filter(source -> source != null).collect(Collectors.toList());
        if (sources.isEmpty()) {
            showSelectCollectionHint();
            return;
        }
        ExportWizardState state = new ExportWizardState(sources);
        if (new ExportWizard(getTree().getShell(), state).open() == Window.OK) {
            // The export runs only when the wizard ends with OK, using the source and format
            // chosen in it.
            app.openExport(state.getSource(), state.getFormat(), "T3WizardDialog");
        }
    }
}
