package t3.utils.listeners;

import java.util.List;

import t3.utils.tree.CollectionNode;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.SelectableNode;

/**
 * Hears of changes to the connection tree's model (databases, collections, views, users, roles,
 * scripts added, renamed or removed) to keep open tabs and the tree in step. The main window
 * implements it; the application service tells it what its operations changed on the server.
 */
public interface NodeChangeListener {

    /** The collections, views or buckets are gone from the server. */
    void removeNodes(List<SelectableNode> items);

    /** The databases are gone from the server. */
    void removeDatabases(List<DatabaseNode> items);

    /** The collection's documents changed. */
    void refreshCollectionEditors(CollectionNode collection);

    /**
     * The error of a collection operation, for the window to show.
     */
    void showCollectionError(Throwable e);

    /**
     * The error of a failed database drop, for the window to show.
     */
    void showDropDatabaseError(Throwable t);
}
