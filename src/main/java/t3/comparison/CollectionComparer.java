/*
 * Compares two MongoDB collections in three stages: reads every match key from source and target,
 * pairs the keys found on both sides, then has a DocPairRetriever fetch and diff the pairs in
 * batches of config.getBatchSize(). Only unequal DocDiffs are kept. interrupt, called from another
 * thread, sets a volatile flag checked between batches and forwards to the retriever, so a stopped
 * run still returns a result, marked truncated, with the pairs not reached counted as skipped.
 */
package t3.comparison;

import java.nio.ByteBuffer;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;

import t3.comparison.engine.diff.DocDiff;
import t3.comparison.engine.pairs.DocumentPair;
import t3.utils.connman.Connection;

/**
 * Runs a comparison: pairs the source and target documents by their match keys, then has a DocPairRetriever compare
 * the pairs batch by batch. The result holds the differing pairs, the keys only the source has (source-only keys) and
 * the keys only the target has (unique keys).
 */
public class CollectionComparer {
    private final ComparisonConfig config;
    private final Connection sourceConnection;
    private final Connection targetConnection;
    /**
     * Volatile because interrupt reads it from a different thread than the one running compare.
     */
    private volatile DocPairRetriever retriever;
    private volatile boolean interrupted;

    public CollectionComparer(ComparisonConfig config, Connection sourceConnection, Connection targetConnection) {
        this.config = config;
        this.sourceConnection = sourceConnection;
        this.targetConnection = targetConnection;
    }

    public ComparisonResult compare() {
        ComparisonResult result = new ComparisonResult(config);
        result.setStartTime(Instant.now());
        DocPairProcessor processor = new DocPairProcessor(config);
        Map<Object, Object> sourceKeys = readKeys(sourceConnection, config.getSourceConfig(), processor);
        Map<Object, Object> targetKeys = readKeys(targetConnection, config.getTargetConfig(), processor);
        List<DocumentPair> pairs = new ArrayList<>();
        List<Object> sourceOnly = new ArrayList<>();
        // Source keys are walked in collection order; removing each match from targetKeys leaves
        // only target-only keys there. Example: source A, B and target B, C give pair B,
        // source-only A and unique C.
        sourceKeys.forEach((lookup, key) -> {
            Object targetKey = targetKeys.remove(lookup);
            if (targetKey != null) {
                pairs.add(new DocumentPair(key, targetKey));
            } else {
                sourceOnly.add(key);
            }
        });
        // SPECIFIC_FIELDS passes the comparison fields as the fields to compare; the other modes
        // pass the ignored fields, which DocPairProcessor disregards in ALL_FIELDS mode.
        FieldRuleList rules = config.getCompareMode() == CompareMode.SPECIFIC_FIELDS ? config.getComparisonFields() : config.getIgnoredFields();
        retriever = new DocPairRetriever(pairs, sourceConnection, targetConnection, rules, config);
        List<DocDiff> differences = new ArrayList<>();
        long compared = 0;
        // Example: 250 pairs with batch size 100 start batches at 0, 100 and 200, the last holding
        // 50 pairs.
        for (int start = 0; start < pairs.size() && !interrupted; start += config.getBatchSize()) {
            List<DocDiff> batch = retriever.retrieveRange(start, config.getBatchSize());
            compared += batch.size();
            batch.stream().filter(diff -> !diff.isEqual()).forEach(differences::add);
        }
        result.setRecords(pairs);
        result.setDifferences(differences);
        result.setSourceOnlyKeys(new java.util.LinkedHashSet<>(sourceOnly));
        result.setUniqueKeys(new java.util.LinkedHashSet<>(targetKeys.values()));
        result.setSourceCount(sourceKeys.size());
        // Counts distinct lookup keys, so duplicate keys within a collection count once.
        result.setTargetCount(pairs.size() + targetKeys.size());
        result.setProcessedCount(compared);
        // Pairs never reached after an interrupt; e.g. 250 pairs stopped after two full batches
        // give 200 processed and 50 skipped.
        result.setSkippedCount(pairs.size() - compared);
        result.setTruncated(interrupted);
        result.setEndTime(Instant.now());
        result.setDuration(result.getEndTime().toEpochMilli() - result.getStartTime().toEpochMilli());
        return result;
    }

    public void interrupt() {
        interrupted = true;
        if (retriever != null) {
            retriever.interrupt();
        }
    }

    /** Match key by lookup value (byte arrays by content), in the collection's order. */
    private Map<Object, Object> readKeys(Connection connection, CollectionConfig collection, DocPairProcessor processor) {
        // Arrays use identity for equals and hashCode, so byte-array keys are wrapped in
        // ByteBuffer to match by content, while the raw key stays as the value; a repeated key
        // replaces the value but keeps its first position.
        Map<Object, Object> keys = new LinkedHashMap<>();
        // A null filter query falls back to CollectionConfig.EMPTY_FILTER.
        Document filter = Document.parse(collection.getFilterQuery() == null ? CollectionConfig.EMPTY_FILTER : collection.getFilterQuery());
        for (Document document : connection.getDatabase(collection.getDatabaseName()).getCollection(collection.getCollectionName()).find(filter)) {
            Object key = processor.keyOf(document);
            keys.put(key instanceof byte[] ? ByteBuffer.wrap((byte[]) key) : key, key);
        }
        return keys;
    }
}
