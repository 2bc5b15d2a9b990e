package t3.utils.index.transfer.importer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bson.Document;

import t3.utils.export.DuplicatePolicy;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.IndexNode;

/**
 * Decides which source indexes an index import may write into its target.
 */
public class IndexWriter {

    private final DuplicatePolicy policy;

    IndexWriter(DuplicatePolicy policy) {
        this.policy = policy;
    }

    /** Under ABORT, false (each clash told to the logger) when the target has an index of a source index's name. */
    public boolean checkIndexes(List<IndexNode> sourceIndexes, List<String> targetIndexNames, Consumer<String> errorLogger) {
        boolean ok = true;
        for (IndexNode index : sourceIndexes) {
            // Under any other policy no clash is reported here.
            if (policy == DuplicatePolicy.ABORT && targetIndexNames.contains(index.getName())) {
                // The message names the source index's parent collection.
                errorLogger.accept("The index '" + index.getName() + "' already exists in " + index.getParentNode().getName() + ".");
                // The loop keeps going, so every clash is logged, not just the first.
                ok = false;
            }
        }
        return ok;
    }

    /** False (told to the logger) when the target already has an index on the same keys: the server takes no second one. */
    public boolean accepts(Document index, CollectionNode target, Consumer<String> errorLogger) {
        // The target's indexes are read again on each call, so indexes created earlier in the same
        // import count.
        List<Document> existing = target.getConnection().getDatabase(target.getDatabaseName())
            .getCollection(target.getName()).listIndexes().into(new ArrayList<>());
        for (Document other : existing) {
            // Map equality: the same fields with the same values in any order. {a:1,b:1} matches
            // {b:1,a:1} but not {a:-1}.
            if (other.get("key", Document.class).equals(index.get("key", Document.class))) {
                errorLogger.accept("The index '" + index.getString("name") + "' is skipped: " + target.getName()
                    + " has the index '" + other.getString("name") + "' on the same keys.");
                return false;
            }
        }
        return true;
    }
}
