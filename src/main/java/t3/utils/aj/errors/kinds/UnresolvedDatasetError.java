/*
 * Error for a dataset name that is not in scope where a node or one of its joins refers to it. The
 * node is the source, so one node may carry several of these, told apart by name.
 */
package t3.utils.aj.errors.kinds;

import t3.utils.datamodel.DatasetNode;
import t3.utils.aj.errors.Severity;
import t3.utils.aj.errors.ValidationError;

/**
 * An unresolvable dataset has been referenced.
 *
 */
public class UnresolvedDatasetError extends ValidationError implements DatasetNamed {

    private final String datasetName;

    public UnresolvedDatasetError(DatasetNode source, String datasetName) {
        super(source, Severity.ERROR, String.format("Unable to resolve dataset '%s' in context", datasetName));
        this.datasetName = datasetName;
    }

    @Override
    public String getDatasetName() {
        return datasetName;
    }
}
