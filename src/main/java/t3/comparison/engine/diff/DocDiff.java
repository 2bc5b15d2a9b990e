/*
 * Holds the outcome of one pair's comparison as built by DocPairProcessor.computeDiff: the pair,
 * both fetched documents (either null when its side was not found) and the differing paths.
 * CollectionComparer keeps only instances whose isEqual is false.
 */
package t3.comparison.engine.diff;

import java.util.List;

import org.bson.Document;

import t3.comparison.engine.pairs.DocumentPair;

/**
 * The outcome of comparing one document pair: the dotted paths whose values differ (empty when the documents agree).
 */
public class DocDiff {
    private final DocumentPair pair;
    private final Document sourceDocument;
    private final Document targetDocument;
    /**
     * Dotted leaf paths such as "a.b.0", source order first; the list passed in is stored by
     * reference.
     */
    private final List<String> differentPaths;

    public DocDiff(DocumentPair pair, Document sourceDocument, Document targetDocument, List<String> differentPaths) {
        this.pair = pair;
        this.sourceDocument = sourceDocument;
        this.targetDocument = targetDocument;
        this.differentPaths = differentPaths;
    }

    public DocumentPair getPair() {
        return pair;
    }

    public Document getSourceDocument() {
        return sourceDocument;
    }

    public Document getTargetDocument() {
        return targetDocument;
    }

    public List<String> getDifferentPaths() {
        return differentPaths;
    }

    /**
     * True when no compared path differs, so paths left out by the compare mode never make a pair
     * unequal.
     */
    public boolean isEqual() {
        return differentPaths.isEmpty();
    }
}
