/*
 * Migrates a collection into SQL tables and checks the rows. Setup seeds crm.people with two
 * documents: Ann, with an embedded address and two tags, and one with a null name, a Paris address
 * and no tags. unit() samples that collection, builds a CollectionMapping with "DB"-prefixed
 * PostgreSQL names and links on the parent, and puts it on a new ExportUnit. One test writes
 * through SqlDatabaseExporter; another writes a script, replays it into SqlTestServer and runs the
 * same checks. Two more round-trip a MigrationJob through toMap and fromMap.
 */
package t3.utils.sqlexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.MongoClientOptions;

import de.bwaldvogel.mongo.MongoServer;
import mongo.MongoStandIn;
import t3.sqlnosql.SqlFormat;
import t3.sqlnosql.SqlTestServer;
import t3.sqlnosql.connection.SqlConnection;
import t3.sqlnosql.connection.SqlConnector;
import t3.utils.SampleSchemas;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.client.ClientConnection;
import t3.utils.connman.client.ClientConnections;
import t3.utils.connman.model.ServerHost;
import t3.utils.conversion.DocumentConverter;
import t3.utils.sqlexport.mongomappings.CollectionMapping;
import t3.utils.sqlexport.mongomappings.MappingOption;
import t3.utils.sqlexport.naming.SqlNameBuilder;

/**
 * A collection with an embedded document and an array migrated into tables, as PreviewRunner joins
 * a unit's source and sink.
 */
class MigrationToSqlTest {

    private static MongoServer server;
    private static ConnectionEntry entry;

    @BeforeAll
    static void start() {
        server = MongoStandIn.start();
        entry = new ConnectionEntry();
        entry.setHosts(List.of(new ServerHost("127.0.0.1", server.getLocalAddress().getPort())));
        try (ClientConnection client = ClientConnections.open(entry, MongoClientOptions.builder().build())) {
            // The apostrophe in it's must survive the SQL quoting; the second document yields no
            // tag rows and has no zip field.
            client.getDatabase("crm").getCollection("people").insertMany(List.of(
                    new Document("_id", 1).append("name", "Ann").append("address", new Document("city", "Berlin").append("zip", null))
                            .append("tags", List.of("a", "it's")),
                    new Document("_id", 2).append("name", null).append("address", new Document("city", "Paris")).append("tags", List.of())));
        }
    }

    @AfterAll
    static void stop() {
        server.shutdownNow();
    }

    /** The unit of the collection, mapped from a sample as the migration tab maps it. */
    private static ExportUnit unit(ClientConnection client) {
        // create gives the unit its owner job but doesn't add it to the job's units;
        // aSavedMigrationKeepsItsMapping adds it itself.
        MigrationJob job = new MigrationJob();
        ExportUnit unit = ExportUnit.create(job, "crm", "people");
        List<Document> sample = client.getDatabase("crm").getCollection("people").find().into(new ArrayList<>());
        CollectionMapping mapping = new CollectionMapping("people", SampleSchemas.fromDocuments("people",
                sample.stream().map(DocumentConverter::convert).collect(Collectors.toList()), true, true, true).getSchemaObject(),
                job.getNamingOptions());
        // With this builder the tables are DB_people, DB_people_address and DB_people_tags, the
        // names the checks query.
        mapping.add(new SqlNameBuilder(SqlFormat.POSTGRESQL).withPrefix("DB"));
        // The check below follows this link from people.address_row_id to the address row_id,
        // while tag rows point back through parent_row_id.
        mapping.add(MappingOption.LINK_OBJECTS_ON_PARENT);
        unit.setMapping(mapping);
        return unit;
    }

    /**
     * Reads the first three columns of each row joined by |; a SQL NULL turns into the text null
     * when appended.
     */
    private static List<String> rows(String sql) throws Exception {
        List<String> rows = new ArrayList<>();
        try (SqlConnection connection = new SqlConnection(SqlTestServer.details());
             Statement statement = connection.getJdbcConnection().createStatement();
             ResultSet result = statement.executeQuery(sql)) {
            while (result.next()) {
                rows.add(result.getString(1) + "|" + result.getString(2) + "|" + result.getString(3));
            }
        }
        return rows;
    }

