package t3.eldanex.gui.stats;

import org.bson.Document;

import com.mongodb.client.MongoDatabase;

import app.eldanex.gui.AppContext;
import t3.utils.connman.Connection;
import t3.utils.ui.tabs.TabArea;

/**
 * The statistics of a collection (collStats): its documents, their size and the size of each index.
 */
public class CollectionStatsTab extends StatsTab {

    protected CollectionStatsTab(final TabArea parent, final Connection connection) {
        super(parent, connection);
    }

    public static CollectionStatsTab create(final TabArea parent, final AppContext appContext, final Connection connection) {
        return new CollectionStatsTab(parent, connection);
    }

    @Override
    protected Document readStatistics(final MongoDatabase database) {
        // This reads only the collection the tab is for. The collStats reply is returned whole,
        // not wrapped under a key as in the all-collections tab.
        return database.runCommand(new Document("collStats", getCollectionName()));
    }
}
