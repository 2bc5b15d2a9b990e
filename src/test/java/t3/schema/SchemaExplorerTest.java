/*
 * Samples a MongoDB collection whose documents differ in fields and value types and checks the
 * tree of fields the schema explorer builds. A query leaves one of the three documents out, so
 * counts come from two. The explorer fills its tree without blocking, so the test pumps UI events
 * until rows appear or ten seconds pass. It then reads two tree levels as "field: types" rows and
 * double-clicks a nested field, expecting the ConnectionSource listener to receive a report for
 * that field.
 */
package t3.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import mongo.MongoStandIn;
import t3.reports.gui.ConnectionSource;
import t3.reports.model.ReportBinding;
import t3.schema.explorer.SchemaExplorer;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.model.ServerHost;
import t3.utils.ui.tabs.TabArea;

/** The schema explorer samples a collection of the MongoDB stand-in whose documents differ in fields and types. */
class SchemaExplorerTest {

    @Test
    void showsEveryFieldWithTheTypesItsValuesHadAndAsksForTheReportOfAField(@TempDir Path settings) throws Exception {
        // The settings folder is set by property name and points at the temporary directory.
        System.setProperty("t3.settings.folder", settings.toString());
        MongoServer server = MongoStandIn.start();
        ConnectionEntry entry = new ConnectionEntry();
        entry.setHosts(List.of(new ServerHost("127.0.0.1", server.getLocalAddress().getPort())));
        Connection connection = new Connection(entry);
        Shell shell = new Shell(Display.getDefault());
        try {
            // Ann and Bo have no skip field; Cy has one and is filtered out by the query below.
            connection.getDatabase("crm").getCollection("people").insertMany(List.of(
                    new Document("_id", 1).append("name", "Ann").append("age", 35),
                    new Document("_id", 2).append("name", "Bo").append("age", "young").append("address", new Document("city", "Oslo")),
                    new Document("_id", 3).append("name", "Cy").append("skip", true)));
            ConnectionSource reports = new ConnectionSource();
            List<ReportBinding> asked = new ArrayList<>();
            reports.addReportListener((report, name) -> asked.add(report));
            SchemaDescriptor descriptor = SchemaDescriptor.forCollection(connection, true, "crm", "people");
            descriptor.setQuery("{skip: {$exists: false}}");
            SchemaExplorer explorer = SchemaExplorer.create(new TabArea(shell, SWT.NONE), reports, descriptor);
            // The tree is taken by child position, so this depends on the explorer's layout order.
            Tree tree = (Tree) explorer.getChildren()[3];
            Display display = shell.getDisplay();
            // readAndDispatch runs pending UI work and sleep waits when there is none; the loop
            // ends once the tree has items or the deadline passes.
            long end = System.currentTimeMillis() + 10_000;
            while (tree.getItemCount() == 0 && System.currentTimeMillis() < end) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
            List<String> rows = new ArrayList<>();
            // Reads two levels only, indenting child rows with two spaces.
            for (TreeItem item : tree.getItems()) {
                rows.add(item.getText(0) + ": " + item.getText(1));
                for (TreeItem child : item.getItems()) {
                    rows.add("  " + child.getText(0) + ": " + child.getText(1));
                }
            }
            // Worked example: age is INT32 in Ann's document and STRING in Bo's, hence one of
            // each; _id and name count 2 because Cy was excluded.
            assertEquals(List.of("_id: INT32 (2)", "name: STRING (2)", "age: INT32 (1), STRING (1)", "address: OBJECT (1)",
                    "  city: STRING (1)"), rows);

            Event event = new Event();
            // Item 3 is address and its child 0 is city; DefaultSelection stands for a
            // double-click on that row.
            event.item = tree.getItem(3).getItem(0);
            tree.notifyListeners(SWT.DefaultSelection, event);
            // The report asks for documents where the dotted path address.city exists.
            assertEquals(new Document("address.city", new Document("$exists", true)), asked.get(0).getContent());
            assertEquals("people", asked.get(0).getCollectionName());
        } finally {
            // Cleanup runs even after a failure: shell, then connection, then server.
            shell.dispose();
            connection.close();
            server.shutdownNow();
        }
    }
}
