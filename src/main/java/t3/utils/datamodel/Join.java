package t3.utils.datamodel;

import java.util.List;

/**
 * Joins a dataset (the right one) to a dataset already in scope, named by its left name.
 */
public class Join {

    /**
     * Must name a dataset already in scope when this join is applied.
     */
    private final String leftDatasetName;
    private final Dataset rightDataset;
    /**
     * Each condition compares a column of the named left dataset with a column of the right
     * dataset.
     */
    private final List<JoinCondition> conditions;

    public Join(String leftDatasetName, Dataset rightDataset, List<JoinCondition> conditions) {
        this.leftDatasetName = leftDatasetName;
        this.rightDataset = rightDataset;
        this.conditions = conditions;
    }

    public String getLeftDatasetName() {
        return leftDatasetName;
    }

    public Dataset getRightDataset() {
        return rightDataset;
    }

    public List<JoinCondition> getConditions() {
        return conditions;
    }
}
