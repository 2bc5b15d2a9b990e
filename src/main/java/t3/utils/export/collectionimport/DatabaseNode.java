/*
 * A source-tree node for one database folder of a dump. Its children are CollectionNodes, which
 * add themselves to its list as they are built. The node is importable only once it holds at least
 * one collection.
 */
package t3.utils.export.collectionimport;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import t3.utils.PromptUtils;
import t3.utils.TriState;

/**
 * A database folder of a dump in the source tree; its collections are its children.
 */
class DatabaseNode extends SourceTreeNode {

    private final Path path;
    /**
     * Filled only by CollectionNode's constructor, never by this class.
     */
    private final List<CollectionNode> collections = new ArrayList<>();

    DatabaseNode(String name, TriState selection, Path path) {
        super(name, selection);
        this.path = path;
    }

    List<CollectionNode> getCollections() {
        return collections;
    }

    @Override
    Path getPath() {
        return path;
    }

    @Override
    boolean isValid() {
        return PromptUtils.validateDatabaseName(getName()).isEmpty();
    }

    @Override
    boolean isImportable() {
        // A database folder without any collection files cannot be imported.
        return !collections.isEmpty();
    }

    @Override
    public boolean isCollection() {
        return false;
    }

    @Override
    public String getDatabaseName() {
        return getName();
    }

    @Override
    public String getCollectionName() {
        // A null collection name marks this source as a whole database rather than one collection.
        return null;
    }
}
