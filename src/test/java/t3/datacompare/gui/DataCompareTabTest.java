/*
 * Checks data comparison against an in-process MongoDB server in two ways: by filling in and
 * pressing the compare tab's widgets, and by running CollectionComparer directly through the
 * compare helper. It also checks that a CollectionConfig read back from XML under either element
 * alias equals the original. One server and one connection are opened for the whole class and
 * closed after the last test. All tests write to the same "shop" database, so each test uses its
 * own collection names; inserting the same _id into a collection twice would fail with a duplicate
 * key error.
 */
package t3.datacompare.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoDatabase;
import com.thoughtworks.xstream.XStream;

import de.bwaldvogel.mongo.MongoServer;
import mongo.MongoStandIn;
import t3.common.lic.ui.Widgets;
import t3.comparison.CollectionComparer;
import t3.comparison.CollectionConfig;
import t3.comparison.CompareMode;
import t3.comparison.ComparisonConfig;
import t3.comparison.ComparisonResult;
import t3.comparison.FieldRule;
import t3.comparison.FieldRuleList;
import t3.comparison.MatchType;
import t3.comparison.engine.diff.DocDiff;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.model.ServerHost;

class DataCompareTabTest {

    private static MongoServer server;
    private static Connection connection;

    @BeforeAll
    static void start(@TempDir Path settings) throws Exception {
        // Points t3.settings.folder at a JUnit temporary folder before any connection is made, so
        // code that reads this property uses a folder deleted after the class.
        System.setProperty("t3.settings.folder", settings.toString());
        server = MongoStandIn.start();
        ConnectionEntry entry = new ConnectionEntry();
        entry.setHosts(List.of(new ServerHost("127.0.0.1", server.getLocalAddress().getPort())));
        connection = new Connection(entry);
    }

    @AfterAll
    static void stop() {
        // The client is closed before the server is shut down.
        connection.close();
        server.shutdownNow();
    }

    /**
     * Inserts both document lists into "shop", then compares the two whole collections ("{}" on
     * each side) with the same rule list on both sides. Because the inserts are not undone, each
     * collection name pair can be used only once per class run.
     */
    private static ComparisonResult compare(String source, String target, List<Document> sourceDocuments, List<Document> targetDocuments,
            CompareMode mode, FieldRuleList rules) {
        connection.getDatabase("shop").getCollection(source).insertMany(sourceDocuments);
        connection.getDatabase("shop").getCollection(target).insertMany(targetDocuments);
        ComparisonConfig config = new ComparisonConfig(new CollectionConfig("shop", source, "{}", "{}"),
                new CollectionConfig("shop", target, "{}", "{}"), true, null, mode, rules, rules, 1, true, false, 0);
        return new CollectionComparer(config, connection, connection).compare();
    }

    private static List<String> paths(ComparisonResult result) {
        // Turns each difference into one "sourceKey:path" string per differing path, so source
        // document 1 with a changed address.zip gives "1:address.zip".
        return ((List<DocDiff>) List.copyOf(result.getDifferences())).stream()
                .flatMap(diff -> diff.getDifferentPaths().stream().map(path -> diff.getPair().getSourceKey() + ":" + path))
                .collect(Collectors.toList());
    }

