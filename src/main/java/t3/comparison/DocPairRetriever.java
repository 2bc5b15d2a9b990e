/*
 * Walks a list of document pairs and turns each into a DocDiff by refetching both documents
 * through the source and target connections. retrieveRange points the shared iterator at a slice
 * of the list and drives computeNext through nextResult, collecting non-null diffs until the slice
 * ends or interrupt is called. hasNext and computeNext use whichever iterator was set last: the
 * whole list after construction, or the latest slice.
 */
package t3.comparison;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.comparison.engine.diff.DocDiff;
import t3.comparison.engine.diff.DocFingerprint;
import t3.comparison.engine.pairs.DocumentPair;
import t3.utils.bson.compare.DocumentEquality;
import t3.utils.connman.Connection;

public class DocPairRetriever  {
    /**
     * Volatile so that an interrupt set from another thread is seen by a running retrieveRange
     * loop.
     */
    protected volatile boolean interrupted = false;
    protected final List pairs;

    private final Connection sourceConnection;
    private final Connection targetConnection;
    private final FieldRuleList rules;
    private final ComparisonConfig comparisonConfig;

    private Iterator pairIterator;

    public DocPairRetriever(List pairs, Connection sourceCon, Connection targetCon, FieldRuleList rules, ComparisonConfig config) {
        this.pairs = pairs;
        this.sourceConnection = sourceCon;
        this.targetConnection = targetCon;
        this.rules = rules;
        comparisonConfig = config;
        pairIterator = this.pairs.iterator();
    }

    protected DocDiff nextResult() {
        return computeNext();
    }

    public void interrupt()  {
        interrupted = true;
    }

    public boolean hasNext() {
        return pairIterator.hasNext();
    }

    /**
     * Computes the diff for the next pair; returns null when the fetched keys no longer match the pair.
     */
    public DocDiff computeNext() {
        DocumentPair pair = (DocumentPair)pairIterator.next();
        // A new processor for each pair; it fetches a fingerprint of both current documents, then
        // computes the diff against the rules.
        DocPairProcessor helper = new DocPairProcessor(comparisonConfig);
        DocFingerprint result = helper.fetchFingerprint(pair, sourceConnection, targetConnection);
        // If either key fetched now differs from the key stored in the pair, the pair is dropped
        // with null, which retrieveRange skips.
        if (this.isDifferent(pair.getSourceKey(), result.getSourceKey()) || this.isDifferent(pair.getTargetKey(), result.getTargetKey())) {
            return null;
        }
        return helper.computeDiff(result, pair, this.rules);
    }

    private boolean isDifferent(Object first, Object second) {
        // Byte arrays need Arrays.equals because array equals is identity; documents go through
        // DocumentEquality with the config; anything else, null included, uses Objects.equals.
        if (first instanceof byte[] && second instanceof byte[]) {
            return !Arrays.equals((byte[])first, (byte[])second);
        } else if (first instanceof Document && second instanceof Document) {
            return !DocumentEquality.areEqual(
                (Document)first, (Document)second, this.comparisonConfig);
        } else {
            return !Objects.equals(first, second);
        }
    }

    public List retrieveRange(int i, int len) {
        List list = new ArrayList();

        // The end is clamped to the list size: with 10 pairs, i=8 and len=5 give count 10, so only
        // pairs 8 and 9 run; i must lie within 0..size for subList.
        int count = Math.min(i + len, this.pairs.size());
        pairIterator = this.pairs.subList(i, count).iterator();

        while(pairIterator.hasNext()) {
            // Checked before each pair, so an interrupt returns the diffs gathered so far.
            if (this.interrupted) {
                Logger.debug("DocPairRetriever interrupted");
                break;
            }

            DocDiff difference = this.nextResult();
            if (difference != null) {
                list.add(difference);
            }
        }

        Logger.debug("DocPairRetriever finished");
        return list;
    }

    public long getTotalCount() {
        return (long)this.pairs.size();
    }
}
