package t3.comparison;

import com.google.common.collect.Sets;
import com.thoughtworks.xstream.XStream;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.pmw.tinylog.Logger;

import t3.utils.maps.MapChecks;

/**
 * Configuration object for a specific collection to be compared.
 * <p>
 * The filter query JSON is used to select documents to be compared in the collection.
 */
public class CollectionConfig {
    /**
     * Default filter used by fromMap when the map has no "filterQuery" key. An empty JSON object
     * selects every document.
     */
    public static final String EMPTY_FILTER = "{}";
    // The short field names below are looked up by name in registerAliases.
    public static final String dp = "{}";

    // configuration format version
    private static final String dq = "5.0.0";
    // database name
    private final String dr;
    // collection name
    private final String ds;
    // filter query
    private String dt;
    // projection fields
    private String du;

    /**
     * Constructs a CollectionConfig with all required parameters.
     *
     * @param databaseName name of the database
     * @param collectionName name of the collection
     * @param filterQuery query JSON to filter documents
     * @param projectionFields JSON specifying the projection fields
     */
    public CollectionConfig(String databaseName, String collectionName, String filterQuery, String projectionFields) {
        // The constructor does not replace nulls with defaults. A null projection is replaced with
        // the "{}" default only through setProjectionFields.
        this.dr = databaseName;
        this.ds = collectionName;
        this.dt = filterQuery;
        this.du = projectionFields;
    }

    /**
     * Creates a deep copy of this configuration
     * @return a new CollectionConfig with copied values
     */
    public CollectionConfig copy() {
        // The copy goes through the map form, so only fields written by toMap survive. The copied
        // fields are immutable strings, so the copy shares no mutable state with this config.
        return fromMap(toMap());
    }

    /**
     * Creates a CollectionConfig from its Map representation.
     *
     * @param map a non-null map containing collection configuration fields
     * @return a new CollectionConfig instance
     * @throws IllegalStateException if required fields are missing from the map or the format version is unsupported
     */
    public static CollectionConfig fromMap(Map map) throws IllegalStateException {
        // All three keys must be present, though their values may still be null. Filter and
        // projection are optional.
        Set missingFields = MapChecks.missingKeys(Sets.newHashSet("VERSION", "databaseName", "collectionName"), map);
        if (!missingFields.isEmpty()) {
            throw new IllegalStateException("Collection config has missing fields: " + missingFields);
        }
        Object versionObj = map.get("VERSION");
        String databaseName = (String)map.get("databaseName");
        String collectionName = (String)map.get("collectionName");
        // Defaults apply only when a key is absent. A key present with a null value, as toMap
        // writes for a null filter, stays null.
        String filterQuery = map.containsKey("filterQuery") ? (String)map.get("filterQuery") : EMPTY_FILTER;
        String projectionFields = map.containsKey("projectionFields") ? (String)map.get("projectionFields") : dp;

        // The version must equal the stored format string exactly. Any other value, including a
        // non-string, is rejected.
        if (versionObj.equals(dq)) {
            return new CollectionConfig(databaseName, collectionName, filterQuery, projectionFields);
        } else {
            throw new IllegalStateException("Unsupported configuration format: " + versionObj);
        }
    }

    /**
     * Converts this config to a map representation.
     *
     * @return a map containing all configuration fields
     */
    public Map toMap() {
        // Insertion order is kept, so serialized output lists VERSION first and the fields in a
        // fixed order.
        Map map = new LinkedHashMap();
        map.put("VERSION", dq);
        map.put("databaseName", dr);
        map.put("collectionName", ds);
        map.put("filterQuery", dt);
        map.put("projectionFields", du);
        return map;
    }

    public String getDatabaseName() {
        return dr;
    }

    public String getCollectionName() {
        return ds;
    }

    /**
     * Returns the query used to filter documents in this collection.
     * @return the filter query JSON string
     */
    public String getFilterQuery() {
        return dt;
    }

    public void setFilterQuery(String query) {
        this.dt = query;
    }

    public String getProjectionFields() {
        return du;
    }

    public void setProjectionFields(String fields) {
        // A null projection becomes the "{}" default, so the getter never returns null after this
        // setter runs.
        if (fields == null) {
            fields = dp;
        }
        this.du = fields;
    }

    /**
     * Compares this config with another object for equality.
     * Note: the projection fields are not considered in equality comparison.
     *
     * @param o the object to compare with
     * @return true if database name, collection name and filter query are equal
     */
    @Override
    public boolean equals(Object o) {
        // Equality uses collection name, database name and filter. It ignores the projection.
        if(this == o) {
            return true;
        } else if(o != null && this.getClass() == o.getClass()) {
            CollectionConfig that = (CollectionConfig)o;
            if(this.ds != null) {
                if(!this.ds.equals(that.ds)) {
                    return false;
                }
            } else if(that.ds != null) {
                return false;
            }

            if(this.dr != null) {
                if(!this.dr.equals(that.dr)) {
                    return false;
                }
            } else if(that.dr != null) {
                return false;
            }

            if(this.dt != null) {
                if(!this.dt.equals(that.dt)) {
                    return false;
                }
            } else if(that.dt != null) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash ignores the projection, like equals.
        return Objects.hash(new Object[]{this.dr, this.ds, this.dt});
    }

    @Override
    public String toString() {
        return "CollectionConfigData{, databaseName=\'" + this.dr + '\'' + ", collectionName=\'" + this.ds + '\'' + ", filterQuery=\'" + this.dt + '\'' + '}';
    }

    /**
     * Each alias maps a short serialized name onto a field looked up by its declared name. Lookup
     * stops at the first missing field, and no later alias is registered.
     */
    public static void registerAliases(XStream xs) {
        try {
            xs.aliasField("dF", CollectionConfig.class, CollectionConfig.class.getDeclaredField("EMPTY_FILTER").getName());
            xs.aliasField("dG", CollectionConfig.class, CollectionConfig.class.getDeclaredField("dp").getName());
            xs.aliasField("dH", CollectionConfig.class, CollectionConfig.class.getDeclaredField("dq").getName());
            xs.aliasField("dI", CollectionConfig.class, CollectionConfig.class.getDeclaredField("dr").getName());
            xs.aliasField("dJ", CollectionConfig.class, CollectionConfig.class.getDeclaredField("ds").getName());
            xs.aliasField("dK", CollectionConfig.class, CollectionConfig.class.getDeclaredField("dt").getName());
            xs.aliasField("dL", CollectionConfig.class, CollectionConfig.class.getDeclaredField("du").getName());
        } catch (NoSuchFieldException e) {
            Logger.error(e, "Field not found");
        }

    }
}
