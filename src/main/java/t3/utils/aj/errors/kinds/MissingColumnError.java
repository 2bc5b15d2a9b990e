package t3.utils.aj.errors.kinds;

import t3.utils.datamodel.ColumnRef;
import t3.utils.aj.errors.Severity;
import t3.utils.aj.errors.ValidationError;

/**
 * MissingColumnError indicates the data model directly references a column that may not exist
 */
public class MissingColumnError extends ValidationError {

    public MissingColumnError(ColumnRef column) {
        // Also raised when metadata could not be fetched, so the column may exist after all.
        super(column, Severity.ERROR, String.format("Unable to resolve source column '%s' in dataset '%s'", column.getReference().getColumnName(), column.getReference().getDatasetName()));
    }

}
