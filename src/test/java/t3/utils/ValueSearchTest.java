/*
 * Runs ValueSearch over collections of two databases on a MongoServer started for each test. The
 * tests check which values match plain text, a regular expression and a query filter, and that
 * cancelling ends a search early. The search reports results in batches through one callback and
 * its end through another. await pumps the SWT display loop until the end callback has run, and
 * found keeps each result as a database.collection:path in id line.
 */
package t3.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.MongoClient;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoCollection;

import de.bwaldvogel.mongo.MongoServer;
import mongo.MongoStandIn;
import t3.utils.query.builder.FindQueryBuilder;

class ValueSearchTest {

    private MongoServer server;
    private MongoClient client;
    /**
     * Used by the cancel test, whose batch callback must cancel the very search that is running.
     */
    private final ValueSearch search = new ValueSearch();
    /**
     * Collects results across every run in one test, so a test that runs twice clears it in
     * between.
     */
    private final List<String> found = new ArrayList<>();

    @BeforeEach
    void start() {
        Display.getDefault(); // the UI thread's display, made before the search thread asks for it, as in the program
        server = MongoStandIn.start();
        client = new MongoClient(new ServerAddress(server.getLocalAddress()));
        client.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", "berlin").append("city", "Berlin")
                .append("lines", List.of(new Document("note", "to berlin office"))));
        client.getDatabase("crm").getCollection("users").insertMany(List.of(new Document("name", "Ann").append("home", "Paris"),
                new Document("name", "Bob").append("home", "Berlin")));
    }

    @AfterEach
    void stop() {
        client.close();
        server.shutdownNow();
    }

    private List<MongoCollection> collections() {
        return List.of(client.getDatabase("shop").getCollection("orders"), client.getDatabase("crm").getCollection("users"));
    }

    private List<String> run(List<MongoCollection> collections, String value, boolean regex, FindQueryBuilder query) {
        // A one-element array lets the end callback, a lambda, set a flag that the waiting loop
        // reads.
        boolean[] done = { false };
        // a search of its own: a second search on one ValueSearch only cancels while the first one's thread is ending
        ValueSearch search = new ValueSearch();
        search.search(collections, value, false, regex, query,
                batch -> ((List<SearchResult>) batch).forEach(r -> found.add(r.getDatabase() + "." + r.getCollection() + ":"
                        + r.getDocument().getPath() + " in " + r.getDocument().getRecord().getDocumentId())),
                () -> done[0] = true);
        await(done);
        assertNull(search.getError());
        // Sorted so the assertions don't depend on the order in which collections or batches were
        // searched.
        return found.stream().sorted().collect(Collectors.toList());
    }

    private static void await(boolean[] done) {
        Display display = Display.getDefault();
        // Waits at most ten seconds; the assertion below fails the test if the end callback never
        // ran.
        long end = System.currentTimeMillis() + 10000;
        while (!done[0] && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                // When no event is waiting, a 20 ms timer with an empty body wakes sleep, so the
                // flag and the deadline are checked again at least that often.
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
        assertEquals(true, done[0]);
    }

    private static FindQueryBuilder query(Document filter) {
        FindQueryBuilder query = FindQueryBuilder.create(null, null);
        query.setQuery(filter, null);
        query.setSkip(0);
        query.setLimit(0);
        return query;
    }

    @Test
    void findsTheValueInCollectionsOfTwoDatabasesButNotInIds() {
        // Matching ignores case: city Berlin, the note inside the lines array and the second
        // user's home Berlin all match, while the orders _id, which is the string berlin, is not
        // searched.
        List<String> matches = run(collections(), "berlin", false, query(null));
        assertEquals(3, matches.size());
        // The users' ids are 24 hex digits, so they are cut from the end of each line before
        // comparing.
        assertEquals(List.of("crm.users:home in ", "shop.orders:city in berlin", "shop.orders:lines.0.note in berlin"),
                matches.stream().map(m -> m.replaceAll(" in [0-9a-f]{24}$", " in ")).collect(Collectors.toList()));
    }

    @Test
    void aRegularExpressionMatchesValuesNotTheText() {
        // As a regular expression, ^b matches values that start with b in either case: both Berlin
        // values and the name Bob, but not the note, where berlin is in mid-text.
        assertEquals(List.of("crm.users:home in ", "crm.users:name in ", "shop.orders:city in berlin"),
                run(collections(), "^b", true, query(null)).stream().map(m -> m.replaceAll(" in [0-9a-f]{24}$", " in "))
                        .collect(Collectors.toList()));
        found.clear();
        // Without the regex flag, ^b is plain text that no value contains.
        assertEquals(List.of(), run(collections(), "^b", false, query(null)));
    }

    @Test
    void aFilterLimitsTheSearchToItsDocuments() {
        // The filter keeps only the document named Bob: its name has no n and its home Berlin has
        // one, while the other user's name, which also holds an n, is never read.
        List<String> matches = run(List.of(client.getDatabase("crm").getCollection("users")), "n", false,
                query(new Document("name", "Bob")));
        assertEquals(1, matches.size());
        assertEquals(true, matches.get(0).startsWith("crm.users:home in "));
    }

    @Test
    void cancellingStopsTheSearchAfterTheBatchAtHand() {
        MongoCollection many = client.getDatabase("shop").getCollection("many");
        // All hundred documents match, so the search has far more results than one batch.
        many.insertMany(IntStream.range(0, 100).mapToObj(i -> new Document("n", "item " + i)).collect(Collectors.toList()));
        boolean[] done = { false };
        search.search(List.of(many), "item", false, false, query(null), batch -> {
            found.addAll((List<String>) ((List) batch).stream().map(String::valueOf).collect(Collectors.toList()));
            // Cancelling inside the batch callback still lets the end callback run, and found must
            // hold exactly ten results when it does.
            search.cancel();
        }, () -> done[0] = true);
        await(done);
        assertEquals(10, found.size());
    }
}
