package t3.eldanex.gui.views.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.Document;
import io.netty.channel.Channel;
import t3.eldanex.gui.menu.tabs.TabFactory;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.ViewInfo;
import t3.utils.connman.model.ServerHost;
import t3.utils.ui.tabs.TabArea;

/**
 * The view editor shows a view's pipeline and saves the edited one with collMod. The stand-in has no views: it
 * lists the view "adults" on "people" with its pipeline and takes collMod in place of a server, keeping it.
 */
class ViewEditorTabTest {

    @Test
    void editsAViewsPipelineAndSavesIt(@TempDir Path settings) throws Exception {
        System.setProperty("t3.settings.folder", settings.toString());
        List<Document> collMods = new ArrayList<>();
        MongoServer server = new MongoServer(new MemoryBackend() {
            @Override
            public Document handleCommand(Channel channel, String database, String command, Document query) {
                if (command.equals("collMod")) {
                    collMods.add(query);
                    return new Document("ok", 1.0);
                }
                if (command.equals("listCollections")) {
                    Document view = new Document("name", "adults").append("type", "view").append("options",
                            new Document("viewOn", "people").append("pipeline", List.of(new Document("$match",
                                    new Document("age", new Document("$gte", 18))))));
                    return new Document("cursor", new Document("id", 0L).append("ns", database + ".$cmd.listCollections")
                            .append("firstBatch", List.of(view))).append("ok", 1.0);
                }
                return super.handleCommand(channel, database, command, query);
            }
        });
        server.bind("127.0.0.1", 0);
        ConnectionEntry entry = new ConnectionEntry();
        entry.setHosts(List.of(new ServerHost("127.0.0.1", server.getLocalAddress().getPort())));
        Connection connection = new Connection(entry);
        Shell shell = new Shell(Display.getDefault());
        try {
            TabArea area = new TabArea(shell, SWT.NONE);
            ViewEditorTab editor = TabFactory.openEditView(area, 0, connection, "crm", new ViewInfo("adults", "people"),
                    () -> shell, area.createItem(area, false));
            assertTrue(editor.isEditingView());
            assertEquals("people", editor.getCollectionName());
            org.eclipse.swt.widgets.List stages = findList(editor);
            assertEquals(List.of("Pipeline", "{\"$match\": {\"age\": {\"$gte\": 18}}}"), List.of(stages.getItems()));

            stages.select(1);
            stages.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
            Text stageText = findStageText(editor);
            stageText.setText("{$match: {age: {$gte: 21}}}");
            assertTrue(editor.save());

            Document sent = collMods.get(0);
            assertEquals("adults", sent.get("collMod"));
            assertEquals("people", sent.get("viewOn"));
            assertEquals(List.of(new Document("$match", new Document("age", new Document("$gte", 21)))), sent.get("pipeline"));
        } finally {
            shell.dispose();
            connection.close();
            server.shutdownNow();
        }
    }

    private static org.eclipse.swt.widgets.List findList(ViewEditorTab editor) {
        for (org.eclipse.swt.widgets.Control control : ((org.eclipse.swt.widgets.Composite) editor.getChildren()[1]).getChildren()) {
            if (control instanceof org.eclipse.swt.widgets.List) {
                return (org.eclipse.swt.widgets.List) control;
            }
        }
        throw new AssertionError("no stage list");
    }

    private static Text findStageText(ViewEditorTab editor) {
        for (org.eclipse.swt.widgets.Control control : ((org.eclipse.swt.widgets.Composite) editor.getChildren()[1]).getChildren()) {
            if (control instanceof Text && (control.getStyle() & SWT.READ_ONLY) == 0) {
                return (Text) control;
            }
        }
        throw new AssertionError("no stage editor");
    }
}
