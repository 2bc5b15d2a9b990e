/*
 * Holds a find call that the shell reported. The filter, projection, sort, skip and limit are
 * fixed at construction and returned as they were passed in. The cursor modifiers are filled in
 * afterwards by readOptions from the same report. Each modifier getter wraps its field in an
 * Optional, so an option the report lacked comes back empty. Until readOptions has run, every
 * modifier getter returns empty.
 */
package t3.utils.shell;

import com.mongodb.ReadPreference;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CollationAlternate;
import com.mongodb.client.model.CollationCaseFirst;
import com.mongodb.client.model.CollationMaxVariable;
import com.mongodb.client.model.CollationStrength;

import java.util.Optional;

import org.bson.Document;

/**
 * A find call (with its cursor modifiers) that the shell reported instead of running it.
 */
public final class FindQueryInfo extends ShellQuery {

    private final Document filter;
    private final Document projection;
    private final Document sort;
    private final Integer skip;
    private final Integer limit;
    /**
     * These cursor fields stay null until readOptions sets them, and null means the report carried
     * no such option.
     */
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

    FindQueryInfo(String database, String collection, Document filter, Document projection, Document sort, Integer skip, Integer limit) {
        super(database, collection);
        this.filter = filter;
        this.projection = projection;
        this.sort = sort;
        this.skip = skip;
        this.limit = limit;
    }

    /** Reads the cursor options that the helper script put beside the query. */
    void readOptions(Document data) throws InvalidQueryException {
        // All options are read in one block. The first value of the wrong type stops the reading,
        // and the options read before it stay set.
        try {
            hint = data.get("hint");
            // maxTimeMS and batchSize accept any Number, so an Integer 500 becomes 500L and a
            // Double 2.9 batch size becomes 2. A non-number fails the cast and is reported as an
            // invalid option.
            maxTime = data.get("maxTimeMS") == null ? null : ((Number) data.get("maxTimeMS")).longValue();
            comment = data.getString("comment");
            batchSize = data.get("batchSize") == null ? null : ((Number) data.get("batchSize")).intValue();
            collation = data.get("collation") == null ? null : toCollation((Document) data.get("collation"));
            // ReadPreference.valueOf takes a mode name such as "secondary" and throws
            // IllegalArgumentException for an unknown one, which the catch below turns into
            // InvalidQueryException.
            readPreference = data.get("readPreference") == null ? null : ReadPreference.valueOf(data.getString("readPreference"));
            min = (Document) data.get("min");
            max = (Document) data.get("max");
            // getBoolean yields null for an absent key, so a missing flag stays unset, while a
            // non-boolean fails the cast.
            returnKey = data.getBoolean("returnKey");
            showRecordId = data.getBoolean("showRecordId");
        } catch (ClassCastException | IllegalArgumentException e) {
            throw new InvalidQueryException("Invalid cursor option: " + e.getMessage());
        }
    }

    /**
     * Copies each collation option present in the document onto a builder, and absent keys keep
     * the builder's defaults. locale is set even when missing, then as null. Strength accepts any
     * Number, so 2 and 2.0 both select CollationStrength.fromInt(2). An unknown enum string throws
     * IllegalArgumentException, and a value of the wrong type throws ClassCastException;
     * readOptions reports both.
     */
    private static Collation toCollation(Document doc) {
        Collation.Builder builder = Collation.builder().locale(doc.getString("locale"));
        if (doc.containsKey("caseLevel")) builder.caseLevel(doc.getBoolean("caseLevel"));
        if (doc.containsKey("caseFirst")) builder.collationCaseFirst(CollationCaseFirst.fromString(doc.getString("caseFirst")));
        if (doc.containsKey("strength")) builder.collationStrength(CollationStrength.fromInt(((Number) doc.get("strength")).intValue()));
        if (doc.containsKey("numericOrdering")) builder.numericOrdering(doc.getBoolean("numericOrdering"));
        if (doc.containsKey("alternate")) builder.collationAlternate(CollationAlternate.fromString(doc.getString("alternate")));
        if (doc.containsKey("maxVariable")) builder.collationMaxVariable(CollationMaxVariable.fromString(doc.getString("maxVariable")));
        if (doc.containsKey("normalization")) builder.normalization(doc.getBoolean("normalization"));
        if (doc.containsKey("backwards")) builder.backwards(doc.getBoolean("backwards"));
        return builder.build();
    }

    public Document getFilter() {
        return filter;
    }

    public Document getProjection() {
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

    /**
     * hint is kept as whatever object the report held, without a type check.
     */
    public Optional<Object> getHint() {
        return Optional.ofNullable(hint);
    }

    public Optional<Long> getMaxTime() {
        return Optional.ofNullable(maxTime);
    }

    public Optional<String> getComment() {
        return Optional.ofNullable(comment);
    }

    public Optional<Integer> getBatchSize() {
        return Optional.ofNullable(batchSize);
    }

    public Optional<Collation> getCollation() {
        return Optional.ofNullable(collation);
    }

    public Optional<ReadPreference> getReadPreference() {
        return Optional.ofNullable(readPreference);
    }

    public Optional<Document> getMin() {
        return Optional.ofNullable(min);
    }

    public Optional<Document> getMax() {
        return Optional.ofNullable(max);
    }

    public Optional<Boolean> getReturnKey() {
        return Optional.ofNullable(returnKey);
    }

    public Optional<Boolean> getShowRecordId() {
        return Optional.ofNullable(showRecordId);
    }
}
