/*
 * Starts a MongoDB server with MongoStandIn and opens one connection to it for the class. The
 * settings folder is a temporary directory, and the shell executable is the script under
 * stubs/shell. The test creates an EditorPanel for crm.people, waits for its shell session to
 * start and runs a two-statement script. It then spins the SWT event loop until output appears and
 * checks both the output text and that the insert reached the database.
 */
package t3.eldanex.gui.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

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
import t3.utils.mongoshell.ShellExecutables;
import t3.utils.settings.AppSettings;
import t3.utils.ui.tabs.TabArea;

/** IntelliShell runs its script in a mongosh session (stubs/shell) against the MongoDB stand-in. */
class EditorPanelTest {

    private static MongoServer server;
    private static Connection connection;

    @BeforeAll
    static void start(@TempDir Path settings) throws Exception {
        // Set before AppSettings is used, so the setting written on the next line goes to the
        // temporary folder.
        System.setProperty("t3.settings.folder", settings.toString());
        AppSettings.getInstance().setShellExecutable(ShellExecutables.custom(Paths.get("stubs", "shell", "mongosh").toString()), false);
        server = MongoStandIn.start();
        ConnectionEntry entry = new ConnectionEntry();
        // The host uses the port the server reports for its local address.
        entry.setHosts(List.of(new ServerHost("127.0.0.1", server.getLocalAddress().getPort())));
        connection = new Connection(entry);
    }

    @AfterAll
    static void stop() {
        connection.close();
        server.shutdownNow();
    }

    @Test
    void runsATwoStatementScriptAndShowsItsResult() throws Exception {
        Shell shell = new Shell(Display.getDefault());
        try {
            TabArea area = new TabArea(shell, SWT.NONE);
            EditorPanel panel = EditorPanel.create(area, connection, "crm", "people", null, null);
            // A new editor starts with a find on the chosen collection.
            assertEquals("db.getCollection('people').find({})", panel.editor.getText());
            CompletableFuture<Void> started = new CompletableFuture<>();
            // The success and failure callbacks complete the future. get waits up to 60 seconds
            // and rethrows a failure wrapped in ExecutionException.
            panel.getShellSession().start(() -> started.complete(null), started::completeExceptionally);
            started.get(60, TimeUnit.SECONDS);

            panel.editor.setText("db.people.insertOne({name: 'Ann', age: 35});\ndb.people.find({}, {_id: 0})");
            panel.run();
            Display display = shell.getDisplay();
            // The output is filled while the event loop runs, so events are dispatched until the
            // output is non-empty or 60 seconds pass. sleep waits when no event is queued.
            long end = System.currentTimeMillis() + 60_000;
            while (panel.output.getText().isEmpty() && System.currentTimeMillis() < end) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
            String output = panel.output.getText();
            // The output must begin with the insert's acknowledgement and contain the find result
            // without _id.
            assertTrue(output.startsWith("{\n  acknowledged: true,") && output.contains("[ { name: 'Ann', age: 35 } ]\n"), output);
            // The acknowledgement must also appear a second time in quoted JSON form.
            assertTrue(output.contains("\n{\n  \"acknowledged\": true,"), output);
            // Counting through the connection confirms that the insert reached the server.
            assertEquals(1, connection.getDatabase("crm").getCollection("people").countDocuments(new Document("name", "Ann")));
        } finally {
            shell.dispose();
        }
    }
}
