package t3.utils.aj.errors.kinds;

import t3.utils.datamodel.DatasetNode;
import t3.utils.aj.errors.Severity;
import t3.utils.aj.errors.ValidationError;

/**
 * UnresolvedJoinError indicates that there is no join or join conditions provided for a join
 * statement associating two datasets.
 */
public class UnresolvedJoinError extends ValidationError implements JoinReference {

    String joinedDataset;

    /**
     * Attached to the node; the joined name is the node's own dataset, whose link to the left
     * dataset failed or had no conditions.
     */
    public UnresolvedJoinError(DatasetNode source) {
        super(source, Severity.ERROR, String.format("Unable to resolve join conditions for '%s' and '%s'", source.getLeftDatasetName(), source.getDataset().getName()));
        this.joinedDataset = source.getDataset().getName();
    }

    @Override
    public String getJoinedDatasetName() {
        return joinedDataset;
    }
}
