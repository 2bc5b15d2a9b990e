package t3.utils.operation.model;

import java.util.List;

/**
 * A find on a collection with the calls of its chain (find, sort, limit...), as a shell statement
 * gives it.
 */
public class FindQueryBuilder implements Operation {

    private final String databaseName;
    private final String collectionName;
    /**
     * Holds the chain's calls; this class keeps only the names and the builder.
     */
    private final OperationBuilder operationBuilder;

    private FindQueryBuilder(String databaseName, String collectionName, OperationBuilder operationBuilder) {
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.operationBuilder = operationBuilder;
    }

    public static FindQueryBuilder of(String databaseName, String collectionName, OperationBuilder operationBuilder) {
        return new FindQueryBuilder(databaseName, collectionName, operationBuilder);
    }

    @Override
    public String getDatabaseName() {
        return databaseName;
    }

    @Override
    public String getCollectionName() {
        return collectionName;
    }

    /**
     * This is the builder's own list, so calls added to the builder later show here too.
     */
    public List<MethodCall> getCalls() {
        return operationBuilder.getCalls();
    }
}
