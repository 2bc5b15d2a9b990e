package t3.utils.datamodel;

/**
 * Resolves the names a model's nodes refer to.
 */
public class ColumnResolver {

    private final Model model;

    public ColumnResolver(Model model) {
        this.model = model;
    }

    /**
     * The name of the dataset the node is joined to, or null for a node that joins to nothing.
     */
    public String resolve(DatasetNode node) {
        // Null for the root node, which joins to nothing.
        return node.getLeftDatasetName();
    }
}
