/*
 * Error for a table or query dataset whose column metadata could not be read. Its source is the
 * dataset itself, and it carries that dataset's name for DatasetNamed lookups.
 */
package t3.utils.aj.errors.kinds;

import t3.utils.datamodel.QueryDataset;
import t3.utils.datamodel.TableDataset;
import t3.utils.aj.errors.Severity;
import t3.utils.aj.errors.ValidationError;

/**
 * DataReadError indicates that there was an error when
 * attemping to read from a dataset
 */
public class DataReadError extends ValidationError implements DatasetNamed {

    private final String datasetName;

    public DataReadError(TableDataset table) {
        super(table, Severity.ERROR, String.format("Unable to read data from table '%s' referenced by dataset '%s'", table.getTable().getName(), table.getName()));
        datasetName = table.getName();
    }

    public DataReadError(QueryDataset query) {
        // The message embeds the query's full SQL text, where the table form shows the table name.
        super(query, Severity.ERROR, String.format("Unable to read data from query '%s' referenced by dataset '%s'", query.getSql(), query.getName()));
        datasetName = query.getName();
    }

    @Override
    public String getDatasetName() {
        return datasetName;
    }
}
