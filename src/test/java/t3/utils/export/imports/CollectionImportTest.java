/*
 * Copies shop.people into backup.people while replacing every email value with a fixed text, on a
 * MongoServer started by MongoStandIn. Masking is set up through the SWT MaskingPanel: a field
 * tree is built from sampled documents, the email node is selected, and setMasking is applied to
 * it. The export unit then supplies the databases, collections, insertion mode and masked fields
 * to a CollectionSink, a SampleQuery and a SampleRunner joined by hand. The test checks the
 * runner's finished count and the documents written.
 */
package t3.utils.export.imports;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import de.bwaldvogel.mongo.MongoServer;
import mongo.MongoStandIn;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskedFieldsView;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingContext;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMethod;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingNode;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnitFactory;
import t3.eldanex.gui.datamasking.datamaskinggui.events.MaskingPanel;
import t3.utils.SampleSchemas;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.client.ClientConnections;
import t3.utils.connman.model.ServerHost;
import t3.utils.conversion.DocumentConverter;
import t3.utils.document.DocumentRecord;
import t3.utils.export.InsertionMode;
import t3.utils.query.builder.FindQueryBuilder;
import t3.utils.transfer.importexport.runners.RunListener;
import t3.utils.transfer.importexport.runners.SampleRunner;
import t3.utils.transfer.importexport.sinks.CollectionSink;
import t3.utils.transfer.importexport.sources.SampleQuery;

class CollectionImportTest {

    @Test
    void aCollectionIsCopiedIntoAnotherWithOneFieldMasked() throws Exception {
        MongoServer server = MongoStandIn.start();
        ConnectionEntry entry = new ConnectionEntry();
        entry.setHosts(List.of(new ServerHost("127.0.0.1", server.getLocalAddress().getPort())));
        // This connection is for direct reads and writes; the sink and the source each open their
        // own client from the same entry.
        Connection connection = new Connection(entry);
        // MaskingPanel is an SWT widget and needs a parent Shell, which is disposed in finally.
        Shell shell = new Shell(Display.getDefault());
        try {
            List<Document> people = List.of(new Document("_id", 1).append("name", "Ann").append("email", "ann@example.org"),
                new Document("_id", 2).append("name", "Bob").append("email", "bob@example.org"));
            connection.getDatabase("shop").getCollection("people").insertMany(people);

            // the collection tab's masking: the target's field tree from a sample, email replaced
            List<DocumentRecord> sample = new ArrayList<>();
            people.forEach(document -> sample.add(DocumentConverter.convert(document)));
            MaskingUnit masking = MaskingUnit.create(new MaskingUnitFactory(), "backup", "people");
            // The field tree comes from the same two documents that are inserted, so it holds _id,
            // name and email.
            masking.setMaskedFieldsView(new MaskedFieldsView(SampleSchemas.fromDocuments("people", sample, true, true, true)));
            MaskingPanel panel = new MaskingPanel(shell, masking.getMaskedFieldsView());
            // Index 2 relies on the root's children following the sample's field order of _id,
            // name, email.
            MaskingNode email = (MaskingNode) masking.getMaskedFieldsView().getRootNode().getChildren().get(2);
            panel.getViewer().setSelection(new StructuredSelection(email));
            // Selecting programmatically does not send an SWT Selection event, so one is sent to
            // the tree by hand to make the panel take up the node before setMasking.
            panel.getViewer().getTree().notifyListeners(SWT.Selection, new Event());
            panel.setMasking(MaskingMethod.REPLACE, "hidden");
            // The first argument names the collection read from, shop.people; the second names
            // where the copy goes, backup.people with DROP_EXISTING_COLLECTION, and carries the
            // masking.
            ExportConfig unit = new ExportConfig(new ExportTarget(connection.getId(), "shop", "people"),
                new ExportSource(connection.getId(), "backup", "people", InsertionMode.DROP_EXISTING_COLLECTION).withMasking(masking));

            // as ImportExportService.importFromCollection joins them, past its masking licence check
            CollectionSink sink = new CollectionSink(ClientConnections.open(entry, null), unit.getTargetSpec().getDatabaseName(),
                unit.getTargetSpec().getCollectionName(), unit.getTargetSpec().getInsertionMode());
            SampleQuery source = new SampleQuery(ClientConnections.open(entry, null), FindQueryBuilder.create(
                unit.getCollectionSource().getSourceDatabase(), unit.getCollectionSource().getSourceCollection()), true, true);
            // Documents pass through a MaskingContext that holds the masked fields on their way
            // into the sink.
            SampleRunner runner = new SampleRunner(source,
                new MaskingContext(sink, unit.getTargetSpec().getMaskingConfig().getMaskedFieldsView().getMaskedFields(), null));
            // The listener records either the finished count or the error, so a failure shows up
            // in outcome as a Throwable instead of 2L.
            List<Object> outcome = new ArrayList<>();
            runner.setListener(new RunListener() {
                public void onStarted(long total) { }
                public void onProgress(long done, long total) { }
                public void onFinished(long done) { outcome.add(done); }
                public void onFailed(Throwable error) { outcome.add(error); }
            });
            // The assertion right after relies on run returning only once the listener has been
            // called.
            runner.run();
            assertEquals(List.of(2L), outcome);

            // Only email changes; _id and name arrive as they were.
            assertEquals(List.of(new Document("_id", 1).append("name", "Ann").append("email", "hidden"),
                new Document("_id", 2).append("name", "Bob").append("email", "hidden")),
                connection.getDatabase("backup").getCollection("people").find().into(new ArrayList<>()));
        } finally {
            shell.dispose();
            connection.close();
            server.shutdownNow();
        }
    }
}
