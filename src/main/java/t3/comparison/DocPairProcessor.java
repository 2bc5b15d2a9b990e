/*
 * Turns a DocumentPair into a DocDiff in two steps: fetchFingerprint loads each side by its match
 * key with that side's projection, and computeDiff flattens both documents to dotted leaf paths
 * and lists the paths whose values differ, filtered by the compare mode and the field rules.
 * CollectionComparer also calls keyOf to build its match keys, so those keys have the shape fetch
 * later uses as a filter.
 */
package t3.comparison;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.Document;

import t3.comparison.engine.diff.DocDiff;
import t3.comparison.engine.diff.DocFingerprint;
import t3.comparison.engine.pairs.DocumentPair;
import t3.utils.bson.compare.DocumentEquality;
import t3.utils.connman.Connection;

/**
 * Fetches the two documents of a pair and computes the paths where they differ, by the comparison's mode and rules.
 */
public class DocPairProcessor {
    private final ComparisonConfig config;

    public DocPairProcessor(ComparisonConfig config) {
        this.config = config;
    }

    public DocFingerprint fetchFingerprint(DocumentPair pair, Connection sourceConnection, Connection targetConnection) {
        Document source = fetch(sourceConnection, config.getSourceConfig(), pair.getSourceKey());
        Document target = fetch(targetConnection, config.getTargetConfig(), pair.getTargetKey());
        // A document that is not found gives null and a null key; computeDiff then treats every
        // path as absent on that side.
        return new DocFingerprint(source, target, source == null ? null : keyOf(source), target == null ? null : keyOf(target));
    }

    /** The match key of a document: its _id, or a document of the match fields' values by path. */
    public Object keyOf(Document document) {
        // When matching on _id, the key is the bare _id value and fetch wraps it in an _id filter.
        if (config.isMatchOnId()) {
            return document.get("_id");
        }
        // Otherwise the key maps each match field's path to its value in match-field order and
        // serves directly as a find filter; e.g. fields a.b and c on {a:{b:1},c:2} give
        // {"a.b":1,"c":2}, and a missing path is appended as null.
        Document key = new Document();
        for (FieldRule rule : (Iterable<FieldRule>) config.getActiveMatchFields()) {
            key.append(rule.fieldName, valueAt(document, rule.fieldName));
        }
        return key;
    }

    private Document fetch(Connection connection, CollectionConfig collection, Object key) {
        // The cast holds because keyOf builds a Document whenever matching is not on _id.
        Document filter = config.isMatchOnId() ? new Document("_id", key) : (Document) key;
        // With no projection fields the empty projection returns whole documents.
        Document projection = collection.getProjectionFields() == null ? new Document() : Document.parse(collection.getProjectionFields());
        return connection.getDatabase(collection.getDatabaseName()).getCollection(collection.getCollectionName())
                .find(filter).projection(projection).first();
    }

    public DocDiff computeDiff(DocFingerprint fingerprint, DocumentPair pair, FieldRuleList rules) {
        Map<String, Object> source = flatten(fingerprint.getSourceDocument());
        Map<String, Object> target = flatten(fingerprint.getTargetDocument());
        // Union of both sides' paths: source paths in their order, then paths only the target has.
        Set<String> paths = new LinkedHashSet<>(source.keySet());
        paths.addAll(target.keySet());
        List<String> different = new ArrayList<>();
        for (String path : paths) {
            if (isCompared(path, rules) && differs(source, target, path)) {
                different.add(path);
            }
        }
        return new DocDiff(pair, fingerprint.getSourceDocument(), fingerprint.getTargetDocument(), different);
    }

    private boolean differs(Map<String, Object> source, Map<String, Object> target, String path) {
        // With treat-null-as-missing, a path holding null counts as absent, so {a:null} equals {};
        // without it they differ at a.
        boolean inSource = source.containsKey(path) && !(config.isTreatNullAsMissing() && source.get(path) == null);
        boolean inTarget = target.containsKey(path) && !(config.isTreatNullAsMissing() && target.get(path) == null);
        // A path differs when present on one side only, or present on both with values
        // DocumentEquality finds unequal.
        return inSource != inTarget || inSource && !DocumentEquality.valuesEqual(source.get(path), target.get(path), config);
    }

    private boolean isCompared(String path, FieldRuleList rules) {
        if (config.getCompareMode() == CompareMode.ALL_FIELDS) {
            return true;
        }
        // a rule for a field covers the fields under it
        boolean selected = false;
        // Tests each ancestor prefix in turn, e.g. "a" then "a.b" for "a.b.c", stopping at the
        // first match before the full path is tried.
        for (int end = path.indexOf('.'); !selected && end != -1; end = path.indexOf('.', end + 1)) {
            selected = rules.matchesPath(path.substring(0, end));
        }
        selected = selected || rules.matchesPath(path);
        // The same selection is used both ways: SPECIFIC_FIELDS compares only selected paths,
        // ALL_FIELDS_EXCEPT compares every path except them.
        return config.getCompareMode() == CompareMode.SPECIFIC_FIELDS ? selected : !selected;
    }

    private static Object valueAt(Document document, String path) {
        Object value = document;
        for (String name : path.split("\\.")) {
            // Any step through a non-map, such as an array or a scalar, yields null, so array
            // indices in a match path are not followed.
            value = value instanceof Map ? ((Map) value).get(name) : null;
        }
        return value;
    }

    /** The leaf values of a document by dotted path; array items are named by their index. */
    private static Map<String, Object> flatten(Document document) {
        Map<String, Object> values = new LinkedHashMap<>();
        // A null or empty document gives an empty map, making every path absent on that side.
        if (document != null && !document.isEmpty()) {
            flatten("", document, values);
        }
        return values;
    }

    private static void flatten(String prefix, Object value, Map<String, Object> values) {
        // Empty maps and lists fall through to the leaf branch and are stored at their own path,
        // so {} and [] can still be compared.
        if (value instanceof Map && !((Map) value).isEmpty()) {
            ((Map<String, Object>) value).forEach((name, child) -> flatten(prefix + name + ".", child, values));
        } else if (value instanceof List && !((List) value).isEmpty()) {
            List list = (List) value;
            for (int i = 0; i < list.size(); i++) {
                flatten(prefix + i + ".", list.get(i), values);
            }
        } else {
            // Drops the trailing dot each level adds; e.g. {a:{b:[5]}} stores 5 under "a.b.0".
            values.put(prefix.substring(0, prefix.length() - 1), value);
        }
    }
}
