/*
 * Fills a database's GridFS folder through NamesFolder.populate, which reads names() and builds a
 * bucket node for each name through createNode.
 */
package t3.utils.tree.folders;

import java.util.List;

import t3.utils.tree.GridFsBucketNode;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.TreeNode;

/**
 * The database's GridFS buckets.
 */
public class BucketsFolder extends NamesFolder {

    public BucketsFolder(DatabaseNode database) {
        super(database, "GridFS Buckets");
    }

    @Override
    protected List<String> names() {
        // populate treats null as not yet cached, loads the database's names and then calls this
        // again.
        return getConnection().getBucketNames(getDatabaseName());
    }

    @Override
    protected TreeNode createNode(String itemName, boolean placeholder) {
        return new GridFsBucketNode(itemName, this, placeholder);
    }

}
