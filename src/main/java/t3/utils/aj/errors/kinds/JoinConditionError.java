/*
 * Error for a join whose conditions couldn't be verified. It records the join as its source and
 * uses the node only to name the left side in the message.
 */
package t3.utils.aj.errors.kinds;

import t3.utils.datamodel.DatasetNode;
import t3.utils.datamodel.Join;
import t3.utils.aj.errors.Severity;
import t3.utils.aj.errors.ValidationError;

/**
 * Represents a generic, unresolvable join error.
 */
public class JoinConditionError extends ValidationError implements JoinReference {

    String joinedDataset;

    public JoinConditionError(DatasetNode source, Join join) {
        super(join, Severity.ERROR, String.format("Unable to resolve join conditions for '%s' and '%s'", source.getDataset().getName(), join.getRightDataset().getName()));
        this.joinedDataset = join.getRightDataset().getName();
    }

    @Override
    public String getJoinedDatasetName() {
        return joinedDataset;
    }
}
