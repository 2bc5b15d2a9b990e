/*
 * Searches field values across several MongoDB collections on a background thread and streams the
 * matches to the UI thread. Each collection is queried with the builder's filter, projection,
 * sort, skip and limit, and each returned document becomes a record whose non-_id elements are
 * tested by literal or regex match. Matches reach the callback through Display.syncExec in batches
 * of at most ten, and onCompletion is queued with asyncExec when the thread ends. The volatile
 * idle flag is the only cancel signal: cancel, or a second search call while one runs, sets it,
 * and the worker stops at its next check.
 */
package t3.utils;

import com.mongodb.MongoQueryException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.utils.conversion.DocumentConverter;
import t3.utils.query.builder.FindQueryBuilder;
import t3.utils.document.DocumentElement;
import t3.utils.document.DocumentRecord;

public class ValueSearch {
    /**
     * True while no search runs; the worker checks it before each collection, document and
     * element, and sets it back to true in its finally block.
     */
    private volatile boolean idle = true;
    private Consumer<List<SearchResult>> resultCallback;
    private BackgroundThread searchThread = null;

    /**
     * Cleared when the worker starts and set only by the outer catch; a MongoQueryException from
     * one collection is logged but not stored here.
     */
    private Exception searchError = null;

    public void search(List<MongoCollection> collections, String value, boolean caseSensitive, boolean regex, FindQueryBuilder builder, Consumer<List<SearchResult>> callback, Runnable onCompletion)
    {

        // A call made while the previous worker is alive only requests that worker's stop and
        // returns without starting anything, so the caller must call again once that thread has
        // ended.
        if (searchThread != null && searchThread.isAlive()) {
            this.cancel();
            return;
        }
        this.resultCallback = callback;
        // Cleared before the thread starts, so isSearching reports true at once and the worker's
        // first check does not stop it.
        this.idle = false;

        searchThread = new BackgroundThread(() -> {
            searchError = null;
            try
            {
            // Compiled once per search; an invalid pattern throws PatternSyntaxException, which
            // the outer catch keeps as searchError, and onCompletion is still queued.
            Pattern pattern = regex ? Pattern.compile(value, caseSensitive ? 0 : Pattern.CASE_INSENSITIVE) : null;
            List<SearchResult> batch = new ArrayList<>();
            // offset counts the matches in the current batch and increment is the batch size; for
            // 23 matches the callback receives 10, then 10, then 3 in the final flush.
            int offset = 0;
            int increment = 10;

            // Iterates over a copy, so changes to the caller's list during the search do not
            // affect it.
            List<MongoCollection> collectionsToSearch = new ArrayList<>(collections);
            for (MongoCollection c : collectionsToSearch)
            {
                if (this.idle)
                    break;

                try
                {
                MongoCursor<Document> jsonDocs = c.find(builder.getFilter()).projection(builder.getProjection()).sort(builder.getSort()).skip(builder.getSkip()).limit(builder.getLimit()).iterator();
                while (!this.idle && jsonDocs.hasNext())
                {
                    Document next = jsonDocs.next();

                    DocumentRecord r = DocumentConverter.convert(next);

                    List<DocumentElement> members = r.getElements();
                    // _id and its parts are never matched; the record keeps _id for the match's document.
                    members.removeIf(node -> node.getPath().equals("_id") || node.getPath().startsWith("_id."));

                    for (DocumentElement node : members)
                    {
                        if (this.idle)
                            break;

                        if (regex ? node.matchesValue(pattern) : node.matchesValue(value, caseSensitive))
                        {
                            batch.add(new SearchResult(c.getNamespace().getDatabaseName(),c.getNamespace().getCollectionName(),node));
                            offset++;
                        }

                        // Checked after every element, so a batch never exceeds ten entries.
                        if (offset == increment)
                        {
                            // syncExec blocks the worker until the callback returns, and the same
                            // list object is cleared right afterwards, so a callback that keeps
                            // results must copy them.
                            publishResults(batch);
                            offset = 0;
                            batch.clear();
                        }
                    }
                }
                jsonDocs.close();
                } catch (MongoQueryException e) {
                    Logger.error(e, "Error occurred while searching for values", e);
                }
            }

            // The remaining partial batch is delivered even when the search was cancelled.
            if (offset > 0)
            {
                publishResults(batch);
                batch.clear();
            }
        } catch (Exception e) {

            Logger.error(e, "Error occurred while searching for values", e);
            searchError = e;
        } finally {
            // onCompletion is queued after success, failure and cancel alike, provided a live
            // display exists.
            Display d = Display.getDefault();

            if (d != null && !d.isDisposed()) {
                d.asyncExec(onCompletion);
            }

            this.idle = true;
        }
        }, "ValueSearcher search values");

        searchThread.start();
    }

    public void cancel()
    {
        // Only sets the flag; a query or cursor fetch already in progress is not interrupted, and
        // the worker stops at its next check.
        this.idle = true;
    }

    private void publishResults(List<SearchResult> results) {

        Display d = Display.getDefault();
        // With no live display, the batch is dropped and the callback never receives it.
        if (d == null || d.isDisposed())
            return;

        d.syncExec(()-> {resultCallback.accept(results);});

    }

    public boolean isSearching()
    {
        return !this.idle;
    }

    /**
     * Null after a search that ended without an unexpected exception; read it once onCompletion
     * has run.
     */
    public Exception getError() {
        return searchError;
    }

}
