/*
 * Imports SQL rows into collections on a MongoServer from MongoStandIn. Setup recreates si_items
 * with three rows, the second with a NULL name. Every collection(name) call opens a new client for
 * a CollectionSink in shop, and documents(name) reads a collection back in id then _id order.
 * Tests import the table through SqlDocumentSource with column mappings, under two null-handling
 * choices and an INSERT_NULL error policy, and import query results through SqlQuerySource, once
 * with a cap on the row count.
 */
package t3.utils.sqlimport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.types.Decimal128;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mongodb.MongoClientOptions;

import de.bwaldvogel.mongo.MongoServer;
import mongo.MongoStandIn;
import t3.sqlnosql.SqlTestServer;
import t3.sqlnosql.connection.SqlConnection;
import t3.sqlnosql.connection.SqlConnector;
import t3.sqlnosql.jdbc.SqlReader;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.client.ClientConnection;
import t3.utils.connman.client.ClientConnections;
import t3.utils.connman.model.ServerHost;
import t3.utils.document.FieldType;
import t3.utils.export.InsertionMode;
import t3.utils.export.options.ErrorHandling;
import t3.utils.export.options.NullHandling;
import t3.utils.export.sqlimport.ColumnEntry;
import t3.utils.export.sqlimport.ColumnMapping;
import t3.utils.export.sqlimport.EditableColumnEntry;
import t3.utils.export.sqlimport.SqlImportOptions;
import t3.utils.export.sqlimport.TableSchema;
import t3.utils.sqlimport.source.SqlQuerySource;
import t3.utils.transfer.importexport.sinks.CollectionSink;
import t3.utils.transfer.importexport.sources.SqlDocumentSource;

/**
 * SQL rows into collections: a table as ImportExportService.importFromSql joins its reader,
 * source and sink, and a query as PreviewRunner.createMigrationJob joins them.
 */
class SqlToMongoTest {

    private static MongoServer server;
    private static ConnectionEntry entry;

    @BeforeAll
    static void start() throws Exception {
        server = MongoStandIn.start();
        entry = new ConnectionEntry();
        entry.setHosts(List.of(new ServerHost("127.0.0.1", server.getLocalAddress().getPort())));
        // Dropping first makes every run start from the same three rows.
        SqlTestServer.execute("DROP TABLE IF EXISTS si_items",
                "CREATE TABLE si_items (id int PRIMARY KEY, name text, price numeric(8,2), active boolean)",
                "INSERT INTO si_items VALUES (1, 'pen', 1.50, true), (2, NULL, 9.50, false), (3, 'ink', 4.00, true)");
    }

    @AfterAll
    static void stop() {
        server.shutdownNow();
    }

    private static CollectionSink collection(String name) {
        return new CollectionSink(ClientConnections.open(entry, MongoClientOptions.builder().build()), "shop", name,
                InsertionMode.INSERT_WITH_NEW_ID_ON_CLASH);
    }

    private static List<Document> documents(String name) {
        try (ClientConnection client = ClientConnections.open(entry, MongoClientOptions.builder().build())) {
            // Table imports keep an id field; query imports have only _id, so for them _id alone
            // decides the order.
            return client.getDatabase("shop").getCollection(name).find().sort(new Document("id", 1).append("_id", 1)).into(new ArrayList<>());
        }
    }

    @Test
    void importsATableWithANullIntoACollection() throws Throwable {
        TableSchema schema;
        try (SqlConnection connection = new SqlConnection(SqlTestServer.details())) {
            // The schema is read from the live table, so its columns follow the CREATE TABLE
            // order: id, name, price, active.
            schema = TableSchema.of(SqlConnector.forTable(connection, null, "public", "si_items").readSchema());
        }
        // Index 2 is price; the dotted field name nests it, giving {price: {amount: …}}.
        EditableColumnEntry price = schema.getColumns().get(2);
        price.setFieldName("price.amount");
        // Only columns still marked included are mapped.
        List<ColumnMapping> mappings = schema.getColumns().stream().filter(ColumnEntry::isIncluded).map(ColumnMapping::new).collect(Collectors.toList());
        SqlImportOptions options = new SqlImportOptions();
        SqlReader reader = new SqlReader(SqlTestServer.details());

        assertEquals(3, SqlTestServer.transfer(new SqlDocumentSource(reader, null, "public", "si_items", mappings, options, -1), collection("items")));
        List<Document> items = documents("items");
        // In id order index 0 is row 1, pen, and index 2 is row 3, ink.
        assertEquals(List.of("pen", "ink"), List.of(items.get(0).get("name"), items.get(2).get("name")));
        // By default a NULL name is written as a key with a null value rather than left out.
        assertTrue(items.get(1).containsKey("name"));
        assertEquals(null, items.get(1).get("name"));
        // numeric(8,2) 9.50 becomes a Decimal128 that keeps both decimal places.
        assertEquals(new Document("amount", new Decimal128(new BigDecimal("9.50"))), items.get(1).get("price"));
        assertEquals(false, items.get(1).get("active"));

        // The same options object is changed and reused with the same reader and mappings, so only
        // null handling differs.
        options.setNullHandling(NullHandling.SKIP_FIELD);
        SqlTestServer.transfer(new SqlDocumentSource(reader, null, "public", "si_items", mappings, options, -1), collection("items_without_nulls"));
        assertFalse(documents("items_without_nulls").get(1).containsKey("name"));
    }

    @Test
    void aFractionalPriceMappedToAnInt32IsNoTruncatedNumber() throws Throwable {
        // Both columns are mapped to INT32, including the numeric price.
        List<ColumnMapping> mappings = List.of(new ColumnMapping("id", "int4", "id", FieldType.INT32),
                new ColumnMapping("price", "numeric", "price", FieldType.INT32));
        SqlImportOptions options = new SqlImportOptions();
        // 1.50 and 9.50 can't become INT32 without losing their fractions and are stored as null;
        // 4.00 becomes 4, and Arrays.asList is used because it accepts nulls.
        options.setErrorHandling(ErrorHandling.INSERT_NULL);
        SqlTestServer.transfer(new SqlDocumentSource(new SqlReader(SqlTestServer.details()), null, "public", "si_items", mappings, options, -1),
                collection("whole_prices"));
        assertEquals(Arrays.asList(null, null, 4), documents("whole_prices").stream().map(d -> d.get("price")).collect(Collectors.toList()));
    }

    @Test
    void migratesAQuerysRowsIntoACollection() throws Throwable {
        SqlConnector connector = new SqlConnector(SqlTestServer.details());
        // id is aliased to _id; upper(NULL) is NULL, so row 2 gets a null label. The second query
        // supplies the total count.
        SqlQuerySource query = new SqlQuerySource(connector, "SELECT id AS _id, upper(name) AS label FROM si_items ORDER BY id",
                "SELECT count(*) FROM si_items", -1, -1);
        assertEquals(3, SqlTestServer.transfer(query, collection("labels")));
        assertEquals(List.of(new Document("_id", 1).append("label", "PEN"), new Document("_id", 2).append("label", null),
                new Document("_id", 3).append("label", "INK")), documents("labels"));

        // The cap of 2 stops the import after two of the three rows.
        SqlQuerySource capped = new SqlQuerySource(connector, "SELECT id AS _id FROM si_items ORDER BY id", "SELECT count(*) FROM si_items", 2, -1);
        assertEquals(2, SqlTestServer.transfer(capped, collection("capped")));
        assertEquals(2, documents("capped").size());
    }
}
