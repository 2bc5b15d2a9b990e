/*
 * Builds a record by hand, holding an id and an object with a one-element array, and checks path
 * lookup, element order, value conversion and matching.
 */
package t3.utils.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** A document's elements are reached by dotted path, in document order, and matched for a value search. */
class DocumentRecordTest {

    @Test
    void elementsByPathAndSearchMatch() {
        final DocumentObject address = new DocumentObject("address");
        final DocumentArray lines = new DocumentArray("lines");
        lines.addElement(new DocumentElement("0", FieldType.STRING, "Main Street 1"));
        address.addField(lines);
        final DocumentRecord record = new DocumentRecord();
        record.addField(new DocumentElement("_id", FieldType.INT32, 7));
        record.addField(address);

        final DocumentElement line = record.getElement("address.lines.0");
        // The line went into the array before the object joined the record, yet it still reports
        // the record, so attaching a container links its elements too.
        assertSame(record, line.getRecord());
        assertEquals(List.of("_id", "address", "address.lines", "address.lines.0"),
                record.getElements().stream().map(DocumentElement::getPath).toList());
        // An object's value converts to plain maps and lists.
        assertEquals(Map.of("lines", List.of("Main Street 1")), address.getValue());
        assertEquals(7, record.getDocumentId());

        assertTrue(line.matchesValue("main", false));
        assertFalse(line.matchesValue("main", true));
        // A container does not match on its children's text.
        assertFalse(address.matchesValue("Main", false));

        record.removeField("_id");
        // Removing _id drops one of the four elements.
        assertEquals(3, record.getElements().size());
    }
}
