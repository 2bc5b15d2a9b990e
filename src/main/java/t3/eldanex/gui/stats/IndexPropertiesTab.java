/*
 * Shows one index of a collection: the base tab's refresh calls readStatistics in the background,
 * which copies the matching listIndexes entry and adds the index's size taken from collStats. The
 * create factory installs the tab as the container's control, and initialize later puts the full
 * database.collection: index name on that container's tool tip, so the container stays shared
 * state after construction.
 */
package t3.eldanex.gui.stats;

import org.bson.Document;

import com.mongodb.client.MongoDatabase;

import app.eldanex.gui.AppContext;
import t3.utils.connman.Connection;
import t3.utils.ui.tabs.TabArea;
import t3.utils.ui.tabs.TabContainer;

/**
 * The properties of one index (its listIndexes entry: key, name, unique, sparse, ...) and its size
 * (collStats' indexSizes).
 */
public class IndexPropertiesTab extends StatsTab {

    private final String indexName;
    private final TabContainer container;

    protected IndexPropertiesTab(final TabArea parent, final Connection connection, final String databaseName,
            final String collectionName, final String indexName, final TabContainer container) {
        super(parent, connection);
        // Database and collection are fixed at construction, so the base refresh reads from the
        // right database.
        setDatabaseName(databaseName);
        setCollectionName(collectionName);
        this.indexName = indexName;
        this.container = container;
    }

    /** Creates the tab as the content of the container. */
    public static IndexPropertiesTab create(final TabArea parent, final AppContext appContext, final Connection connection,
            final String databaseName, final String collectionName, final String indexName, final TabContainer container) {
        final IndexPropertiesTab tab = new IndexPropertiesTab(parent, connection, databaseName, collectionName, indexName, container);
        container.setControl(tab);
        return tab;
    }

    /** Names the index in full on the tab's tool tip. */
    public void initialize() {
        container.setToolTipText(getDatabaseName() + "." + getCollectionName() + ": " + indexName);
    }

    @Override
    protected Document readStatistics(final MongoDatabase database) {
        final Document properties = new Document();
        for (final Document index : database.getCollection(getCollectionName()).listIndexes()) {
            // If no entry matches, only the size entry ends up in the result.
            if (indexName.equals(index.getString("name"))) {
                properties.putAll(index);
            }
        }
        final Document sizes = (Document) database.runCommand(new Document("collStats", getCollectionName())).get("indexSizes");
        // A missing indexSizes gives a null size instead of an exception; the size is put after
        // the copied entry, so it replaces any size field the entry had.
        properties.put("size", sizes == null ? null : sizes.get(indexName));
        return properties;
    }
}
