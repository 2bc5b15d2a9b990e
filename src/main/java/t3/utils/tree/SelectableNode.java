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
        // A placeholder always shows PLACEHOLDER_NAME; the given name is ignored.
        this.name = placeholder ? PLACEHOLDER_NAME : name;
        this.parent = parent;
        this.placeholder = placeholder;
        // A node built for a loaded folder joins it, as an index joins its collection.
        if (!placeholder && parent instanceof ContainerNode) {
            ((ContainerNode) parent).add(this);
        }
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
        // Changes the label only; findChild matches the new name from then on.
        this.name = name;
    }

    /** Leaves the tree: its folder (or, for an index, its collection) drops it. */
    public void remove() {
        // A folder parent is checked first; with any other parent the call does nothing.
        if (parent instanceof ContainerNode) {
            ((ContainerNode) parent).remove(this);
        } else if (parent instanceof CollectionNode) {
            ((CollectionNode) parent).removeIndex(this);
        }
    }

    /** A placeholder, or a node of a database the server keeps for itself, is not changed from the tree. */
    public boolean isReadOnly() {
        // Placeholders are read-only whatever the database.
        return placeholder || getDatabase().isReadOnly();
    }

    /** A bucket's .files or .chunks collection. */
    public boolean isGridFsCollection() {
        return getGridFsBucketName() != null;
    }

    /** "photos" for "photos.files" or "photos.chunks", else null. */
    public String getGridFsBucketName() {
        for (String suffix : new String[] {".files", ".chunks"}) {
            // The length check keeps a bare ".files" from giving an empty bucket name; ".files" is
            // tried before ".chunks".
            if (name.endsWith(suffix) && name.length() > suffix.length()) {
                return name.substring(0, name.length() - suffix.length());
            }
        }
        return null;
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    public DatabaseNode getDatabase() {
        TreeNode node = parent;
        // Walks up the parents until a database is found; the node must sit under one.
        while (!(node instanceof DatabaseNode)) {
            node = node.getParentNode();
        }
        return (DatabaseNode) node;
    }

    public String getDatabaseName() {
        return getDatabase().getName();
    }

}
