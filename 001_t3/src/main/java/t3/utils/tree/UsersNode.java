package t3.utils.tree;

/**
 * A user of the database.
 */
public class UsersNode extends SelectableNode {

    public UsersNode(String name, TreeNode parent, boolean placeholder) {
        super(name, parent, placeholder);
    }

}
