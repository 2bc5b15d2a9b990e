/*
 * Drives SqlQueryTab and checks how SQL text turns into find or aggregation results. The server,
 * connection, shell and tab are created once in BeforeAll and shared, so every test sees the same
 * four "people" documents; one test also adds "orders" to crm. query(sql) returns documents
 * directly, whereas run() fills the result text later, which one test waits for by pumping the
 * display. SQL the tab cannot read raises IllegalArgumentException with a reason.
 */
package t3.eldanex.gui.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import mongo.MongoStandIn;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.model.ServerHost;
import t3.utils.ui.tabs.TabArea;

/** The SQL tab runs a SELECT as a find on the MongoDB stand-in. */
class SqlQueryTabTest {

    private static MongoServer server;
    private static Connection connection;
    private static Shell shell;
    private static SqlQueryTab tab;

    @BeforeAll
    static void start(@TempDir Path settings) throws Exception {
        System.setProperty("t3.settings.folder", settings.toString());
        server = MongoStandIn.start();
        ConnectionEntry entry = new ConnectionEntry();
        entry.setHosts(List.of(new ServerHost("127.0.0.1", server.getLocalAddress().getPort())));
        connection = new Connection(entry);
        // Cy has no city and Bo's city contains a quote; these two cases feed the IS NULL and
        // escaped-quote checks.
        connection.getDatabase("crm").getCollection("people").insertMany(List.of(
                new Document("name", "Olga").append("age", 41).append("city", "Oslo"),
                new Document("name", "Ann").append("age", 35).append("city", "Rome"),
                new Document("name", "Bo").append("age", 22).append("city", "O'Hare"),
                new Document("name", "Cy").append("age", 30)));
        shell = new Shell(Display.getDefault());
        TabArea area = new TabArea(shell, SWT.NONE);
        tab = SqlQueryTab.create(area, SWT.NONE, connection, "crm", "people", () -> shell, area.createItem(area, false));
    }

    @AfterAll
    static void stop() {
        shell.dispose();
        connection.close();
        server.shutdownNow();
    }

    private static List<String> names(String sql) {
        // A document without "name", such as an aggregation result, yields null here.
        return tab.query(sql).stream().map(d -> d.getString("name")).collect(Collectors.toList());
    }

    @Test
    void runsASelectAndShowsTheMatchingDocuments() {
        tab.sql.setText("SELECT name FROM people WHERE age > 30 ORDER BY name");
        tab.run();
        Display display = shell.getDisplay();
        long end = System.currentTimeMillis() + 10_000;
        // run() returns before the text is filled, so SWT events are dispatched for up to 10 s
        // until the result text appears.
        while (tab.result.getText().isEmpty() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        // The text is wrapped as an array field, so it must hold comma-separated documents. _id is
        // dropped because it is generated.
        List<Document> shown = Document.parse("{r: [" + tab.result.getText() + "]}").getList("r", Document.class);
        assertEquals(List.of(new Document("name", "Ann"), new Document("name", "Olga")),
                shown.stream().peek(d -> d.remove("_id")).collect(Collectors.toList()));
    }

    @Test
    void conditionsJoinAsSqlReadsThem() {
        // NOT (age > 40 OR age < 25) keeps ages 25 to 40: Ann (35) and Cy (30), while Olga (41)
        // and Bo (22) drop out.
        assertEquals(List.of("Ann", "Cy"), names("select * from people where NOT (age > 40 OR age < 25) order by name"));
        // 'O%' is a prefix match (Oslo, O'Hare), and DESC puts Olga (41) before Bo (22).
        assertEquals(List.of("Olga", "Bo"), names("SELECT name FROM people WHERE city LIKE 'O%' ORDER BY age DESC"));
        // A doubled quote inside a literal stands for one quote, matching "O'Hare".
        assertEquals(List.of("Bo"), names("SELECT name FROM people WHERE city = 'O''Hare'"));
        // IS NULL matches Cy, whose city field is absent.
        assertEquals(List.of("Cy"), names("SELECT name FROM people WHERE city IS NULL"));
        assertEquals(List.of("Bo", "Cy"), names("SELECT name FROM people WHERE age IN (22, 30) ORDER BY name LIMIT 5"));
        // By name the order is Ann, Bo, Cy, Olga; OFFSET 2 skips two and LIMIT 1 keeps Cy.
        assertEquals(List.of("Cy"), names("SELECT name FROM people ORDER BY name LIMIT 1 OFFSET 2"));
    }

    @Test
    void groupsAndAggregatesRunAsAnAggregation() {
        // Only Olga and Ann are over 30. Output keys come from the function and column, as count
        // and avg_age, and AVG yields a double.
        assertEquals(List.of(new Document("city", "Oslo").append("count", 1).append("avg_age", 41.0),
                new Document("city", "Rome").append("count", 1).append("avg_age", 35.0)),
                tab.query("SELECT city, COUNT(*), AVG(age) FROM people WHERE age > 30 GROUP BY city ORDER BY city"));
        // COUNT(*) counts all 4 documents, while COUNT(city) counts 3 because Cy has no city. AS
        // sets the key names.
        assertEquals(List.of(new Document("people", 4).append("cities", 3).append("oldest", 41)),
                tab.query("SELECT COUNT(*) AS people, COUNT(city) AS cities, MAX(age) AS oldest FROM people"));
        // A plain column that is neither grouped nor aggregated is refused.
        assertEquals("name must be in GROUP BY",
                assertThrows(IllegalArgumentException.class, () -> tab.query("SELECT name, COUNT(*) FROM people GROUP BY city")).getMessage());
    }

    @Test
    void anAggregateOfANestedFieldGetsANameWithoutDots() {
        connection.getDatabase("crm").getCollection("orders").insertMany(List.of(new Document("total", new Document("net", 5)),
                new Document("total", new Document("net", 7))));
        // Dots in the path become underscores in the key, so SUM(total.net) gives sum_total_net =
        // 5 + 7 = 12.
        assertEquals(List.of(new Document("sum_total_net", 12)), tab.query("SELECT SUM(total.net) FROM orders"));
    }

    @Test
    void aQueryItCannotReadIsRefusedWithTheReason() {
        // The message names the token where reading stopped.
        assertEquals("FROM expected at: WHERE",
                assertThrows(IllegalArgumentException.class, () -> names("SELECT name WHERE age > 1")).getMessage());
        assertEquals("Unknown operator: name",
                assertThrows(IllegalArgumentException.class, () -> names("SELECT * FROM people WHERE age name")).getMessage());
    }
}
