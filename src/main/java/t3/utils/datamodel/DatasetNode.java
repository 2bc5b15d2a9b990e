package t3.utils.datamodel;

import java.util.List;

/**
 * A dataset, joined to a dataset of the enclosing scope (none for the root) on its conditions,
 * followed by further joins.
 */
public class DatasetNode {

    private final Dataset dataset;
    /**
     * Null for the root node.
     */
    private final String leftDatasetName;
    /**
     * Each condition pairs a column of the left dataset with a column of this node's dataset.
     */
    private final List<JoinCondition> conditions;
    /**
     * Each join names its own left dataset from the scope.
     */
    private final List<Join> joins;

    public DatasetNode(Dataset dataset, String leftDatasetName, List<JoinCondition> conditions, List<Join> joins) {
        this.dataset = dataset;
        this.leftDatasetName = leftDatasetName;
        this.conditions = conditions;
        this.joins = joins;
    }

    public Dataset getDataset() {
        return dataset;
    }

    public String getLeftDatasetName() {
        return leftDatasetName;
    }

    public List<JoinCondition> getConditions() {
        return conditions;
    }

    public List<Join> getJoins() {
        return joins;
    }
}
