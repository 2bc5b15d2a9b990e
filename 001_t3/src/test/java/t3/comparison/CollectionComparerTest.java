package t3.comparison;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import mongo.MongoStandIn;
import t3.comparison.engine.diff.DocDiff;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.model.ServerHost;

class CollectionComparerTest {

    private static MongoServer server;
    private static Connection connection;

    @BeforeAll
    static void start(@TempDir Path settings) throws Exception {
        System.setProperty("t3.settings.folder", settings.toString());
        server = MongoStandIn.start();
        ConnectionEntry entry = new ConnectionEntry();
        entry.setHosts(List.of(new ServerHost("127.0.0.1", server.getLocalAddress().getPort())));
        connection = new Connection(entry);
    }

    @AfterAll
    static void stop() {
        connection.close();
        server.shutdownNow();
    }

    private static ComparisonResult compare(String source, String target, List<Document> sourceDocuments, List<Document> targetDocuments,
            CompareMode mode, FieldRuleList rules) {
        connection.getDatabase("shop").getCollection(source).insertMany(sourceDocuments);
        connection.getDatabase("shop").getCollection(target).insertMany(targetDocuments);
        ComparisonConfig config = new ComparisonConfig(new CollectionConfig("shop", source, "{}", "{}"),
                new CollectionConfig("shop", target, "{}", "{}"), true, null, mode, rules, rules, 1, true, false, 0);
        return new CollectionComparer(config, connection, connection).compare();
    }

    private static List<String> paths(ComparisonResult result) {
        return ((List<DocDiff>) List.copyOf(result.getDifferences())).stream()
                .flatMap(diff -> diff.getDifferentPaths().stream().map(path -> diff.getPair().getSourceKey() + ":" + path))
                .collect(Collectors.toList());
    }

    @Test
    void findsTheMissingDocumentAndTheChangedField() {
        ComparisonResult result = compare("orders", "orders_copy",
                List.of(new Document("_id", 1).append("city", "Berlin").append("lines", List.of(new Document("qty", 2))),
                        new Document("_id", 2).append("city", "Paris"),
                        new Document("_id", 3).append("city", "Rome")),
                List.of(new Document("_id", 1).append("city", "Berlin").append("lines", List.of(new Document("qty", 5))),
                        new Document("_id", 2).append("city", "Paris")),
                CompareMode.ALL_FIELDS, new FieldRuleList());

        assertEquals(List.of("1:lines.0.qty"), paths(result));
        assertEquals(Set.of(3), result.getSourceOnlyKeys());
        assertEquals(Set.of(), result.getUniqueKeys());
        assertEquals(2, result.getProcessedCount());
    }

    @Test
    void ignoredFieldsAnywhereNumbersOfOtherTypesAndNullsCountAsEqual() {
        FieldRuleList ignored = new FieldRuleList();
        ignored.add(new FieldRule("updated", MatchType.ANY_OCCURRENCE));
        ComparisonResult result = compare("people", "people_copy",
                List.of(new Document("_id", 1).append("age", 30).append("note", null)
                        .append("address", new Document("zip", "10115").append("updated", 1))),
                List.of(new Document("_id", 1).append("age", 30L).append("address", new Document("zip", "10117").append("updated", 2))),
                CompareMode.ALL_FIELDS_EXCEPT, ignored);

        assertEquals(List.of("1:address.zip"), paths(result));
    }
}
