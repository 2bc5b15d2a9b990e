package t3.utils.connman;

import java.util.List;
import java.util.Map;

/**
 * The collection metadata a connection caches: index names per "db.collection".
 */
public class MetadataCache {

    private final Map<String, List<String>> indexes;

    /**
     * Keeps the map it is given, not a copy, so an eviction changes the owner's map.
     */
    MetadataCache(Map<String, List<String>> indexes) {
        this.indexes = indexes;
    }

    /** Forgets the collection's metadata; it is read from the server when next asked for. */
    public void evict(String db, String collection) {
        // For db "shop" and collection "orders" the key is "shop.orders". A missing key is
        // ignored.
        indexes.remove(db + "." + collection);
    }
}
