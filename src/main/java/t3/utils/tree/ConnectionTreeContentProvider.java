/*
 * Supplies the JFace tree viewer with the connection tree. getElements takes a List as the roots;
 * below a connection sit an optional replica set node and the databases, then per-database
 * folders, then collections, views, buckets, indexes, functions, users and roles. getChildren
 * dispatches on node type. The folder loaders ask the Connection for names and populate the folder
 * at once when a list comes back, and the callback they pass does the populating, refreshing and
 * re-selecting on the UI thread. Which folders appear depends on the options bitmask fixed at
 * construction and on three include flags set through setters. selectionKey is shared by the
 * loaders, so a pending selection is restored once and then cleared.
 */
package t3.utils.tree;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import t3.utils.analytics.UsageLogger;
import t3.utils.connman.Connection;
import t3.utils.connman.version.MongoVersion;
import t3.utils.swt.UiUtils;
import t3.utils.tree.folders.BucketsFolder;
import t3.utils.tree.folders.CollectionsFolder;
import t3.utils.tree.folders.ContainerNode;
import t3.utils.tree.folders.FunctionsFolder;
import t3.utils.tree.folders.RolesFolder;
import t3.utils.tree.folders.SystemCollectionsFolder;
import t3.utils.tree.folders.UsersFolder;
import t3.utils.tree.folders.ViewsFolder;

/**
 * Content provider for the connection tree.
 */
public class ConnectionTreeContentProvider implements ITreeContentProvider {

    /**
     * Options is a bitmask of the SHOW_ constants; SHOW_INDEXES | SHOW_VIEWS gives 5, which turns on index
     * children under collections and the views folder.
     */
    private final TreeViewer viewer;
    /**
     * Pending selection in the form databaseName or databaseName.collectionName. The folder
     * callbacks compare it with databaseName + "." + childName, select the first match and reset
     * it to empty, so it fires only once. A key holding only a database name therefore never
     * matches a folder child.
     */
    private String selectionKey = "";
    /**
     * Fixed at construction; each branch tests it as (options & SHOW_X) > 0 every time children or
     * hasChildren are requested.
     */
    private final int options;

    /**
     * Distinct powers of two so they can be OR-ed together; options 0 shows only the collections
     * folder under a database, plus whatever folders the include flags add.
     */
    public final static int SHOW_INDEXES = 1;
    public final static int SHOW_BUCKETS = 2;
    public final static int SHOW_VIEWS = 4;
    public final static int SHOW_SYSTEM_COLLECTIONS = 8;

    /**
     * Set through the setters at the end of the class and read on every getChildren call for a
     * database, so a change shows only once the viewer asks for that database's children again.
     */
    private boolean includeFunctions;
    private boolean includeUsers;
    private boolean includeRoles;

    /**
     * Uses options 0: no index children and no buckets, views or system-collections folder.
     */
    public ConnectionTreeContentProvider(TreeViewer viewer) {
        this(viewer, 0);
    }

    public ConnectionTreeContentProvider(TreeViewer viewer, int options) {
        this.viewer = viewer;
        this.options = options;
    }

    /**
     * Example: ("shop", "orders") gives shop.orders, while a null or empty collection name leaves
     * just shop.
     */
    public void setSelectionKey(String databaseName, String collectionName) {
        selectionKey = databaseName;
        if (!Strings.isNullOrEmpty(collectionName)) {
            selectionKey = selectionKey + "." + collectionName;
        }
    }

