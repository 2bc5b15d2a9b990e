/*
 * Checks that SampleSchemas.fromDocuments folds a list of DocumentRecords into a SourceCollection
 * whose children are the top-level fields. Each child lists every type seen for it and reports one
 * main type, and it gets nested children only when the flags ask for them. A second test checks
 * that a sampled field survives JobSupport's save and read. Both tests build their records by
 * hand, so no database is needed.
 */
package t3.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import t3.jobs.JobSupport;
import t3.utils.document.DocumentArray;
import t3.utils.document.DocumentElement;
import t3.utils.document.DocumentObject;
import t3.utils.document.DocumentRecord;
import t3.utils.document.FieldType;
import t3.utils.sqlexport.model.SourceCollection;

/** The import preview's masking view is built on a schema sampled from documents; a masking design saves its fields. */
class SampleSchemasTest {

    @Test
    void sampledFieldsKeepTheirTypesAndTheMostSeenOne() {
        final DocumentRecord first = new DocumentRecord();
        first.addField(new DocumentElement("qty", FieldType.INT32, 1));
        final DocumentObject address = new DocumentObject("address");
        final DocumentArray lines = new DocumentArray("lines");
        lines.addElement(new DocumentElement("0", FieldType.STRING, "Main Street 1"));
        address.addField(lines);
        first.addField(address);
        final DocumentRecord second = new DocumentRecord();
        second.addField(new DocumentElement("qty", FieldType.INT64, 2L));
        second.addField(new DocumentElement("address", FieldType.STRING, "unknown"));
        final DocumentRecord third = new DocumentRecord();
        third.addField(new DocumentElement("qty", FieldType.NULL));

        // With all three flags set, the INT32 and INT64 sightings of qty are folded into INT64, so
        // qty is INT64 twice and NULL once and INT64 becomes its main type; address is OBJECT once
        // and STRING once, and that tie comes out as OBJECT.
        final SourceCollection all = SampleSchemas.fromDocuments("orders", List.of(first, second, third), true, true, true);
        assertEquals("[qty[INT64, NULL], address[OBJECT, STRING]]", all.getChildren().toString());
        assertEquals(FieldType.INT64, all.getChildren().get(0).getMongoType().getFieldType());
        assertEquals(FieldType.OBJECT, all.getChildren().get(1).getMongoType().getFieldType());
        // Nested children are named by their dotted path from the record root, and an array's
        // elements sit under the array by index.
        assertEquals("[address.lines[ARRAY]]", all.getChildren().get(1).getChildren().toString());
        assertEquals("[address.lines.0[STRING]]", all.getChildren().get(1).getChildren().get(0).getChildren().toString());

        // With all flags cleared, INT32 and INT64 stay separate types, and address gets no
        // children even though one record holds an object there.
        final SourceCollection flat = SampleSchemas.fromDocuments("orders", List.of(first, second), false, false, false);
        assertEquals("[qty[INT32, INT64], address[OBJECT, STRING]]", flat.getChildren().toString());
        assertEquals(List.of(), flat.getChildren().get(1).getChildren());
    }

    @Test
    void aSavedFieldReadsBackWithItsTypes() {
        final DocumentRecord doc = new DocumentRecord();
        doc.addField(new DocumentElement("qty", FieldType.INT32, 1));
        // The same record is sampled twice, so the field's main type has a count of two, which the
        // read-back must keep.
        final SourceCollection qty = SampleSchemas.fromDocuments("orders", List.of(doc, doc), true, true, false).getChildren().get(0);

        final Map<String, Object> saved = JobSupport.serializeField(qty);
        final SourceCollection read = JobSupport.deserializeField(saved);
        assertEquals("qty", read.getName());
        assertEquals(FieldType.INT32, read.getMongoType().getFieldType());
        assertEquals(2, read.getMongoType().getCount());
        // A missing saved map reads back as null rather than failing.
        assertNull(JobSupport.deserializeField(null));
    }
}
