package t3.utils.tree.folders;

import java.util.List;

import org.pmw.tinylog.Logger;

import t3.utils.tree.DatabaseNode;

/**
 * A folder whose items are names of the database's listCollections reply, which the connection
 * caches.
 */
abstract class NamesFolder extends ContainerNode {

    NamesFolder(DatabaseNode database, String name) {
        super(database, name);
    }

    /** The cached names, null when the database's names are not loaded. */
    protected abstract List<String> names();

    /** Fills the folder from the cached names, loading them first (in this thread) if need be. */
    public void populate() {
        // First try the connection's cache.
        List<String> names = names();
        if (names == null) {
            try {
                // Loads in the calling thread, so populate() blocks until the reply comes.
                getConnection().loadCollectionNames(getDatabaseName(), false, null, false);
                names = names();
            } catch (RuntimeException e) {
                // On failure the error is only logged, and names stays null.
                Logger.error(e, "Loading the names of " + getDatabaseName() + " failed");
            }
        }
        // names is still null here if loading failed.
        setItems(names);
    }

}
