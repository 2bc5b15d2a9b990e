/*
 * Maps a connection tree node to the export source it stands for. It also offers type tests that
 * tell index, function, placeholder, user, role and system-collection nodes apart by their class
 * or by the folder they sit in.
 */
package t3.utils.export.source;

import t3.utils.tree.CollectionNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.FunctionNode;
import t3.utils.tree.IndexNode;
import t3.utils.tree.SelectableNode;
import t3.utils.tree.TreeNode;
import t3.utils.tree.UserRoleNode;
import t3.utils.tree.ViewNode;
import t3.utils.tree.folders.RolesFolder;
import t3.utils.tree.folders.SystemCollectionsFolder;
import t3.utils.tree.folders.UsersFolder;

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
        // Anything that isn't a tree node, or a node with no connection, has no source.
        if (!(node instanceof TreeNode) || ((TreeNode) node).getConnection() == null) {
            return null;
        }
        TreeNode treeNode = (TreeNode) node;
        if (node instanceof ConnectionNode) {
            return new ConnectionSource(treeNode.getConnection().getId());
        } else if (node instanceof DatabaseNode) {
            return new DatabaseSource(treeNode.getConnection().getId(), treeNode.getName());
        } else if (node instanceof ViewNode) {
            // Collection and view nodes take their database from SelectableNode and use their own
            // name as the collection.
            return new ViewSource(treeNode.getConnection().getId(), ((SelectableNode) node).getDatabaseName(), treeNode.getName());
        } else if (node instanceof CollectionNode) {
            return new CollectionSource(treeNode.getConnection().getId(), ((SelectableNode) node).getDatabaseName(), treeNode.getName());
        }
        // Any other tree node, such as an index node, gives null.
        return null;
    }

    public static boolean isIndex(TreeNode node) {
        return node instanceof IndexNode;
    }

    public static boolean isPlaceholder(TreeNode node) {
        return node instanceof SelectableNode && ((SelectableNode) node).isPlaceholder();
    }

    public static boolean isFunction(TreeNode node) {
        return node instanceof FunctionNode;
    }

    public static boolean isUser(TreeNode node) {
        // Users and roles share the UserRoleNode class, and only the parent folder tells them
        // apart.
        return node instanceof UserRoleNode && node.getParentNode() instanceof UsersFolder;
    }

    public static boolean isRole(TreeNode node) {
        return node instanceof UserRoleNode && node.getParentNode() instanceof RolesFolder;
    }

    public static boolean isSystemCollection(TreeNode node) {
        // This is decided by the parent folder alone, whatever the node's own class.
        return node.getParentNode() instanceof SystemCollectionsFolder;
    }
}
