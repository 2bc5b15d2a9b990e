/*
 * Reads a collection through a find query kept as shell JSON text. Filter, projection and sort are
 * parsed only when cursors are built or validity is checked. Its text form shows the query as a
 * shell command, and its map adds the query fields that DatabaseSource.fromMap reads back.
 */
package t3.utils.export.source;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bson.Document;

/**
 * The result of a find query on a collection: filter, projection and sort as shell JSON, skip and
 * limit (0: none).
 */
public class FindQuerySource extends CollectionSource {

    private final String filter;
    private final String projection;
    private final String sort;
    private final int skip;
    private final int limit;
    private boolean executed;

    public FindQuerySource(UUID connectionId, String databaseName, String collectionName, String filter,
                           String projection, String sort, int skip, int limit) {
        super(connectionId, databaseName, collectionName);
        this.filter = filter;
        this.projection = projection;
        this.sort = sort;
        this.skip = skip;
        this.limit = limit;
    }

    @Override
    public SourceType getType() {
        return SourceType.FIND_QUERY;
    }

    @Override
    public List createExportCursors(ExportContextFactory contexts) {
        // Each part is parsed again on every call, so text that doesn't parse throws here; isValid
        // reports the same failure as false.
        return List.of(contexts.find("", databaseName, collectionName, parse(filter), parse(projection), parse(sort),
                skip, limit));
    }

    private static Document parse(String json) {
        // Null or blank text means that part is absent, so a blank filter reads the whole
        // collection.
        return json == null || json.isBlank() ? null : Document.parse(json);
    }

    @Override
    public boolean isValid() {
        try {
            parse(filter);
            parse(projection);
            parse(sort);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public String getFilter() {
        return filter;
    }

    /**
     * Marks that an export has run the query as it stands.
     */
    public void setExecuted(boolean executed) {
        this.executed = executed;
    }

    @Override
    public String getText() {
        // Null parts print as null: a filter of {a: 1} alone gives db.getCollection("c").find({a:
        // 1}, null).sort(null).skip(0).limit(0).
        return "db.getCollection(\"" + collectionName + "\").find(" + filter + ", " + projection + ")" + ".sort(" + sort
                + ").skip(" + skip + ").limit(" + limit + ")";
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = super.toMap();
        map.put("filter", filter);
        map.put("projection", projection);
        map.put("sort", sort);
        // skip and limit are boxed as Integer, which matches the casts in DatabaseSource.fromMap.
        map.put("skip", skip);
        map.put("limit", limit);
        return map;
    }
}
