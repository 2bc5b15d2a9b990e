package t3.utils.datamodel;

/**
 * A dataset node and the source built inside its scope.
 */
public class DatasetSource implements Source {

    private final DatasetNode node;
    /**
     * Built inside the node's scope, so it can refer to the node's dataset and its joins.
     */
    private final Source nextSource;

    public DatasetSource(DatasetNode node, Source nextSource) {
        this.node = node;
        this.nextSource = nextSource;
    }

    public DatasetNode getNode() {
        return node;
    }

    public Source getNextSource() {
        return nextSource;
    }
}
