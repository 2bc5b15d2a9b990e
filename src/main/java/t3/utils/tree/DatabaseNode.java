/*
 * Represents one database under a connection node and owns seven folders, all created with the
 * node: collections, views, system collections, buckets, functions, users and roles. The
 * constructor registers the node with its parent connection node, which ignores it when the
 * databases are not listed yet or one of that name is already listed. The collection, view and
 * system-collection lists are filled on first access through their folders, while hasCollection
 * and isEmpty ask the connection on every call. Whether a database is locked or read-only follows
 * only from its name.
 */
package t3.utils.tree;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import t3.utils.tree.folders.BucketsFolder;
import t3.utils.tree.folders.CollectionsFolder;
import t3.utils.tree.folders.ContainerNode;
import t3.utils.tree.folders.FunctionsFolder;
import t3.utils.tree.folders.RolesFolder;
import t3.utils.tree.folders.SystemCollectionsFolder;
import t3.utils.tree.folders.UsersFolder;
import t3.utils.tree.folders.ViewsFolder;

/**
 * A database; its children are folders of collections, views, buckets and the rest.
 */
public class DatabaseNode extends TreeNode {

    private final ConnectionNode parent;
    private final String name;
    private final CollectionsFolder collectionsFolder;
    private final ViewsFolder viewsFolder;
    private final SystemCollectionsFolder systemCollectionsFolder;
    private final BucketsFolder bucketsFolder;
    private final FunctionsFolder functionsFolder;
    private final UsersFolder usersFolder;
    private final RolesFolder rolesFolder;

    public DatabaseNode(ConnectionNode parent, String name) {
        this.parent = parent;
        this.name = name;
        collectionsFolder = new CollectionsFolder(this);
        viewsFolder = new ViewsFolder(this);
        systemCollectionsFolder = new SystemCollectionsFolder(this);
        bucketsFolder = new BucketsFolder(this);
        functionsFolder = new FunctionsFolder(this);
        usersFolder = new UsersFolder(this);
        rolesFolder = new RolesFolder(this);
        // Called last, so the node is fully built before its parent takes it. While
        // ConnectionNode.getDatabases builds nodes, its list is still null, so this call does
        // nothing there and that listing adds the node itself.
        parent.add(this);
    }

    /** A selection to copy holds at least one item. */
    public static boolean hasInvalidSelection(List<?> selection) {
        // A null or empty selection is invalid; one item is enough.
        return selection == null || selection.isEmpty();
    }

    @Override
    public TreeNode getParentNode() {
        return parent;
    }

    @Override
    public String getName() {
        return name;
    }

    /** A database always has its folders. */
    public boolean isLeaf() {
        return false;
    }

    /** Fills the folders of names from the connection's cache and calls refresh with each. */
    public void loadFolders(Consumer<Object> refresh) {
        // Only these four folders are filled here, all before any refresh; the functions, users
        // and roles folders are left as they are.
        collectionsFolder.populate();
        viewsFolder.populate();
        systemCollectionsFolder.populate();
        bucketsFolder.populate();
        refresh.accept(collectionsFolder);
        refresh.accept(viewsFolder);
        refresh.accept(systemCollectionsFolder);
        refresh.accept(bucketsFolder);
    }

    public CollectionsFolder getCollectionsFolder() {
        return collectionsFolder;
    }

    public ViewsFolder getViewsFolder() {
        return viewsFolder;
    }

    public SystemCollectionsFolder getSystemCollectionsFolder() {
        return systemCollectionsFolder;
    }

    public BucketsFolder getBucketsFolder() {
        return bucketsFolder;
    }

    public FunctionsFolder getFunctionsFolder() {
        return functionsFolder;
    }

    public UsersFolder getUsersFolder() {
        return usersFolder;
    }

    public RolesFolder getRolesFolder() {
        return rolesFolder;
    }

    public boolean isCollectionsLoaded() {
        return collectionsFolder.isLoaded();
    }

    public boolean isViewsLoaded() {
        return viewsFolder.isLoaded();
    }

    public boolean isSystemCollectionsLoaded() {
        return systemCollectionsFolder.isLoaded();
    }

    public List<TreeNode> getCollections() {
        // The folder is filled only when it is not loaded yet, so later calls reuse its items;
        // views and system collections below follow the same rule.
        if (!isCollectionsLoaded()) {
            collectionsFolder.populate();
        }
        return collectionsFolder.getItems();
    }

    public List<TreeNode> getViews() {
        if (!isViewsLoaded()) {
            viewsFolder.populate();
        }
        return viewsFolder.getItems();
    }

    public List<TreeNode> getSystemCollections() {
        if (!isSystemCollectionsLoaded()) {
            systemCollectionsFolder.populate();
        }
        return systemCollectionsFolder.getItems();
    }

    /** The system collections loaded in the tree. */
    public List<DatabaseObjectNode> getSpecialCollections() {
        // Keeps only the items that are DatabaseObjectNode instances, cast to that type.
        return getSystemCollections().stream().filter(n -> n instanceof DatabaseObjectNode)
            .map(n -> (DatabaseObjectNode) n).collect(Collectors.toList());
    }

    public void forEachFolder(Consumer<ContainerNode> action) {
        // Calls the action on all seven folders, in this fixed order.
        List.of(collectionsFolder, viewsFolder, systemCollectionsFolder, bucketsFolder, functionsFolder, usersFolder, rolesFolder)
            .forEach(action);
    }

    public CollectionNode findCollection(String collectionName) {
        // The child found is cast, so it must be a CollectionNode or null; the two lookups below
        // cast in the same way.
        return (CollectionNode) collectionsFolder.findChild(collectionName);
    }

    public ViewNode findView(String viewName) {
        return (ViewNode) viewsFolder.findChild(viewName);
    }

    public GridFsBucketNode findGridFsBucket(String bucketName) {
        return (GridFsBucketNode) bucketsFolder.findChild(bucketName);
    }

    /** Whether a collection or view has the name on the server (collections and views share names). */
    public boolean hasCollection(String collectionName) {
        // The view names are checked only when the name is not among the collection names; both
        // lists come from the connection on every call.
        List<String> collections = getConnection().loadCollectionNames(name, true, null, false);
        return collections.contains(collectionName) || getConnection().getViewNames(name).contains(collectionName);
    }

    /** A database without collections. */
    public boolean isEmpty() {
        // Only the collection-name list is checked, so views are not considered.
        return getConnection().loadCollectionNames(name, true, null, false).isEmpty();
    }

    /** Its connection is closed: nothing can be opened on it. */
    public boolean isUnavailable() {
        return !getConnection().isConnected();
    }

    /** The database of externally authenticated users. */
    public static boolean isExternal(String name) {
        return "$external".equals(name);
    }

    /** The databases the server keeps for itself take no copies. */
    public boolean isLocked() {
        // Exact, case-sensitive match on admin, local and config.
        return Set.of("admin", "local", "config").contains(name);
    }

    public boolean isReadOnly() {
        // Read-only is the same as locked; SelectableNode.isReadOnly uses this for every node
        // under the database.
        return isLocked();
    }

}