    /**
     * Dispatches on node type and the first matching branch wins. Folder branches trigger lazy
     * loading and return whatever the folder holds at that moment, which may be empty until its
     * load completes. Any node type not listed yields an empty array.
     */
    @Override
    public Object[] getChildren(Object node) {
        if (node instanceof ConnectionNode) {
            ConnectionNode connection = (ConnectionNode) node;
            List<Object> children = new ArrayList<>(connection.getDatabases());
            UsageLogger.INSTANCE.logDatabaseCount(connection, children.size());
            ReplicaSetNode replicaSetNode = connection.getReplicaSetNode();
            if (replicaSetNode != null) {
                // Whenever the connection reports a change, the listener refreshes the replica set
                // node on the UI thread, so the servers listed under it are fetched again.
                connection.getConnection().addChangeListener(() -> UiUtils.runInUiThread(viewer, () -> viewer.refresh(replicaSetNode, true)));
                // Inserted at index 0 so the replica set appears above the databases.
                children.add(0, replicaSetNode);
            }
            return children.toArray();
        } else if (node instanceof DatabaseNode) {
            DatabaseNode database = (DatabaseNode) node;
            List<Object> nodes = new ArrayList<>();
            // A leaf database gets no folders, and hasChildren agrees by showing no expander for
            // it.
            if (!database.isLeaf()) {
                nodes.add(database.getCollectionsFolder());
                // The views folder needs both SHOW_VIEWS and a server at version 3.4 or later; an
                // older server never shows it, whatever the options.
                if (database.getConnection().isVersionAtLeast(MongoVersion.of(3, 4)) && (options & SHOW_VIEWS) > 0) {
                    nodes.add(database.getViewsFolder());
                }
                if ((options & SHOW_BUCKETS) > 0) {
                    nodes.add(database.getBucketsFolder());
                }
                if ((options & SHOW_SYSTEM_COLLECTIONS) > 0) {
                    nodes.add(database.getSystemCollectionsFolder());
                }
                if (includeFunctions) {
                    nodes.add(database.getFunctionsFolder());
                }
                if (includeUsers) {
                    nodes.add(database.getUsersFolder());
                }
                if (includeRoles) {
                    nodes.add(database.getRolesFolder());
                }
                // The folders are returned right away; loadConnectionChildren fetches the database
                // contents and refreshes the folders when they are ready.
                if (!database.isCollectionsLoaded()) {
                    loadConnectionChildren(database);
                }
            }
            return nodes.toArray();
        } else if (node instanceof BucketsFolder) {
            return loadBuckets((BucketsFolder) node);
        } else if (node instanceof SystemCollectionsFolder) {
            return loadSystemCollections((SystemCollectionsFolder) node);
        } else if (node instanceof CollectionsFolder) {
            return loadCollections((CollectionsFolder) node);
        } else if (node instanceof ViewsFolder) {
            return loadViews((ViewsFolder) node);
        } else if ((options & SHOW_INDEXES) > 0 && node instanceof CollectionNode) {
            return loadIndexes((CollectionNode) node);
        } else if (node instanceof ReplicaSetNode) {
            return ((ReplicaSetNode) node).getServers().toArray();
        } else if (node instanceof FunctionsFolder) {
            return loadFunctions((FunctionsFolder) node);
        } else if (node instanceof UsersFolder) {
            return loadUsers((UsersFolder) node);
        } else if (node instanceof RolesFolder) {
            return loadRoles((RolesFolder) node);
        } else {
            return new Object[]{};
        }
    }

    /**
     * Returns the folder's current items and, if the folder is not loaded yet, asks the connection
     * for the collection names. A non-null list means the names are available now, so the folder
     * is populated and refreshed at once. The callback repopulates on the UI thread whenever the
     * connection invokes it, logs the count and re-selects the child named by selectionKey.
     */
    private Object[] loadCollections(CollectionsFolder collectionsNode) {
        Connection connection = collectionsNode.getConnection();
        if (!collectionsNode.isLoaded()) {
            Logger.debug("CTCP: Loading collection names for " + collectionsNode.getDatabaseName());
            List<String> names = connection.loadCollectionNames(collectionsNode.getDatabaseName(), false, e -> UiUtils.runInUiThread(viewer, () -> {
                collectionsNode.populate();
                UsageLogger.INSTANCE.logCollectionCount(collectionsNode.getDatabase(), collectionsNode.getItems().size());
                CollectionNode selected = null;
                if (!selectionKey.isEmpty()) {
                    for (Object child : collectionsNode.getItems()) {
                        // Every item in a collections folder is cast to CollectionNode, so the
                        // folder must hold only those.
                        CollectionNode collnode = (CollectionNode) child;
                        if (selectionKey.equals(collectionsNode.getDatabaseName() + "." + collnode.getName())) {
                            Logger.debug("re-selecting previously selected item");
                            selectionKey = "";
                            selected = collnode;
                            break;
                        }
                    }
                }
                // The refresh runs before setSelection, so the chosen node already has a tree item
                // when the viewer looks for it.
                viewer.refresh(collectionsNode, true);
                if (selected == null) {
                    return;
                }
                viewer.setSelection(new StructuredSelection(selected));
            }), true);

            if (names != null) {
                collectionsNode.populate();
                refreshNode(collectionsNode);
            }
        }
        return collectionsNode.getItems().toArray();
    }

