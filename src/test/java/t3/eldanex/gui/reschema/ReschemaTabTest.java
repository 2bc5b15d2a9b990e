/*
 * Covers one whole reschema workflow in a single test with its own server. A unit is added to a
 * tab and its default mapping is checked. A design holding the same unit is saved and opened in a
 * second tab. The static reshape method is then called directly: with nested target paths, with a
 * malformed mapping, and writing back into its own source. Last, the unit's button is pressed and
 * the test checks that the result dialog appears only after the press has returned. Server, shell
 * and connection are released in finally, whatever fails.
 */
package t3.eldanex.gui.reschema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoDatabase;

import de.bwaldvogel.mongo.MongoServer;
import mongo.MongoStandIn;
import t3.eldanex.gui.reschema.units.ReschemaOptions;
import t3.tasks.SchemaDocument;
import t3.tasks.TaskDocument;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.model.ServerHost;
import t3.utils.ui.tabs.TabArea;

/** A reschema unit (also one of a saved design, opened again) copies a collection of the MongoDB stand-in into a target collection in the shape its mapping gives. */
class ReschemaTabTest {

    @Test
    void reshapesDocumentsByTheMapping(@TempDir Path settings) throws Exception {
        // Points t3.settings.folder at a JUnit temporary folder, so code that reads this property,
        // such as the design save below, uses a folder deleted afterwards.
        System.setProperty("t3.settings.folder", settings.toString());
        MongoServer server = MongoStandIn.start();
        ConnectionEntry entry = new ConnectionEntry();
        entry.setHosts(List.of(new ServerHost("127.0.0.1", server.getLocalAddress().getPort())));
        // Opened through ConnectionManager, which is why finally disconnects it there.
        Connection connection = ConnectionManager.getInstance().open(entry);
        Shell shell = new Shell(Display.getDefault());
        try {
            MongoDatabase crm = connection.getDatabase("crm");
            crm.getCollection("people").insertMany(List.of(new Document("_id", 1).append("name", "Ann").append("city", "Oslo"),
                    new Document("_id", 2).append("name", "Bo")));
            // people_v2 holds _id 9 beforehand. The contents expected after the first reshape lack
            // it, so with these options the target is cleared before writing.
            crm.getCollection("people_v2").insertOne(new Document("_id", 9));
            ReschemaOptions options = new ReschemaOptions("Add new reschema unit", false, true, true, new ReschemaValidator());
            options.setTargetCollection("people_v2");
            TabArea area = new TabArea(shell, SWT.NONE);
            ReschemaTab tab = ReschemaTab.create(area, area.createItem(area, false));
            tab.addReschemaUnit(options.getOptions(), new ReschemaSource(connection.getId(), "crm", "people"));
            Group unit = (Group) tab.getChildren()[0];
            // The group title has the form "database.collection -> target collection".
            assertEquals("crm.people -> people_v2", unit.getText());
            // The default mapping maps each field to itself, one line each, and includes city even
            // though only Ann has it.
            assertEquals("_id -> _id\nname -> name\ncity -> city", ((Text) unit.getChildren()[0]).getText());

            SchemaDocument design = new SchemaDocument("people v2",
                    List.of(new Pair<>(options.getOptions(), new ReschemaSource(connection.getId(), "crm", "people"))));
            // save must report success before the file is loaded back into a second tab.
            assertTrue(design.save());
            ReschemaTab reopened = ReschemaTab.create(area, area.createItem(area, false));
            reopened.loadSchema(((SchemaDocument) TaskDocument.load(design.getFile())).getSchema());
            assertEquals("crm.people -> people_v2", ((Group) reopened.getChildren()[0]).getText());

            assertEquals(2, ReschemaTab.reshape(crm.getCollection("people"), crm.getCollection("people_v2"),
                    "_id -> _id\nname -> person.name\ncity -> person.address.city", options.isDropTarget()));
            assertEquals(List.of(new Document("_id", 1).append("person", new Document("name", "Ann").append("address", new Document("city", "Oslo"))),
                    new Document("_id", 2).append("person", new Document("name", "Bo"))),
                    crm.getCollection("people_v2").find().into(new ArrayList<>()));
            // A line without "->" is rejected, and the message quotes that line.
            assertEquals("Not a mapping 'source -> target': name person", assertThrows(IllegalArgumentException.class,
                    () -> ReschemaTab.reshape(crm.getCollection("people"), crm.getCollection("x"), "name person", false)).getMessage());
            // a unit that drops its target and writes back into its source reads the source first
            assertEquals(2, ReschemaTab.reshape(crm.getCollection("people"), crm.getCollection("people"), "_id -> _id\nname -> fullName", true));
            // city is not in this mapping, so it is gone from the rewritten documents.
            assertEquals(List.of(new Document("_id", 1).append("fullName", "Ann"), new Document("_id", 2).append("fullName", "Bo")),
                    crm.getCollection("people").find().into(new ArrayList<>()));

            // Run copies in the background: the press returns before the message that tells what was written
            Display display = shell.getDisplay();
            // A one-element array because the anonymous Runnable can only capture effectively
            // final variables, yet must see the value set after the press.
            boolean[] pressed = new boolean[1];
            List<Boolean> pressedWhenShown = new ArrayList<>();
            // Every 50 ms it looks for a shell titled "Reschema". When one is found, it records
            // whether the press had already returned and closes the shell. Otherwise it
            // reschedules itself through this, which is why it is an anonymous class and not a
            // lambda.
            display.timerExec(50, new Runnable() {
                @Override
                public void run() {
                    Arrays.stream(display.getShells()).filter(s -> "Reschema".equals(s.getText())).findFirst().ifPresentOrElse(
                            s -> { pressedWhenShown.add(pressed[0]); s.close(); }, () -> display.timerExec(50, this));
                }
            });
            // Sends a selection to the unit group's second child, the control that starts the
            // copy.
            unit.getChildren()[1].notifyListeners(SWT.Selection, new Event());
            // Set only after notifyListeners returns. If the dialog opened while the press was
            // still running, the timer would fire inside it and record false.
            pressed[0] = true;
            // No timeout: the test waits until the timer has seen the dialog.
            while (pressedWhenShown.isEmpty()) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
            assertEquals(List.of(true), pressedWhenShown);
        } finally {
            shell.dispose();
            ConnectionManager.getInstance().disconnect(connection);
            server.shutdownNow();
        }
    }
}
