package t3.utils.importexport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import mongo.MongoStandIn;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.client.ClientConnection;
import t3.utils.connman.client.ClientConnections;
import t3.utils.connman.model.ServerHost;
import t3.utils.export.FileLocation;
import t3.utils.export.InsertionMode;
import t3.utils.export.imports.ExportSource;
import t3.utils.export.imports.JsonImportUnit;
import t3.utils.transfer.importexport.runners.RunListener;

class JsonImportTest {

    @Test
    void twoJsonFilesGoIntoTwoCollectionsThroughOneSharedClient(@TempDir Path dir) throws Exception {
        Path orders = dir.resolve("orders.json");
        Files.writeString(orders, "{\"_id\": ObjectId(\"5f1d7a3e9b1e8a3f2c4d5e6f\"), \"total\": 12.5}\n{\"total\": 3}\n");
        Path users = dir.resolve("users.json");
        Files.writeString(users, "{\"name\": \"Ann\", \"tags\": ['a', 'b']}\n");
        MongoServer server = MongoStandIn.start();
        ConnectionEntry entry = new ConnectionEntry();
        entry.setHosts(List.of(new ServerHost("127.0.0.1", server.getLocalAddress().getPort())));
        Connection connection = new Connection(entry);
        try (ClientConnection client = ClientConnections.open(entry, null)) {
            connection.getDatabase("shop").getCollection("users").insertOne(new Document("name", "Old"));
            List<JsonImportUnit> units = List.of(
                new JsonImportUnit(false, new ExportSource(null, "shop", "orders", InsertionMode.OVERWRITE_EXISTING), FileLocation.of(orders)),
                new JsonImportUnit(false, new ExportSource(null, "shop", "users", InsertionMode.DROP_EXISTING_COLLECTION), FileLocation.of(users)));
            List<Object> outcomes = new ArrayList<>();
            // as ImportExportService.importJsonUnit joins each unit of the job
            for (JsonImportUnit unit : units) {
                ImportOperation operation = JsonImports.create(unit.getSource(), client, unit.getTargetSpec().getDatabaseName(),
                    unit.getTargetSpec().getCollectionName(), unit.getTargetSpec().getInsertionMode(),
                    unit.getTargetSpec().getMaskingConfig().getMaskedFieldsView());
                operation.setListener(new RunListener() {
                    public void onStarted(long total) { }
                    public void onProgress(long done, long total) { }
                    public void onFinished(long done) { outcomes.add(done); }
                    public void onFailed(Throwable error) { outcomes.add(error); }
                });
                operation.run();
            }
            assertEquals(List.of(2L, 1L), outcomes);

            List<Document> ordersRead = connection.getDatabase("shop").getCollection("orders").find().into(new ArrayList<>());
            assertEquals(new Document("_id", new ObjectId("5f1d7a3e9b1e8a3f2c4d5e6f")).append("total", 12.5), ordersRead.get(0));
            assertEquals(3, ordersRead.get(1).get("total"));
            assertEquals(List.of(new Document("name", "Ann").append("tags", List.of("a", "b"))), connection.getDatabase("shop")
                .getCollection("users").find().projection(new Document("_id", 0)).into(new ArrayList<>()));
        } finally {
            connection.close();
            server.shutdownNow();
        }
    }
}
