/*
 * Tree node that can also report the database node above it.
 */
package t3.utils.tree;

public abstract class ParentNode extends TreeNode {

    public abstract DatabaseNode getDatabaseNode();

}
