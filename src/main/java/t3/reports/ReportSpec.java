package t3.reports;

import java.util.function.Supplier;

import t3.utils.connman.Connection;

/**
 * What a report reads: a collection or a view of a database, and the connection it is read through.
 */
public class ReportSpec {

    /**
     * The supplier is kept as given. The connection is obtained only when a caller invokes it.
     */
    private final Supplier<Connection> connectionFuture;
    private final String databaseName;
    private final String collectionName;
    /**
     * True when collectionName names a view rather than a collection.
     */
    private final boolean view;

    public ReportSpec(final Supplier<Connection> connectionFuture, final String databaseName,
            final String collectionName, final boolean view) {
        // All fields are final, so a spec never changes after construction.
        this.connectionFuture = connectionFuture;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.view = view;
    }

    public Supplier<Connection> getConnectionFuture() {
        return connectionFuture;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public boolean isView() {
        return view;
    }
}
