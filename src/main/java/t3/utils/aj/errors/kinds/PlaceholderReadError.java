package t3.utils.aj.errors.kinds;

import t3.utils.datamodel.DatasetPlaceholder;
import t3.utils.aj.errors.Severity;
import t3.utils.aj.errors.ValidationError;

/**
 * PlaceholderReadError indicates that there was an error when
 * attempting to read from a placeholder
 */
public class PlaceholderReadError extends ValidationError implements DatasetNamed {

    private final String datasetName;

    /**
     * Placeholders are always reported as unreadable, without any metadata lookup.
     */
    public PlaceholderReadError(DatasetPlaceholder placeholder) {
        super(placeholder, Severity.ERROR, String.format("Unable to read data from a dataset placeholder '%s'", placeholder.getName()));
        datasetName = placeholder.getName();
    }

    @Override
    public String getDatasetName() {
        return datasetName;
    }
}
