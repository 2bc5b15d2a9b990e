/*
 * Pairs a collection's database and name in a dump with the database and collection it is restored
 * into. All four values are fixed at construction.
 */
package t3.utils.export.formatoptions;

/**
 * A collection of a dump and the collection it is restored as.
 */
public class CollectionMapping {

    private final String sourceDatabaseName;
    private final String sourceCollectionName;
    private final String databaseName;
    private final String collectionName;

    public CollectionMapping(String sourceDatabaseName, String sourceCollectionName, String databaseName, String collectionName) {
        this.sourceDatabaseName = sourceDatabaseName;
        this.sourceCollectionName = sourceCollectionName;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    public String getSourceDatabaseName() {
        return sourceDatabaseName;
    }

    public String getSourceCollectionName() {
        return sourceCollectionName;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    @Override
    public String toString() {
        // Only the source side is shown: source "shop" and "orders" give "shop.orders", whatever
        // the target names are.
        return sourceDatabaseName + "." + sourceCollectionName;
    }
}
