package t3.utils.datamodel;

/**
 * A dataset that is named in the model but not yet bound to a table or a query.
 */
public class DatasetPlaceholder extends Dataset {

    public DatasetPlaceholder(String name) {
        // Holds only its name until it is bound to a table or a query.
        super(name);
    }
}
