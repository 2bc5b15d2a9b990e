package t3.eldanex.gui.stats;

import org.bson.Document;

import com.mongodb.client.MongoDatabase;

import app.eldanex.gui.AppContext;
import t3.utils.connman.Connection;
import t3.utils.ui.tabs.TabArea;

/**
 * The server's status (serverStatus): uptime, connections, operation counters, memory and more.
 */
public class ServerStatusTab extends StatsTab {

    protected ServerStatusTab(final TabArea parent, final Connection connection) {
        super(parent, connection);
    }

    /**
     * The appContext is not used; the tab needs only the parent and the connection.
     */
    public static ServerStatusTab create(final TabArea parent, final AppContext appContext, final Connection connection) {
        return new ServerStatusTab(parent, connection);
    }

    @Override
    protected Document readStatistics(final MongoDatabase database) {
        // The command reports on the whole server, so the result is the same whichever database
        // runs it.
        return database.runCommand(new Document("serverStatus", 1));
    }
}
