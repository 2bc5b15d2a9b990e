package t3.utils.connman.client;

import com.mongodb.MongoClientOptions;

import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.ConnectionException;

/**
 * Opens the clients imports and exports work through.
 */
public final class ClientConnections {

    private ClientConnections() {
    }

    /**
     * Borrows the client of a connection that is open in the program.
     */
    public static ClientConnection open(Connection connection, MongoClientOptions options) {
        // The client is borrowed, so closing the returned object leaves it open.
        return new ClientConnection(connection.getClient(), false);
    }

    /**
     * Opens a client of its own for a saved connection.
     */
    public static ClientConnection open(ConnectionEntry entry, MongoClientOptions options) {
        try {
            // Only the client of the new Connection is kept, and it is closed with the returned
            // object. A failure to connect surfaces as an unchecked IllegalStateException carrying
            // the same message.
            return new ClientConnection(new Connection(entry).getClient(), true);
        } catch (ConnectionException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
