/*
 * Fills the Views folder through NamesFolder.populate, making a ViewNode for each cached view name
 * with that view's definition fetched from the connection.
 */
package t3.utils.tree.folders;

import java.util.List;

import t3.utils.connman.ViewInfo;

import t3.utils.tree.ViewNode;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.TreeNode;

/**
 * The database's views.
 */
public class ViewsFolder extends NamesFolder {

    public ViewsFolder(DatabaseNode database) {
        super(database, "Views");
    }

    @Override
    protected List<String> names() {
        return getConnection().getViewNames(getDatabaseName());
    }

    @Override
    protected TreeNode createNode(String itemName, boolean placeholder) {
        // The placeholder, built by the super constructor, gets an empty ViewInfo, so no lookup is
        // made for a null name.
        return new ViewNode(placeholder ? new ViewInfo(null, null) : getConnection().getViewInfo(getDatabaseName(), itemName), this, placeholder);
    }

}
