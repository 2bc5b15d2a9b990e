package t3.utils.operation.model;

/**
 * An operation on a collection, built from a shell statement.
 */
public interface Operation {

    /**
     * Unlike the other Operation, this one names a collection rather than command text.
     */
    String getDatabaseName();

    String getCollectionName();
}
