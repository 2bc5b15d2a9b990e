/*
 * A source-tree node for one collection file. Its database and collection names come from the
 * parent DatabaseNode and its own name. It joins the parent's collection list as it is built, so
 * the parent always lists every node made for it.
 */
package t3.utils.export.collectionimport;

import java.nio.file.Path;
import java.nio.file.Paths;

import t3.utils.PromptUtils;
import t3.utils.TriState;

/**
 * A collection file of a dump in the source tree, under its database.
 */
class CollectionNode extends SourceTreeNode {

    private final DatabaseNode parent;
    private final String filePath;

    CollectionNode(String name, DatabaseNode parent, String filePath, TriState selection) {
        super(name, selection);
        this.parent = parent;
        this.filePath = filePath;
        // Each construction adds another entry, so building a node twice for one file lists it
        // twice.
        parent.getCollections().add(this);
    }

    String getFilePath() {
        return filePath;
    }

    @Override
    DatabaseNode getParent() {
        return parent;
    }

    @Override
    Path getPath() {
        // The Path is parsed again from the stored string on each call.
        return Paths.get(filePath);
    }

    @Override
    boolean isValid() {
        // The name counts as valid when the validator returns an empty message.
        return PromptUtils.validateCollectionName(getName()).isEmpty();
    }

    @Override
    public boolean isCollection() {
        return true;
    }

    @Override
    public String getDatabaseName() {
        return parent.getName();
    }

    @Override
    public String getCollectionName() {
        return getName();
    }

    @Override
    public String toString() {
        // For example, collection "users" under database "admin" prints as "admin.users".
        return parent.getName() + "." + getName();
    }
}
