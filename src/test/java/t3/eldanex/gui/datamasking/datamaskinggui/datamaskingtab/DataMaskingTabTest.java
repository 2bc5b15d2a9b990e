/*
 * Drives the data masking tab against an in-process MongoDB server whose shop.users collection is
 * seeded once with two users. Before each test a fresh shell and tab are built for that
 * collection, and name is set to be replaced with "hidden" and email set to null. The tests then
 * run the masking and read the target collection and the log, save the task through its dialog and
 * load it back, or parse a map in an older shape. The server and its data live for the whole
 * class, while each test's shell is disposed after it.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static t3.common.lic.ui.Widgets.find;
import static t3.common.lic.ui.Widgets.press;
import static t3.common.lic.ui.Widgets.whenShellOpens;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import mongo.MongoStandIn;
import t3.eldanex.gui.datamasking.datamaskinggui.events.MaskingPanel;
import t3.jobs.DeserializationException;
import t3.tasks.DataMaskingDesign;
import t3.tasks.TaskDocument;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.model.ServerHost;
import t3.utils.editor.script.ScriptEditor;
import t3.utils.ui.tabs.TabArea;

class DataMaskingTabTest {

    private static MongoServer server;
    private static Connection connection;
    private Shell shell;
    private DataMaskingTab tab;

    @BeforeAll
    static void start(@TempDir Path settings) throws Exception {
        // Points t3.settings.folder at a JUnit temporary folder before anything runs, so code that
        // reads this property, such as the task saving in the save test, uses a folder deleted
        // afterwards.
        System.setProperty("t3.settings.folder", settings.toString());
        server = MongoStandIn.start();
        ConnectionEntry entry = new ConnectionEntry();
        entry.setHosts(List.of(new ServerHost("127.0.0.1", server.getLocalAddress().getPort())));
        connection = new Connection(entry);
        // Seeded once for the class. The masking run only reads users and writes to a separate
        // target collection, so the other tests still see these two users.
        connection.getDatabase("shop").getCollection("users").insertMany(List.of(
            new Document("_id", 1).append("name", "Ann").append("email", "ann@example.org").append("age", 30),
            new Document("_id", 2).append("name", "Bob").append("email", "bob@example.org").append("age", 40)));
    }

    @AfterAll
    static void stop() {
        connection.close();
        server.shutdownNow();
    }

    @BeforeEach
    void open() {
        shell = new Shell(Display.getDefault());
        TabArea area = new TabArea(shell, SWT.NONE);
        // The tab is opened for one (database, collection) pair, shop.users.
        tab = DataMaskingTab.create(area, area.createTab(area), connection, List.of(Pair.create("shop", "users")));
        // Both rules are set in the same order in every test, so the saved rule list is expected
        // as name, then email.
        mask("name", MaskingMethod.REPLACE, "hidden");
        mask("email", MaskingMethod.SET_NULL, null);
    }

    @AfterEach
    void close() {
        shell.dispose();
    }

    /** Picks the field in the tree as a click does, and sets its masking. */
    private void mask(String field, MaskingMethod method, String value) {
        MaskingPanel panel = find(tab, MaskingPanel.class).get(0);
        // Searches only the top-level tree items, matching on the name of the node's field.
        // Optional.get throws NoSuchElementException if no field has that name.
        Object node = Arrays.stream(panel.getViewer().getTree().getItems()).map(TreeItem::getData)
            .filter(n -> ((MaskingNode) n).getMongoField().getName().equals(field)).findFirst().get();
        panel.getViewer().setSelection(new StructuredSelection(node));
        // Selecting through the viewer does not raise an SWT.Selection event on the tree, so one
        // is sent by hand, as a click would. This must happen before setMasking.
        panel.getViewer().getTree().notifyListeners(SWT.Selection, new Event());
        panel.setMasking(method, value);
    }

    @Test
    void masksTheCollectionIntoItsTargetAndLogsTheRun() {
        press(tab, "Run");
        ScriptEditor logEditor = find(tab, ScriptEditor.class).get(0);
        Display display = Display.getDefault();
        // Waits up to 10 seconds for the log's final line. When no event is pending, a 20 ms no-op
        // timer makes sure sleep wakes up and the deadline is checked again even if nothing else
        // happens.
        long end = System.currentTimeMillis() + 10000;
        while (!logEditor.getText().contains("documents masked") && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
        // The target collection is users_masked, the name the log line below reports for
        // shop.users.
        List<Document> masked = connection.getDatabase("shop").getCollection("users_masked").find().into(new ArrayList<>());
        // email is still present with a null value, and age, which has no rule, keeps its value.
        assertEquals(List.of(new Document("_id", 1).append("name", "hidden").append("email", null).append("age", 30),
            new Document("_id", 2).append("name", "hidden").append("email", null).append("age", 40)), masked);
        String log = logEditor.getText();
        assertTrue(log.contains("[INFO] Masking shop.users into shop.users_masked"), log);
        // The log has one line per masked field of each document. Here the lines for document 2
        // are checked.
        assertTrue(log.contains("[INFO] (Document ID: 2) Field name: Replace with \"hidden\""), log);
        assertTrue(log.contains("[INFO] (Document ID: 2) Field email: Set to null"), log);
        assertTrue(log.contains("[INFO] 2 documents masked"), log);
    }

    @Test
    void aSavedMaskingConfigurationIsReadBack() throws Exception {
        // The handler for the dialog titled "Save task" is registered before the press that opens
        // it. It names the task and confirms.
        whenShellOpens("Save task", dialog -> {
            find(dialog, Text.class).get(0).setText("users for tests");
            press(dialog, "OK");
        });
        press(tab, "Save task");
        // A new design with the same name and an empty factory is built only to get the file the
        // saved task was written to. That file is then loaded.
        DataMaskingDesign design = (DataMaskingDesign) TaskDocument.load(new DataMaskingDesign("users for tests", new MaskingUnitFactory()).getFile());

        MaskingUnitFactory factory = design.getMaskingConfig().toUnitFactory();
        assertEquals(List.of(connection.getId()), design.getConnectionIds());
        MaskingUnit unit = factory.getUnits().get(0);
        assertEquals("shop.users -> shop.users_masked", unit.getDatabaseName() + "." + unit.getCollectionName() + " -> "
            + unit.getTarget().getDatabaseName() + "." + unit.getTarget().getCollectionName());
        List<String> rules = new ArrayList<>();
        for (MaskingNode rule : unit.getMaskedFieldsView().getMaskedFields()) {
            rules.add(MaskedFieldsView.getPath(rule) + ": " + rule.getMaskingMethods());
        }
        assertEquals(List.of("name: [Replace with \"hidden\"]", "email: [Set to null]"), rules);
    }

    @Test
    void aLegacyFieldThatCannotBeReadIsNotTakenForTheCurrentFormat() {
        // A map in the older shape, with mongoField as a nested map and the method as a plain
        // string, must be rejected with DeserializationException.
        Map legacy = Map.of("mongoField", Map.of("name", "email"), "dataMaskingMethod", "SET_NULL");

        assertThrows(DeserializationException.class, () -> MaskingNode.fromMap(legacy));
    }
}