    /**
     * Redraw is switched off across the refresh and update, and the finally block turns it back on
     * even if refresh throws. The work is sent to the UI thread, so this method can be handed to
     * loaders as a callback.
     */
    private void refreshNode(Object model) {
        UiUtils.runInUiThread(viewer, () -> {
            viewer.getTree().setRedraw(false);
            try {
                viewer.refresh(model, true);
                viewer.update(model, null);
            } finally {
                viewer.getTree().setRedraw(true);
            }
        });
    }

    /**
     * Same pattern as loadCollections but for views, whose children are ViewNode; the view count
     * is also logged through logCollectionCount.
     */
    private Object[] loadViews(ViewsFolder viewsNode) {
        Connection connection = viewsNode.getConnection();
        if (!viewsNode.isLoaded()) {
            Logger.debug("CTCP: Loading view names for " + viewsNode.getDatabaseName());
            List<String> names = connection.loadViewNames(viewsNode.getDatabaseName(), e -> UiUtils.runInUiThread(viewer, () -> {
                viewsNode.populate();
                UsageLogger.INSTANCE.logCollectionCount(viewsNode.getDatabase(), viewsNode.getItems().size());
                ViewNode selected = null;
                if (!selectionKey.isEmpty()) {
                    for (Object child : viewsNode.getItems()) {
                        ViewNode viewnode = (ViewNode) child;
                        if (selectionKey.equals(viewsNode.getDatabaseName() + "." + viewnode.getName())) {
                            Logger.debug("re-selecting previously selected item");
                            selectionKey = "";
                            selected = viewnode;
                            break;
                        }
                    }
                }
                viewer.refresh(viewsNode, true);
                if (selected != null) {
                    viewer.setSelection(new StructuredSelection(selected));
                }
            }));

            if (names != null) {
                viewsNode.populate();
                refreshNode(viewsNode);
            }
        }
        return viewsNode.getItems().toArray();
    }

    /**
     * Same pattern for system collections, whose children are cast to CollectionNode when matching
     * selectionKey.
     */
    private Object[] loadSystemCollections(SystemCollectionsFolder systemCollections) {
        Connection connection = systemCollections.getConnection();
        if (!systemCollections.isLoaded()) {
            Logger.debug("CTCP: Loading system collection names for " + systemCollections.getDatabaseName());
            List<String> names = connection.loadSystemCollectionNames(systemCollections.getDatabaseName(), e -> UiUtils.runInUiThread(viewer, () -> {
                systemCollections.populate();
                UsageLogger.INSTANCE.logCollectionCount(systemCollections.getDatabase(), systemCollections.getItems().size());
                CollectionNode selected = null;
                if (!selectionKey.isEmpty()) {
                    for (Object child : systemCollections.getItems()) {
                        CollectionNode collnode = (CollectionNode) child;
                        if (selectionKey.equals(systemCollections.getDatabaseName() + "." + collnode.getName())) {
                            Logger.debug("re-selecting previously selected item");
                            selectionKey = "";
                            selected = collnode;
                            break;
                        }
                    }
                }
                viewer.refresh(systemCollections, true);
                if (selected != null) {
                    viewer.setSelection(new StructuredSelection(selected));
                }
            }), true);

            if (names != null) {
                systemCollections.populate();
                refreshNode(systemCollections);
            }
        }
        return systemCollections.getItems().toArray();
    }

