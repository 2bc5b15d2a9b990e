package t3.utils.sqlexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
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
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.MongoClient;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoCollection;

import de.bwaldvogel.mongo.MongoServer;
import mongo.MongoStandIn;
import t3.sqlnosql.SqlFormat;
import t3.sqlnosql.SqlTestServer;
import t3.sqlnosql.connection.SqlConnection;
import t3.sqlnosql.connection.SqlConnector;
import t3.utils.SampleSchemas;
import t3.utils.conversion.DocumentConverter;
import t3.utils.document.DocumentRecord;
import t3.utils.sqlexport.mongomappings.CollectionMapping;
import t3.utils.sqlexport.mongomappings.MappingOption;
import t3.utils.sqlexport.naming.SqlNameBuilder;

class MigrationToSqlTest {

    /** The people of the stand-in, each with an embedded address and an array of tags, one with a null. */
    private static List<DocumentRecord> people() {
        MongoServer server = MongoStandIn.start();
        try (MongoClient client = new MongoClient(new ServerAddress(server.getLocalAddress()))) {
            MongoCollection<Document> people = client.getDatabase("crm").getCollection("people");
            people.insertOne(new Document("_id", 1).append("name", "Ann").append("address", new Document("city", "Berlin").append("zip", null))
                    .append("tags", List.of("a", "it's")));
            people.insertOne(new Document("_id", 2).append("name", null).append("address", new Document("city", "Paris")).append("tags", List.of()));
            return people.find().into(new ArrayList<>()).stream().map(DocumentConverter::convert).collect(Collectors.toList());
        } finally {
            server.shutdownNow();
        }
    }

    /** As the migration tab maps a sampled collection. */
    private static CollectionMapping mapping(List<DocumentRecord> documents) {
        CollectionMapping mapping = new CollectionMapping("people",
                SampleSchemas.fromDocuments("people", documents, true, true, true).getSchemaObject(), new SqlNameBuilder(SqlFormat.POSTGRESQL));
        mapping.add(new SqlNameBuilder(SqlFormat.POSTGRESQL).withPrefix("DB"));
        mapping.add(MappingOption.LINK_OBJECTS_ON_PARENT);
        return mapping;
    }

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
        assertEquals(List.of("1|Ann|Berlin", "2|null|Paris"), rows("SELECT p.\"_id\", p.\"name\", a.\"city\" FROM \"DB_people\" p"
                + " JOIN \"DB_people_address\" a ON a.\"row_id\" = p.\"address_row_id\" ORDER BY p.\"_id\""));
        assertEquals(List.of("1|0|a", "1|1|it's"), rows("SELECT p.\"_id\", t.\"idx\", t.\"value\" FROM \"DB_people_tags\" t"
                + " JOIN \"DB_people\" p ON p.\"row_id\" = t.\"parent_row_id\" ORDER BY t.\"idx\""));
    }

    @Test
    void migratesACollectionIntoADatabase() throws Exception {
        List<DocumentRecord> documents = people();
        SqlDatabaseExporter exporter = new SqlDatabaseExporter(new SqlConnector(SqlTestServer.details()), "t3test",
                mapping(documents), null, true, Map.of());
        exporter.execute();
        documents.forEach(document -> exporter.exportDocument(document, null));
        exporter.close();
        assertMigrated();
        assertEquals(2, exporter.getStats().getDocumentCount());
    }

    @Test
    void migratesACollectionIntoAScript(@TempDir Path folder) throws Exception {
        List<DocumentRecord> documents = people();
        File file = folder.resolve("people.sql").toFile();
        SqlScriptExporter exporter = new SqlScriptExporter(file.getPath(), mapping(documents), folder.resolve("people.sql.log").toFile(), true, Map.of());
        exporter.execute();
        documents.forEach(document -> exporter.exportDocument(document, null));
        exporter.close();

        String text = Files.readString(file.toPath());
        assertTrue(text.contains("-- { _id: 1 }\nINSERT INTO \"DB_people_address\""), text);
        SqlTestServer.execute("DROP TABLE IF EXISTS \"DB_people\", \"DB_people_address\", \"DB_people_tags\"");
        SqlTestServer.execute(Arrays.stream(text.split(";\n")).filter(s -> !s.isBlank()).toArray(String[]::new));
        assertMigrated();
    }
}
