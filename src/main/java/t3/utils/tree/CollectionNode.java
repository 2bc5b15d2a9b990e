package t3.utils.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * A collection; its children are its indexes.
 */
public class CollectionNode extends SelectableNode {

    private final List<IndexNode> indexes = new ArrayList<>();

    public CollectionNode(String name, TreeNode parent, boolean placeholder) {
        super(name, parent, placeholder);
        if (!placeholder) {
            // Shows an expander until the index names are loaded.
            indexes.add(new IndexNode(null, this, true));
        }
    }

    public String getCollectionType() {
        return "collection";
    }

    public List<IndexNode> getIndexes() {
        return indexes;
    }

    /**
     * Package-private, so only code in this package adds index nodes.
     */
    void addIndex(IndexNode index) {
        indexes.add(index);
    }

    public void removeIndex(SelectableNode index) {
        // Removes by equals; a node that is not in the list is ignored.
        indexes.remove(index);
    }

    /** Whether its index nodes are loaded (the expander placeholder is gone), not only the connection's index names. */
    public boolean isIndexesLoaded() {
        // An empty list counts as loaded. So does a placeholder collection, which never gets the
        // expander node.
        return indexes.isEmpty() || !indexes.get(0).isPlaceholder();
    }

    /** Removes the index nodes, before loaded ones are added. */
    public void clear() {
        indexes.clear();
    }

}
