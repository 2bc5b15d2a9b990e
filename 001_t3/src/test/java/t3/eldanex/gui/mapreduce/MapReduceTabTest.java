package t3.eldanex.gui.mapreduce;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import io.netty.channel.Channel;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.model.ServerHost;
import t3.utils.ui.tabs.TabArea;

/**
 * The map-reduce tab sends the mapReduce command and shows what it gives. The stand-in runs no JavaScript: it keeps
 * the command and answers with the inline result a server would give for these functions.
 */
class MapReduceTabTest {

    @Test
    void runsAMapReduceAndShowsItsDocuments(@TempDir Path settings) throws Exception {
        System.setProperty("t3.settings.folder", settings.toString());
        List<de.bwaldvogel.mongo.bson.Document> commands = new ArrayList<>();
        MongoServer server = new MongoServer(new MemoryBackend() {
            @Override
            public de.bwaldvogel.mongo.bson.Document handleCommand(Channel channel, String database, String command,
                    de.bwaldvogel.mongo.bson.Document query) {
                if (!command.equalsIgnoreCase("mapReduce")) {
                    return super.handleCommand(channel, database, command, query);
                }
                commands.add(query);
                de.bwaldvogel.mongo.bson.Document reply = new de.bwaldvogel.mongo.bson.Document("results",
                        List.of(new de.bwaldvogel.mongo.bson.Document("_id", "Oslo").append("value", 2.0)));
                return reply.append("ok", 1.0);
            }
        });
        server.bind("127.0.0.1", 0);
        ConnectionEntry entry = new ConnectionEntry();
        entry.setHosts(List.of(new ServerHost("127.0.0.1", server.getLocalAddress().getPort())));
        Connection connection = new Connection(entry);
        Shell shell = new Shell(Display.getDefault());
        try {
            TabArea area = new TabArea(shell, SWT.NONE);
            MapReduceTab tab = MapReduceTab.create(area, () -> shell, connection, "crm", "people",
                    "function () { emit(this.city, 1); }", "{age: -1}", "10", area.createItem(area, false));
            tab.query.setText("{age: {$gt: 30}}");
            tab.run();
            Display display = shell.getDisplay();
            long end = System.currentTimeMillis() + 10_000;
            while (tab.result.getText().isEmpty() && System.currentTimeMillis() < end) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
            assertEquals(new Document("_id", "Oslo").append("value", 2.0), Document.parse(tab.result.getText()));
            de.bwaldvogel.mongo.bson.Document sent = commands.get(0);
            assertEquals("people", sent.get("mapreduce"));
            assertEquals("function () { emit(this.city, 1); }", ((de.bwaldvogel.mongo.bson.BsonJavaScript) sent.get("map")).getCode());
            assertEquals("function (key, values) {\n    return Array.sum(values);\n}", ((de.bwaldvogel.mongo.bson.BsonJavaScript) sent.get("reduce")).getCode());
            assertEquals(List.of("inline", "query", "sort", "limit"), List.of(
                    ((de.bwaldvogel.mongo.bson.Document) sent.get("out")).keySet().iterator().next(),
                    sent.containsKey("query") ? "query" : "-", sent.containsKey("sort") ? "sort" : "-",
                    String.valueOf(sent.get("limit")).equals("10") ? "limit" : String.valueOf(sent.get("limit"))));
        } finally {
            shell.dispose();
            connection.close();
            server.shutdownNow();
        }
    }
}
