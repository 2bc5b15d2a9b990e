/*
 * Fills the System folder through NamesFolder.populate, making a plain DatabaseObjectNode for each
 * cached system collection name rather than a CollectionNode.
 */
package t3.utils.tree.folders;

import java.util.List;

import t3.utils.tree.DatabaseObjectNode;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.TreeNode;

/**
 * The database's system collections.
 */
public class SystemCollectionsFolder extends NamesFolder {

    public SystemCollectionsFolder(DatabaseNode database) {
        super(database, "System");
    }

    @Override
    protected List<String> names() {
        return getConnection().getSystemCollectionNames(getDatabaseName());
    }

    @Override
    protected TreeNode createNode(String itemName, boolean placeholder) {
        // The placeholder also comes from here, called by the super constructor with a null name.
        return new DatabaseObjectNode(itemName, this, placeholder);
    }

}
