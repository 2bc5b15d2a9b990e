package t3.utils.ui.tabs;

import t3.utils.connman.Connection;

/** A tab content that works on one collection. */
public interface CollectionAwareTab {

    /**
     * Identifies the collection the tab works on.
     */
    Connection getConnection();

    String getDatabaseName();

    String getCollectionName();
}
