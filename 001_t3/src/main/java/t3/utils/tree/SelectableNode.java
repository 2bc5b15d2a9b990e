package t3.utils.tree;

import t3.utils.tree.folders.ContainerNode;

/**
 * A named node under a database: a collection, view, bucket, index, function, user or role. A
 * placeholder node stands in its folder until the folder's items are loaded.
 */
public abstract class SelectableNode extends TreeNode {

    public static final String PLACEHOLDER_NAME = "Loading...";

    private String name;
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

    /** Renames the node (its item was renamed). */
    public void setName(String name) {
        this.name = name;
    }

    /** Adds the node to its folder's items (an item made after the folder was loaded). */
    protected void addToParent() {
        ((ContainerNode) parent).getItems().add(this);
    }

    /** Takes the node out of its folder's items. */
    public void remove() {
        if (parent instanceof ContainerNode) {
            ((ContainerNode) parent).getItems().remove(this);
        }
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
