/*
 * Dumps a seeded shop database with the mongodump script under stubs/shell, then restores it with
 * the mongorestore script, building ArchiveImportUnits the way the import tabs do. Both helpers
 * take the tool's builder for the ConnectionEntry, add their arguments, run it, and require exit
 * code 0, with the tool's output as the failure message. One case restores an archive file with
 * --drop; the other restores a scanned database folder into a database with another name.
 */
package t3.utils.export.imports;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.MongoClient;
import com.mongodb.client.MongoCollection;

import app.tool.CommandBuilder;
import app.tool.DumpTool;
import app.tool.RestoreTool;
import app.tool.ShellProcess;
import de.bwaldvogel.mongo.MongoServer;
import mongo.MongoStandIn;
import t3.utils.CommandArgument;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.model.ServerHost;
import t3.utils.export.DumpFileEntry;
import t3.utils.export.DumpFolderScanner;
import t3.utils.export.formatoptions.FormatOptionsList;

/** The tools are the stand-ins in stubs/shell (README). */
class BsonRestoreTest {

    /**
     * The path is relative, so it resolves against the process's working directory.
     */
    private static final Path TOOLS = Paths.get("stubs", "shell");

    /** Runs the unit as ImportExportService.runBsonImport builds its mongorestore command. */
    private static void restore(ConnectionEntry entry, ArchiveImportUnit unit) throws IOException, InterruptedException {
        CommandBuilder command = new RestoreTool(TOOLS.resolve("mongorestore").toString(), null).builder(entry);
        command.addAll(unit.getOptions().getToolArguments());
        // An archive unit already carries its path in its --archive option, so only a folder unit
        // appends its source path as the last raw argument.
        if (!unit.getOptions().isArchive()) {
            command.addRaw(unit.getSource().toString());
        }
        ShellProcess process = command.run();
        // All output is read before waitFor so the process cannot stall on a full output pipe, and
        // the text is at hand if the exit code is not 0.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor(), output);
    }

    private static void dump(ConnectionEntry entry, String... arguments) throws IOException, InterruptedException {
        // Every dump is limited to the shop database, and callers add the output form.
        CommandBuilder command = new DumpTool(TOOLS.resolve("mongodump").toString(), null).builder(entry).add(new CommandArgument("--db", "shop"));
        for (String argument : arguments) {
            command.addRaw(argument);
        }
        ShellProcess process = command.run();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor(), output);
    }

    @Test
    void aDumpArchiveAndADumpFolderAreRestoredOverTheCollectionsWithDrop(@TempDir Path dir) throws Exception {
        MongoServer server = MongoStandIn.start();
        ConnectionEntry entry = new ConnectionEntry();
        entry.setHosts(List.of(new ServerHost("127.0.0.1", server.getLocalAddress().getPort())));
        try (MongoClient client = new MongoClient("127.0.0.1", server.getLocalAddress().getPort())) {
            MongoCollection<Document> orders = client.getDatabase("shop").getCollection("orders");
            orders.insertMany(List.of(new Document("_id", 1).append("n", 1), new Document("_id", 2).append("n", 2)));
            Path archive = dir.resolve("shop.archive");
            // Both dumps are taken while orders holds only _id 1 and 2, so document 3, inserted
            // afterwards, shows whether a restore dropped the collection first.
            dump(entry, "--archive=" + archive);
            dump(entry, "--out", dir.resolve("dump").toString());
            orders.insertOne(new Document("_id", 3).append("n", 3));

            // as BsonArchiveImportTab builds its unit: --archive <path>, then the chosen options
            ArchiveImportUnit unit = new ArchiveImportUnit();
            // With --drop, orders is dropped before loading, so the result is exactly the dumped 1
            // and 2 and document 3 is gone.
            unit.setFormatOptions(new FormatOptionsList(List.of(new CommandArgument("--archive", archive.toString()), new CommandArgument("--drop"))));
            restore(entry, unit);
            assertEquals(List.of(1, 2), orders.find().map(document -> document.getInteger("_id")).into(new ArrayList<>()));

            // as BsonFolderImportTab builds a database's unit from the scanned folder: the folder of the database, --db
            orders.insertOne(new Document("_id", 3).append("n", 3));
            FormatOptionsList options = new FormatOptionsList(List.of(new CommandArgument("--drop")));
            options.addArgument(new CommandArgument("--db", "copy"));
            // get(0) is the one collection file in the shop dump, orders.bson.
            DumpFileEntry file = DumpFolderScanner.scan(dir.resolve("dump").toString()).get(0);
            // The unit's source is the database folder rather than the file, so mongorestore loads
            // the folder while --db copy renames the target database; the file list feeds the
            // collection mappings checked below.
            unit = new ArchiveImportUnit(file.getDatabasePath(), options, List.of(file.getFilePath()));
            restore(entry, unit);
            assertEquals(2, client.getDatabase("copy").getCollection("orders").countDocuments());
            // The mapping takes the collection name from the file and the database from the --db
            // option.
            assertEquals("orders", unit.getCollectionMappings().get(0).getSourceCollectionName());
            assertEquals("copy", unit.getCollectionMappings().get(0).getDatabaseName());
        } finally {
            server.shutdownNow();
        }
    }
}
