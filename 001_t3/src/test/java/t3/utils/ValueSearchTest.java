package t3.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

import com.mongodb.MongoClient;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import de.bwaldvogel.mongo.MongoServer;
import mongo.MongoStandIn;
import t3.utils.query.builder.FindQueryBuilder;

class ValueSearchTest {

    @Test
    void findsTheValueInEveryCollectionButNotInIds() {
        MongoServer server = MongoStandIn.start();
        try (MongoClient client = new MongoClient(new ServerAddress(server.getLocalAddress()))) {
            MongoDatabase db = client.getDatabase("shop");
            db.getCollection("orders").insertOne(new Document("_id", "berlin").append("city", "Berlin")
                    .append("lines", List.of(new Document("note", "to berlin office"))));
            db.getCollection("users").insertOne(new Document("name", "Ann").append("home", "Paris"));
            List<MongoCollection> collections = List.of(db.getCollection("orders"), db.getCollection("users"));
            FindQueryBuilder query = FindQueryBuilder.create("shop", null);
            query.setSkip(0);
            query.setLimit(0);

            Display display = Display.getDefault();
            List<String> found = new ArrayList<>();
            boolean[] done = { false };
            ValueSearch search = new ValueSearch();
            search.search(collections, "berlin", false, true, query,
                    batch -> ((List<SearchResult>) batch).forEach(r -> found.add(r.getCollection() + ":" + r.getDocument().getPath())),
                    () -> done[0] = true);

            long end = System.currentTimeMillis() + 10000;
            while (!done[0] && System.currentTimeMillis() < end) {
                if (!display.readAndDispatch()) {
                    display.timerExec(20, () -> { });
                    display.sleep();
                }
            }
            assertEquals(List.of("orders:city", "orders:lines.0.note"), found.stream().sorted().collect(Collectors.toList()));
            assertNull(search.getError());
        } finally {
            server.shutdownNow();
        }
    }
}
