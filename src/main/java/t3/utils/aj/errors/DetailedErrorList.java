/*
 * Adds model-specific queries on top of ErrorList. Each method first takes the errors whose source
 * equals the given object, then tests their kind, so each answer depends on which object the
 * collector recorded as that error's source.
 */
package t3.utils.aj.errors;

import java.util.List;

import t3.utils.datamodel.Dataset;
import t3.utils.datamodel.DatasetNode;
import t3.utils.datamodel.Join;
import t3.utils.aj.errors.kinds.DataReadError;
import t3.utils.aj.errors.kinds.DatasetNamed;
import t3.utils.aj.errors.kinds.JoinReference;

/**
 * This class represents a full, post-process list of validation errors
 * including more detailed validation errors
 *
 */
public class DetailedErrorList extends ErrorList {
    public DetailedErrorList(List list) { super(list); }


    /**
     * Matches by dataset name, so one node holding UnresolvedDatasetError entries for several
     * names can be asked about each name separately.
     */
    public boolean hasDatasetNamedError(Object object, String name) {
        return getErrorsFor(object).stream()
                .filter(DatasetNamed.class::isInstance)
                .anyMatch(error -> ((DatasetNamed)error).getDatasetName().equals(name));
    }

    public boolean hasDatasetError(Object object) {
        return getErrorsFor(object).stream()
                .anyMatch(DatasetNamed.class::isInstance);
    }

    public boolean hasDataReadError(Dataset dataset) {
        return getErrorsFor(dataset).stream().anyMatch(DataReadError.class::isInstance);
    }

    /**
     * UnresolvedJoinError records the node as its source, while JoinConditionError records the
     * join, so the object passed in decides which of them is found.
     */
    public boolean hasUnresolvedJoinError(DatasetNode node) {
        return getErrorsFor(node).stream().anyMatch(JoinReference.class::isInstance);
    }


    public boolean hasJoinConditionError(Join join) {
        return getErrorsFor(join).stream().anyMatch(JoinReference.class::isInstance);
    }


}