    /**
     * Same pattern for GridFS buckets, whose children are GridFsBucketNode.
     */
    private Object[] loadBuckets(BucketsFolder bucketsNode) {
        Connection connection = bucketsNode.getConnection();
        if (!bucketsNode.isLoaded()) {
            Logger.debug("CTCP: Loading bucket names for " + bucketsNode.getDatabaseName());
            List<String> names = connection.loadBucketNames(bucketsNode.getDatabaseName(), e -> UiUtils.runInUiThread(viewer, () -> {
                bucketsNode.populate();
                UsageLogger.INSTANCE.logCollectionCount(bucketsNode.getDatabase(), bucketsNode.getItems().size());
                GridFsBucketNode selected = null;
                if (!selectionKey.isEmpty()) {
                    for (Object child : bucketsNode.getItems()) {
                        GridFsBucketNode bucketNode = (GridFsBucketNode) child;
                        if (selectionKey.equals(bucketsNode.getDatabaseName() + "." + bucketNode.getName())) {
                            Logger.debug("re-selecting previously selected item");
                            selectionKey = "";
                            selected = bucketNode;
                            break;
                        }
                    }
                }
                viewer.refresh(bucketsNode, true);
                if (selected != null) {
                    viewer.setSelection(new StructuredSelection(selected));
                }
            }));

            if (names != null) {
                bucketsNode.populate();
                refreshNode(bucketsNode);
            }
        }
        return bucketsNode.getItems().toArray();
    }

    /**
     * Fetches the database's contents. When names come back at once, the folders are loaded and
     * only the collections folder is expanded. The callback instead loads the folders, refreshes
     * the collections, views, system collections and buckets folders, and expands collections.
     * Both paths pass refreshNode to loadFolders so each folder can redraw itself.
     */
    private void loadConnectionChildren(DatabaseNode database) {
        List<String> names = database.getConnection().loadDatabaseContents(database.getName(), false, e -> UiUtils.runInUiThread(viewer, () -> {
            database.loadFolders(ConnectionTreeContentProvider.this::refreshNode);
            // Redraw stays off across the four refreshes and the expansion so they repaint
            // together.
            viewer.getTree().setRedraw(false);
            try {
                viewer.refresh(database.getCollectionsFolder(), true);
                viewer.refresh(database.getViewsFolder(), true);
                viewer.refresh(database.getSystemCollectionsFolder(), true);
                viewer.refresh(database.getBucketsFolder(), true);
                // Expanding the collections folder shows its children without a click.
                viewer.setExpandedState(database.getCollectionsFolder(), true);
            } finally {
                viewer.getTree().setRedraw(true);
            }
        }));

        if (names != null) {
            database.loadFolders(ConnectionTreeContentProvider.this::refreshNode);
            UiUtils.runInUiThread(viewer, () -> {
                viewer.getTree().setRedraw(false);
                try {
                    viewer.setExpandedState(database.getCollectionsFolder(), true);
                } finally {
                    viewer.getTree().setRedraw(true);
                }
            });
        }
    }

    /**
     * Unlike the other loaders it is protected, so a subclass can override it. The index nodes are
     * not kept in a local list: each IndexNode is built with the collection as its parent, and the
     * result is read back from collection.getIndexes().
     */
    protected Object[] loadIndexes(CollectionNode collection) {
        Connection connection = collection.getConnection();
        if (!collection.isIndexesLoaded()) {
            Logger.debug("Loading index names");
            List<String> indexes = connection.loadIndexNames(collection.getDatabaseName(), collection.getName(), collection.getCollectionType(), e -> UiUtils.runInUiThread(viewer, () -> {
                // The collection is cleared before rebuilding. The names are read afresh with
                // getIndexNames rather than taken from the callback argument.
                collection.clear();
                List<String> moreindexes = connection.getIndexNames(collection.getDatabaseName(), collection.getName(), collection.getCollectionType());
                // A null list leaves the collection with no index children after the clear.
                if (moreindexes != null) {
                    for (String index : moreindexes) {
                        new IndexNode(index, collection);
                    }
                }
                viewer.refresh(collection, true);
            }));

            if (indexes != null) {
                collection.clear();
                for (String index : indexes) {
                    new IndexNode(index, collection);
                }
            }
        }
        return collection.getIndexes().toArray();
    }

