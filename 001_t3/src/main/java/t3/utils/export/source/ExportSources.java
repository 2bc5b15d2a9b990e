package t3.utils.export.source;

import t3.utils.tree.CollectionNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.SelectableNode;
import t3.utils.tree.TreeNode;
import t3.utils.tree.ViewNode;

/**
 * The export source of a connection tree node.
 */
public final class ExportSources {

    private ExportSources() {
    }

    /**
     * The source of a connection, database, collection or view node; null for any other object.
     */
    public static ExportSource fromNode(Object node) {
        if (!(node instanceof TreeNode) || ((TreeNode) node).getConnection() == null) {
            return null;
        }
        TreeNode treeNode = (TreeNode) node;
        if (node instanceof ConnectionNode) {
            return new ConnectionSource(treeNode.getConnection().getId());
        } else if (node instanceof DatabaseNode) {
            return new DatabaseSource(treeNode.getConnection().getId(), treeNode.getName());
        } else if (node instanceof ViewNode) {
            return new ViewSource(treeNode.getConnection().getId(), ((SelectableNode) node).getDatabaseName(), treeNode.getName());
        } else if (node instanceof CollectionNode) {
            return new CollectionSource(treeNode.getConnection().getId(), ((SelectableNode) node).getDatabaseName(), treeNode.getName());
        }
        return null;
    }
}
