package t3.utils.datamodel;

import java.util.List;

/**
 * Reads the column names of a dataset from its database.
 */
public interface MetadataProvider {

    /**
     * Any failure reading the database goes to the caller.
     */
    List<String> getColumns(Dataset dataset) throws Exception;
}