    @Test
    void comparesTwoCollectionsAndShowsTheMissingDocumentAndTheChangedField() {
        MongoDatabase shop = connection.getDatabase("shop");
        // Source has three orders and the copy has two: order 1 differs only in lines.0.qty (2
        // against 5), order 2 is equal and order 3 is missing from the copy.
        shop.getCollection("orders").insertMany(List.of(new Document("_id", 1).append("city", "Berlin").append("lines", List.of(new Document("qty", 2))),
                new Document("_id", 2).append("city", "Paris"), new Document("_id", 3).append("city", "Rome")));
        shop.getCollection("orders_copy").insertMany(List.of(new Document("_id", 1).append("city", "Berlin").append("lines", List.of(new Document("qty", 5))),
                new Document("_id", 2).append("city", "Paris")));
        Shell shell = new Shell(Display.getDefault());
        try {
            // Every connection entry the tab asks about resolves to the shared test connection.
            DataCompareTab tab = DataCompareTab.create(shell, null, null, connection.getConnectionEntry(), entry -> connection);
            // Text fields are addressed by position: 0 and 1 take the source database and
            // collection, 3 and 4 the target ones. Field 2 is left as the tab made it.
            List<Text> texts = Widgets.find(tab, Text.class);
            texts.get(0).setText("shop");
            texts.get(1).setText("orders");
            texts.get(3).setText("shop");
            texts.get(4).setText("orders_copy");

            Widgets.press(tab, "Compare");
            // The result is not ready when the press returns, so the event loop is spun until the
            // summary label appears.
            Widgets.spinUntil(() -> Widgets.find(tab, Label.class).stream().anyMatch(l -> l.getText().contains("pairs compared")));

            List<String> rows = Arrays.stream(Widgets.find(tab, Table.class).get(0).getItems())
                    .map(item -> (item.getText(0) + " " + item.getText(1) + " " + item.getText(2)).trim()).collect(Collectors.toList());
            // Order 2 is equal and so has no row.
            assertEquals(List.of("1 Field differs lines.0.qty", "3 Only in source"), rows);
        } finally {
            shell.dispose();
        }
    }

    @Test
    void ignoredFieldsAnywhereNumbersOfOtherTypesAndNullsCountAsEqual() {
        FieldRuleList ignored = new FieldRuleList();
        // ANY_OCCURRENCE ignores "updated" at any depth, so address.updated (1 against 2) is not
        // reported.
        ignored.add(new FieldRule("updated", MatchType.ANY_OCCURRENCE));
        ComparisonResult result = compare("people", "people_copy",
                List.of(new Document("_id", 1).append("age", 30).append("note", null)
                        .append("address", new Document("zip", "10115").append("updated", 1))),
                List.of(new Document("_id", 1).append("age", 30L).append("address", new Document("zip", "10117").append("updated", 2))),
                CompareMode.ALL_FIELDS_EXCEPT, ignored);

        // age 30 as an int against 30L as a long counts as equal, and note set to null against
        // note absent counts as equal, so only address.zip ("10115" against "10117") is reported.
        assertEquals(List.of("1:address.zip"), paths(result));
    }

    @Test
    void notANumberAndInfinityCompareWithoutFailing() {
        ComparisonResult result = compare("scores", "scores_copy",
                List.of(new Document("_id", 1).append("score", Double.NaN).append("limit", Double.POSITIVE_INFINITY).append("ratio", 1.5)),
                List.of(new Document("_id", 1).append("score", Double.NaN).append("limit", 10.0).append("ratio", 1.5)),
                CompareMode.ALL_FIELDS_EXCEPT, new FieldRuleList());

        // NaN on both sides is not reported even though NaN != NaN in Java. Infinity against 10.0
        // differs, and ratio 1.5 is equal.
        assertEquals(List.of("1:limit"), paths(result));
    }

    @Test
    void aCollectionConfigIsWrittenUnderItsAliasesAndReadBackUnderEitherName() {
        XStream xs = new XStream();
        // XStream's security framework refuses to read back types that are not allowed, so
        // CollectionConfig is allowed before fromXML.
        xs.allowTypes(new Class[] {CollectionConfig.class});
        CollectionConfig.registerAliases(xs);
        CollectionConfig config = new CollectionConfig("shop", "orders", "{}", "{}");

        String xml = xs.toXML(config);

        assertTrue(xml.contains("<dI>shop</dI>"), xml);
        // Replacing "dI>" rewrites both the opening and the closing tag, so "<dI>shop</dI>"
        // becomes "<dr>shop</dr>". The config must read back equal under that other alias.
        assertEquals(config, xs.fromXML(xml.replace("dI>", "dr>")));
    }
}
