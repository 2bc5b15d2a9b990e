/*
 * Supplies the base tab's background refresh with the dbStats result of the tab's database, so the
 * table lists one row per field, nested values under dotted names.
 */
package t3.eldanex.gui.stats;

import org.bson.Document;

import com.mongodb.client.MongoDatabase;

import app.eldanex.gui.AppContext;
import t3.utils.connman.Connection;
import t3.utils.ui.tabs.TabArea;

/**
 * The statistics of a database (dbStats): its collections, objects, data and index sizes.
 */
public class DatabaseStatsTab extends StatsTab {

    protected DatabaseStatsTab(final TabArea parent, final Connection connection) {
        super(parent, connection);
    }

    public static DatabaseStatsTab create(final TabArea parent, final AppContext appContext, final Connection connection) {
        return new DatabaseStatsTab(parent, connection);
    }

    @Override
    protected Document readStatistics(final MongoDatabase database) {
        // The value 1 only fills the command document; dbStats reports on the database it runs on.
        return database.runCommand(new Document("dbStats", 1));
    }
}
