package t3.utils.connman.client;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoDatabase;

/**
 * A client an import or export reads and writes through. A client opened for it is closed with
 * it; the client of an open connection it borrows stays open.
 */
public class ClientConnection implements AutoCloseable {

    private final MongoClient client;
    /**
     * True only for a client opened for this object. close() leaves a borrowed client open,
     * because the connection it came from still uses it.
     */
    private final boolean owned;

    /**
     * Package-private, so ownership is decided inside this package.
     */
    ClientConnection(MongoClient client, boolean owned) {
        this.client = client;
        this.owned = owned;
    }

    public MongoClient getClient() {
        return client;
    }

    public MongoDatabase getDatabase(String name) {
        return client.getDatabase(name);
    }

    @Override
    public void close() {
        if (owned) {
            client.close();
        }
    }
}
