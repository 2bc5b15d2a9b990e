package t3.comparison.engine.pairs;

/**
 * The keys of a source and a target document that were paired by the match fields.
 */
public class DocumentPair {
    /**
     * Held as Object so a key of any BSON type can be paired.
     */
    private final Object sourceKey;
    private final Object targetKey;

    public DocumentPair(Object sourceKey, Object targetKey) {
        this.sourceKey = sourceKey;
        this.targetKey = targetKey;
    }

    public Object getSourceKey() {
        return sourceKey;
    }

    public Object getTargetKey() {
        return targetKey;
    }
}
