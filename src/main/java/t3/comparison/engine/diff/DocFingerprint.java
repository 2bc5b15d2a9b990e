package t3.comparison.engine.diff;

import org.bson.Document;

/**
 * The source and target documents of a pair as fetched, with the keys read from them (null for a document no longer there).
 */
public class DocFingerprint {
    private final Document sourceDocument;
    private final Document targetDocument;
    /**
     * Either key may be null when that side's document is gone, so code comparing keys must allow
     * null.
     */
    private final Object sourceKey;
    private final Object targetKey;

    public DocFingerprint(Document sourceDocument, Document targetDocument, Object sourceKey, Object targetKey) {
        this.sourceDocument = sourceDocument;
        this.targetDocument = targetDocument;
        this.sourceKey = sourceKey;
        this.targetKey = targetKey;
    }

    public Document getSourceDocument() {
        return sourceDocument;
    }

    public Document getTargetDocument() {
        return targetDocument;
    }

    public Object getSourceKey() {
        return sourceKey;
    }

    public Object getTargetKey() {
        return targetKey;
    }
}
