package t3.utils.tree;

/**
 * A named node under a database: a collection, view, bucket, index, function, user or role. A
 * placeholder node stands in its folder until the folder's items are loaded.
 */
public abstract class SelectableNode extends TreeNode {

    public static final String PLACEHOLDER_NAME = "Loading...";

    private final String name;
    private final TreeNode parent;
    private final boolean placeholder;

    protected SelectableNode(String name, TreeNode parent, boolean placeholder) {
        this.name = placeholder ? PLACEHOLDER_NAME : name;
        this.parent = parent;
        this.placeholder = placeholder;
    }

    @Override
    public TreeNode getParentNode() {
        return parent;
    }

    @Override
    public String getName() {
        return name;
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    public DatabaseNode getDatabase() {
        TreeNode node = parent;
        while (!(node instanceof DatabaseNode)) {
            node = node.getParentNode();
        }
        return (DatabaseNode) node;
    }

    public String getDatabaseName() {
        return getDatabase().getName();
    }

}