    private static void assertMigrated() throws Exception {
        // Each person joins to one address: Ann in Berlin, and the second person with a null name
        // in Paris.
        assertEquals(List.of("1|Ann|Berlin", "2|null|Paris"), rows("SELECT p.\"_id\", p.\"name\", a.\"city\" FROM \"DB_people\" p"
                + " JOIN \"DB_people_address\" a ON a.\"row_id\" = p.\"address_row_id\" ORDER BY p.\"_id\""));
        // Only Ann has tags, indexed from 0, and it's keeps its apostrophe.
        assertEquals(List.of("1|0|a", "1|1|it's"), rows("SELECT p.\"_id\", t.\"idx\", t.\"value\" FROM \"DB_people_tags\" t"
                + " JOIN \"DB_people\" p ON p.\"row_id\" = t.\"parent_row_id\" ORDER BY t.\"idx\""));
    }

    @Test
    void migratesACollectionIntoADatabase() throws Throwable {
        try (ClientConnection client = ClientConnections.open(entry, MongoClientOptions.builder().build())) {
            ExportUnit unit = unit(client);
            // The exporter is given unit.getMapping().copy() rather than the unit's own mapping.
            SqlDatabaseExporter writer = new SqlDatabaseExporter(new SqlConnector(SqlTestServer.details()), unit.getTargetDatabase(),
                    unit.getMapping().copy(), null, true, Map.of());
            // The count is 2, one per source document, not one per row written across the three
            // tables.
            assertEquals(2, SqlTestServer.transfer(unit.createSource(client, null), writer));
        }
        assertMigrated();
    }

    @Test
    void migratesACollectionIntoAScript(@TempDir Path folder) throws Throwable {
        Path file = folder.resolve("people.sql");
        try (ClientConnection client = ClientConnections.open(entry, MongoClientOptions.builder().build())) {
            ExportUnit unit = unit(client);
            SqlScriptExporter writer = new SqlScriptExporter(file.toString(), unit.getMapping().copy(), folder.resolve("people.sql.log").toFile(), true, Map.of());
            SqlTestServer.transfer(unit.createSource(client, null), writer);
        }
        String text = Files.readString(file);
        // In the script a comment naming the document's _id comes before its address insert.
        assertTrue(text.contains("-- { _id: 1 }\nINSERT INTO \"DB_people_address\""), text);
        // The database test may already have created these tables, and test order isn't fixed, so
        // the replay starts without them.
        SqlTestServer.execute("DROP TABLE IF EXISTS \"DB_people\", \"DB_people_address\", \"DB_people_tags\"");
        // Each statement ends with a semicolon and newline; blank pieces, such as what follows the
        // last one, are skipped.
        SqlTestServer.execute(Arrays.stream(text.split(";\n")).filter(s -> !s.isBlank()).toArray(String[]::new));
        assertMigrated();
    }

    /**
     * Describes each table by its name followed by a list of column:type entries, so two jobs
     * compare as lists of strings.
     */
    private static List<String> tables(MigrationJob job) {
        return job.getUnits().get(0).getMapping().getSchemaMapping().getTables().stream()
                .map(t -> t.getName() + t.getColumns().stream().map(c -> c.getName() + ":" + c.getSqlType()).collect(Collectors.toList()))
                .collect(Collectors.toList());
    }

    @Test
    void aSavedMigrationKeepsItsMapping() {
        try (ClientConnection client = ClientConnections.open(entry, MongoClientOptions.builder().build())) {
            ExportUnit unit = unit(client);
            MigrationJob job = unit.getOwner();
            job.addUnit(unit);
            // The restored job must keep the same table layout and the unit's id.
            MigrationJob restored = MigrationJob.fromMap(job.toMap());
            assertEquals(tables(job), tables(restored));
            assertEquals(unit.getId(), restored.getUnits().get(0).getId());
        }
    }

    @Test
    void incrementalExecutionIsSavedAndOffOnceHidden() {
        // No mapping is needed here, only the unit and the job's options.
        MigrationJob job = new MigrationJob();
        job.setDefaultOption(true);
        job.addUnit(ExportUnit.create(job, "crm", "people"));
        job.getUnits().get(0).setIncremental(true);
        // The unit is marked incremental with the default option on; after the round trip, turning
        // the option off and preparing again clears the flag.
        job.prepareUnits();
        MigrationJob restored = MigrationJob.fromMap(job.toMap());
        assertTrue(restored.getDefaultOption() && restored.getUnits().get(0).isIncremental());
        restored.setDefaultOption(false);
        restored.prepareUnits();
        assertFalse(restored.getUnits().get(0).isIncremental());
    }
}
