/*
 * Fills the Collections folder through NamesFolder.populate, turning each cached collection name
 * into a CollectionNode under this folder.
 */
package t3.utils.tree.folders;

import java.util.List;

import t3.utils.tree.CollectionNode;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.TreeNode;

/**
 * The database's collections, system collections aside.
 */
public class CollectionsFolder extends NamesFolder {

    public CollectionsFolder(DatabaseNode database) {
        // The super constructor calls createNode for the placeholder before this constructor's
        // body runs, so createNode must not use fields of this class.
        super(database, "Collections");
    }

    @Override
    protected List<String> names() {
        return getConnection().getCollectionNames(getDatabaseName(), false);
    }

    @Override
    protected TreeNode createNode(String itemName, boolean placeholder) {
        return new CollectionNode(itemName, this, placeholder);
    }

}
