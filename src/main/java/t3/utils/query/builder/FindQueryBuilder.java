/*
 * Collects the parts of one find query on a fixed database and collection. The chained methods
 * filter, sort, skip and limit take text or numbers and return the builder, parsing JSON through
 * parse. The setters and the apply overloads store values that are already built. Every option
 * other than the filter stays null until set, and the filter is never null because a missing one
 * becomes an empty Document.
 */
package t3.utils.query.builder;

import com.mongodb.ReadPreference;
import com.mongodb.client.model.Collation;

import org.bson.Document;
import org.bson.json.JsonParseException;

import t3.utils.connman.Connection;
import t3.utils.exceptions.ParseException;

/**
 * A find query on one collection: filter, projection, sort, skip, limit and the cursor options,
 * with the connection it runs on.
 */
public class FindQueryBuilder {

    private final String database;
    private final String collection;
    /**
     * The filter starts as an empty Document, which matches every document.
     */
    private Document filter = new Document();
    private Document projection;
    private Document sort;
    private Integer skip;
    private Integer limit;
    private Object hint;
    private Long maxTime;
    private String comment;
    private Integer batchSize;
    private Collation collation;
    private ReadPreference readPreference;
    private Document min;
    private Document max;
    private Boolean returnKey;
    private Boolean showRecordId;
    private Connection connection;

    private FindQueryBuilder(String database, String collection) {
        this.database = database;
        this.collection = collection;
    }

    public static FindQueryBuilder create(String database, String collection) {
        return new FindQueryBuilder(database, collection);
    }

    /** Sets filter and projection from their JSON texts; an empty text sets none. */
    public FindQueryBuilder filter(String filter, String projection) throws ParseException {
        // For example, filter("", "{ name: 1 }") leaves an empty filter and a projection of {
        // name: 1 }.
        setQuery(parse(filter), parse(projection));
        return this;
    }

    public FindQueryBuilder sort(String sort) throws ParseException {
        // A blank text clears any sort that was set before.
        setSort(parse(sort));
        return this;
    }

    /**
     * Each chained call overwrites the earlier value rather than adding to it.
     */
    public FindQueryBuilder skip(int skip) {
        setSkip(skip);
        return this;
    }

    public FindQueryBuilder limit(int limit) {
        setLimit(limit);
        return this;
    }

    /**
     * Null or blank text gives null. JSON that the bson parser rejects becomes a ParseException
     * with the parser's message and offset 0.
     */
    private static Document parse(String text) throws ParseException {
        try {
            return text == null || text.isBlank() ? null : Document.parse(text);
        } catch (JsonParseException | IllegalArgumentException e) {
            throw new ParseException(e.getMessage(), 0);
        }
    }

    public void setQuery(Document filter, Document projection) {
        // Null is replaced by an empty Document, so readers of getFilter never get null.
        this.filter = filter == null ? new Document() : filter;
        this.projection = projection;
    }

    public void setSort(Document sort) {
        this.sort = sort;
    }

    /**
     * Null leaves the skip unset, while 0 is stored as a value.
     */
    public void setSkip(Integer skip) {
        this.skip = skip;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public void setHint(Object hint) {
        this.hint = hint;
    }

    /**
     * The value is taken in milliseconds.
     */
    public void setMaxTime(Long maxTimeMillis) {
        this.maxTime = maxTimeMillis;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setBatchSize(Integer batchSize) {
        this.batchSize = batchSize;
    }

    /**
     * The two apply overloads are told apart by argument type: this one stores the collation, the
     * other the read preference.
     */
    public void apply(Collation collation) {
        this.collation = collation;
    }

    public void apply(ReadPreference readPreference) {
        this.readPreference = readPreference;
    }

    public void setMin(Document min) {
        this.min = min;
    }

    public void setMax(Document max) {
        this.max = max;
    }

    public void setReturnKey(Boolean returnKey) {
        this.returnKey = returnKey;
    }

    public void setShowRecordId(Boolean showRecordId) {
        this.showRecordId = showRecordId;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }

    public Document getFilter() {
        return filter;
    }

    public Document getProjection() {
        // Null when no projection was given.
        return projection;
    }

    public Document getSort() {
        return sort;
    }

    public Integer getSkip() {
        return skip;
    }

    public Integer getLimit() {
        return limit;
    }

    public Object getHint() {
        return hint;
    }

    public Long getMaxTime() {
        return maxTime;
    }

    public String getComment() {
        return comment;
    }

    public Integer getBatchSize() {
        return batchSize;
    }

    public Collation getCollation() {
        return collation;
    }

    public ReadPreference getReadPreference() {
        return readPreference;
    }

    public Document getMin() {
        return min;
    }

    public Document getMax() {
        return max;
    }

    public Boolean getReturnKey() {
        return returnKey;
    }

    public Boolean getShowRecordId() {
        return showRecordId;
    }

    public Connection getConnection() {
        return connection;
    }

    @Override
    public String toString() {
        // Shows the namespace, filter, projection, sort, skip and limit; the hint, the cursor
        // options and the connection are left out.
        return "FindQueryBuilder{" + database + "." + collection + ", filter=" + filter + ", projection=" + projection + ", sort=" + sort
                + ", skip=" + skip + ", limit=" + limit + '}';
    }
}
