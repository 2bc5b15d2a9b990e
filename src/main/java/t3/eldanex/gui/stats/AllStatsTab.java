/*
 * Gathers the collStats result of every collection of the tab's database into one document keyed
 * by collection name, which the base tab's background refresh flattens into dotted rows such as
 * orders.count.
 */
package t3.eldanex.gui.stats;

import org.bson.Document;

import com.mongodb.client.MongoDatabase;

import app.eldanex.gui.AppContext;
import t3.utils.connman.Connection;
import t3.utils.ui.tabs.TabArea;

/**
 * The statistics of every collection of a database (collStats of each), under the collection's name.
 */
public class AllStatsTab extends StatsTab {

    protected AllStatsTab(final TabArea parent, final Connection connection) {
        super(parent, connection);
    }

    public static AllStatsTab create(final TabArea parent, final AppContext appContext, final Connection connection) {
        return new AllStatsTab(parent, connection);
    }

    @Override
    protected Document readStatistics(final MongoDatabase database) {
        final Document statistics = new Document();
        // One collStats command runs per collection, in listing order; a database without
        // collections yields an empty document and so an empty table.
        for (final String collection : database.listCollectionNames()) {
            statistics.put(collection, database.runCommand(new Document("collStats", collection)));
        }
        return statistics;
    }
}
