package t3.utils.aj.errors.kinds;

import t3.utils.datamodel.ColumnRef;
import t3.utils.aj.errors.Severity;
import t3.utils.aj.errors.ValidationError;

/**
 * SourceDatasetError indicates that a column source refers to a dataset
 * that is not in the current context
 */
public class SourceDatasetError extends ValidationError implements DatasetNamed {

    private final String datasetName;

    /**
     * Covers both an unknown dataset and an empty column name, so the dataset may be known even
     * when this appears.
     */
    public SourceDatasetError(ColumnRef column) {
        super(column, Severity.ERROR, String.format("Unable to resolve source dataset '%s' of column '%s'", column.getReference().getDatasetName(), column.getName()));
        datasetName = column.getReference().getDatasetName();
    }

    @Override
    public String getDatasetName() {
        return datasetName;
    }

}
