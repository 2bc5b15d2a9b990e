/*
 * Builds a masking view from two documents and sets rules in a MaskingPanel by selecting tree
 * nodes. It then masks each record with a MaskingContext and checks the resulting documents and
 * the action log. A rule on address.city is set before the whole address is masked, and the
 * masked-field list then holds only address and age. The age field is an int in one document and a
 * string in the other, which produces the warning.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import t3.eldanex.gui.datamasking.datamaskinggui.events.MaskingPanel;
import t3.utils.SampleSchemas;
import t3.utils.conversion.DocumentConverter;
import t3.utils.document.DocumentRecord;

class MaskingContextTest {

    @Test
    void aWholeMaskedObjectHidesItsFieldsRulesAndAnUnmaskedTypeIsWarnedOf() throws Exception {
        // Both documents have the same fields, but age is 30 in the first and "unknown" in the
        // second.
        List<Document> documents = List.of(
            new Document("_id", 1).append("address", new Document("city", "Oslo").append("zip", "0150")).append("age", 30),
            new Document("_id", 2).append("address", new Document("city", "Rome").append("zip", "00100")).append("age", "unknown"));
        List<DocumentRecord> records = new ArrayList<>();
        documents.forEach(d -> records.add(DocumentConverter.convert(d)));
        MaskedFieldsView view = new MaskedFieldsView(SampleSchemas.fromDocuments("people", records, true, true, true));
        Shell shell = new Shell(Display.getDefault());
        try {
            MaskingPanel panel = new MaskingPanel(shell, view);
            // Root children are taken by index: index 1 is address, and index 2, used later, is
            // age.
            MaskingNode address = (MaskingNode) view.getRootNode().getChildren().get(1);
            // city sits under a VirtualNode that is the first child of address.
            MaskingNode city = (MaskingNode) ((VirtualNode) address.getChildren().get(0)).getChildren().get(0);
            // setMasking applies to the node selected in the panel, so each rule is preceded by a
            // selection.
            select(panel, city);
            panel.setMasking(MaskingMethod.SET_NULL, null);
            select(panel, address);
            panel.setMasking(MaskingMethod.SET_NULL, null);
            select(panel, (MaskingNode) view.getRootNode().getChildren().get(2));
            // Sets a REPLACE rule with the value "0" on age.
            panel.setMasking(MaskingMethod.REPLACE, "0");
        } finally {
            shell.dispose();
        }
        // Only the whole-object rule for address remains, and the earlier city rule is gone.
        assertEquals(List.of("address", "age"), view.getMaskedFields().stream().map(MaskedFieldsView::getPath).collect(Collectors.toList()));

        MaskingContext context = new MaskingContext(null, view.getMaskedFields(), null);
        StringWriter log = new StringWriter();
        List<Document> masked = new ArrayList<>();
        try (BufferedWriter writer = new BufferedWriter(log)) {
            // The log is read only after try-with-resources has closed the writer, which flushes
            // the buffered text into the StringWriter.
            ActionLogger.runLogged(writer, () -> records.forEach(r -> masked.add(DocumentConverter.convert(context.mask(r)))));
        }
        // The whole address becomes null. The int age 30 becomes 0L, while the string age of
        // record 2 is left as it was.
        assertEquals(List.of(new Document("_id", 1).append("address", null).append("age", 0L),
            new Document("_id", 2).append("address", null).append("age", "unknown")), masked);
        // The leftover string value is reported with its document ID and type.
        assertTrue(log.toString().contains("[WARNING] (Document ID: 2) Field age of type STRING left unmasked"), log.toString());
    }

    private static void select(MaskingPanel panel, MaskingNode node) {
        panel.getViewer().setSelection(new StructuredSelection(node));
        // Setting the viewer's selection does not send a widget Selection event, so one is fired
        // on the tree for the panel's listener.
        panel.getViewer().getTree().notifyListeners(SWT.Selection, new Event());
    }
}
