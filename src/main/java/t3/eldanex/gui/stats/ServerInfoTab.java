/*
 * Combines buildInfo and hostInfo into one document under the keys build and host, so the base
 * tab's table shows their rows as build.… and host.….
 */
package t3.eldanex.gui.stats;

import org.bson.Document;

import com.mongodb.client.MongoDatabase;

import app.eldanex.gui.AppContext;
import t3.utils.connman.Connection;
import t3.utils.ui.tabs.TabArea;

/**
 * What the server is and runs on: its build (buildInfo) and its host (hostInfo).
 */
public class ServerInfoTab extends StatsTab {

    protected ServerInfoTab(final TabArea parent, final Connection connection) {
        super(parent, connection);
    }

    public static ServerInfoTab create(final TabArea parent, final AppContext appContext, final Connection connection) {
        return new ServerInfoTab(parent, connection);
    }

    @Override
    protected Document readStatistics(final MongoDatabase database) {
        // Both commands run one after the other on the refresh thread; if either fails, the base
        // refresh shows one error and leaves the table as it was.
        return new Document("build", database.runCommand(new Document("buildInfo", 1)))
            .append("host", database.runCommand(new Document("hostInfo", 1)));
    }
}