    /**
     * Functions, users and roles folders load themselves through loadContents and are given
     * refreshNode to redraw once filled.
     */
    private Object[] loadFunctions(FunctionsFolder functionsNode) {
        if (!functionsNode.isLoaded()) {
            Logger.debug("Loading function names for database: " + functionsNode.getDatabaseName());
            functionsNode.loadContents(this::refreshNode);
        }

        return functionsNode.getItems().toArray();
    }

    /**
     * Same delegation as loadFunctions, for the users folder.
     */
    private Object[] loadUsers(UsersFolder usersNode) {
        if (!usersNode.isLoaded()) {
            Logger.debug("Loading user names for database: " + usersNode.getDatabaseName());
            usersNode.loadContents(this::refreshNode);
        }

        return usersNode.getItems().toArray();
    }

    /**
     * Same delegation as loadFunctions, for the roles folder.
     */
    private Object[] loadRoles(RolesFolder rolesNode) {
        if (!rolesNode.isLoaded()) {
            Logger.debug("Loading role names for database: " + rolesNode.getDatabaseName());
            rolesNode.loadContents(this::refreshNode);
        }

        return rolesNode.getItems().toArray();
    }

    @Override
    public Object getParent(Object model) {
        // Elements that are not tree nodes report no parent, so the viewer treats them as roots.
        if (model instanceof TreeNode) {
            return ((TreeNode) model).getParentNode();
        }
        return null;
    }

