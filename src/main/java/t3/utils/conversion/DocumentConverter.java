/*
 * Turns a driver Document into the program's DocumentRecord and back. The forward direction
 * encodes the document once to BSON with the driver's default codecs, then walks each Java value
 * alongside its BSON counterpart, so maps become objects, lists become arrays and all other values
 * become typed leaf elements. The reverse direction copies only the record's top-level names and
 * values into a new Document.
 */
package t3.utils.conversion;

import java.util.List;
import java.util.Map;

import org.bson.BsonArray;
import org.bson.BsonDocument;
import org.bson.BsonValue;
import org.bson.Document;

import com.mongodb.MongoClientSettings;

import t3.utils.document.DocumentArray;
import t3.utils.document.DocumentElement;
import t3.utils.document.DocumentObject;
import t3.utils.document.DocumentRecord;
import t3.utils.document.FieldType;

/**
 * Converts between a driver document and the program's document model. Each element gets the
 * BSON type of its value; array items are named by their index.
 */
public final class DocumentConverter {

    /**
     * Holds only static conversions, so it is never instantiated.
     */
    private DocumentConverter() {
    }

    public static DocumentRecord convert(Document document) {
        // The BSON form is what tells the exact type of each value, for example an int from a
        // long, which the plain Java value alone may not make clear.
        BsonDocument bson = document.toBsonDocument(BsonDocument.class, MongoClientSettings.getDefaultCodecRegistry());
        DocumentRecord record = new DocumentRecord();
        // Fields are added in the driver document's own iteration order, each paired with its BSON
        // twin by name.
        document.forEach((name, value) -> record.addField(element(name, value, bson.get(name))));
        return record;
    }

    /**
     * The document with the record's top-level fields and their values.
     */
    public static Document convert(DocumentRecord record) {
        Document document = new Document();
        // Each field's value goes in as it is, with no walk into nested elements.
        record.getFields().forEach(field -> document.append(field.getName(), field.getValue()));
        return document;
    }

    /**
     * Recurses in step through the Java value and its BSON twin, which must describe the same
     * structure.
     */
    private static DocumentElement element(String name, Object value, BsonValue bson) {
        // A map counts as an object only when its BSON twin is a document as well; otherwise it
        // falls through to a leaf.
        if (value instanceof Map && bson.isDocument()) {
            DocumentObject object = new DocumentObject(name);
            BsonDocument fields = bson.asDocument();
            ((Map<?, ?>) value).forEach((key, child) -> object.addField(element((String) key, child, fields.get(key))));
            return object;
        }
        if (value instanceof List && bson.isArray()) {
            DocumentArray array = new DocumentArray(name);
            BsonArray items = bson.asArray();
            List<?> values = (List<?>) value;
            for (int i = 0; i < values.size(); i++) {
                // Items are named by position: a list of two values gives elements "0" and "1",
                // each matched with the BSON array item at the same index.
                array.addElement(element(Integer.toString(i), values.get(i), items.get(i)));
            }
            return array;
        }
        // The leaf's type comes from the numeric BSON type id, for example 16 for a 32-bit
        // integer.
        return new DocumentElement(name, FieldType.fromMongoTypeId(bson.getBsonType().getValue()), value);
    }
}