    /**
     * Decides whether the expander shows without calling any loader. A folder shows one only once
     * it already holds items, a collection only when SHOW_INDEXES is set and it has indexes, and a
     * replica set node always shows one, even before its servers are known.
     */
    @Override
    public boolean hasChildren(Object model) {
        if (model instanceof ConnectionNode) {
            return !((ConnectionNode) model).getDatabases().isEmpty();
        } else if (model instanceof DatabaseNode) {
            return !((DatabaseNode) model).isLeaf();
        } else if (model instanceof ContainerNode) {
            return !((ContainerNode) model).getItems().isEmpty();
        } else if ((options & SHOW_INDEXES) > 0 && model instanceof CollectionNode) {
            return !((CollectionNode) model).getIndexes().isEmpty();
        } else if (model instanceof ReplicaSetNode) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only a List input supplies roots; any other input, null included, gives an empty tree.
     */
    @Override
    public Object[] getElements(Object model) {
        if (model instanceof List) {
            try {
                return ((List<?>) model).toArray();
            } catch (ClassCastException cce) {
                return new Object[0];
            }
        } else {
            return new Object[0];
        }
    }

    @Override
    public void dispose() {
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

    /**
     * Searches only the top-level tree items, matching the connection by reference and the
     * database by name. setSelection with reveal true scrolls and expands so the node becomes
     * visible.
     */
    public void selectDatabase(Connection connection, String dbName) {
        DatabaseNode selected = null;
        for (TreeItem item : viewer.getTree().getItems()) {
            if (item.getData() instanceof ConnectionNode) {
                if (((ConnectionNode) item.getData()).getConnection() == connection) {
                    for (DatabaseNode dbnode : ((ConnectionNode) item.getData()).getDatabases()) {
                        if (dbnode.getName().equals(dbName)) {
                            selected = dbnode;
                            break;
                        }
                    }
                }
            }
        }
        if (selected != null) {
            viewer.setSelection(new StructuredSelection(selected), true);
        }
    }

    /**
     * Expands the database first, then populates and refreshes any of its collections, system
     * collections or views folders not yet loaded, so their children have tree items. The name is
     * looked up in those three folders; the matching folder is expanded before its node is
     * selected and revealed. The labelled break ends the whole search at the first match, and if
     * nothing matches the selection is left alone.
     */
    public void revealItem(Connection connection, String dbName, String collName) {
        SelectableNode selected = null;
        outer:
        for (TreeItem item : viewer.getTree().getItems()) {
            if (item.getData() instanceof ConnectionNode) {
                if (((ConnectionNode) item.getData()).getConnection() == connection) {
                    for (DatabaseNode dbnode : ((ConnectionNode) item.getData()).getDatabases()) {
                        if (dbnode.getName().equals(dbName)) {
                            viewer.setExpandedState(dbnode, true);

                            if (!dbnode.isCollectionsLoaded()) {
                                // The refresh that follows creates the tree items that the later
                                // setSelection needs.
                                dbnode.getCollectionsFolder().populate();
                                viewer.refresh(dbnode.getCollectionsFolder(), true);
                            }
                            if (!dbnode.isSystemCollectionsLoaded()) {
                                dbnode.getSystemCollectionsFolder().populate();
                                viewer.refresh(dbnode.getSystemCollectionsFolder(), true);
                            }
                            if (!dbnode.isViewsLoaded()) {
                                dbnode.getViewsFolder().populate();
                                viewer.refresh(dbnode.getViewsFolder(), true);
                            }

                            // the first match, searched in collections, system collections and views, wins
                            for (Object child : dbnode.getCollections()) {
                                CollectionNode node = (CollectionNode) child;
                                if (node.getName().equals(collName)) {
                                    viewer.setExpandedState(dbnode.getCollectionsFolder(), true);
                                    selected = node;
                                    break outer;
                                }
                            }

                            for (Object child : dbnode.getSystemCollections()) {
                                DatabaseObjectNode node = (DatabaseObjectNode) child;
                                if (node.getName().equals(collName)) {
                                    viewer.setExpandedState(dbnode.getSystemCollectionsFolder(), true);
                                    selected = node;
                                    break outer;
                                }
                            }

                            for (Object child : dbnode.getViews()) {
                                ViewNode node = (ViewNode) child;
                                if (node.getName().equals(collName)) {
                                    viewer.setExpandedState(dbnode.getViewsFolder(), true);
                                    selected = node;
                                    break outer;
                                }
                            }
                        }
                    }
                }
            }
        }

        if (selected != null) {
            viewer.setSelection(new StructuredSelection(selected), true);
        }
    }

    /**
     * Returns the first top-level connection node whose Connection is the same object, or null.
     */
    public ConnectionNode findConnectionNode(Connection connection) {
        for (TreeItem item : viewer.getTree().getItems()) {
            if (item.getData() instanceof ConnectionNode) {
                ConnectionNode data = (ConnectionNode) item.getData();
                if (data.getConnection() == connection) {
                    return data;
                }
            }
        }

        return null;
    }

    /**
     * Same search as selectDatabase, but returns the node instead of selecting it; null when
     * neither the connection nor the name is found.
     */
    public DatabaseNode findDatabaseNode(Connection connection, String dbName) {
        for (TreeItem item : viewer.getTree().getItems()) {
            if (item.getData() instanceof ConnectionNode) {
                if (((ConnectionNode) item.getData()).getConnection() == connection) {
                    for (DatabaseNode dbnode : ((ConnectionNode) item.getData()).getDatabases()) {
                        if (dbnode.getName().equals(dbName)) {
                            return dbnode;
                        }
                    }
                }
            }
        }

        return null;
    }

    public void setIncludeFunctions(boolean includeFunctions) {
        this.includeFunctions = includeFunctions;
    }

    public void setIncludeUsers(boolean includeUsers) {
        this.includeUsers = includeUsers;
    }

    public void setIncludeRoles(boolean includeRoles) {
        this.includeRoles = includeRoles;
    }

}
