/*
 * Converts the parsed document tree into driver values by recursion. An object becomes an
 * org.bson.Document that keeps the field order, an array becomes a list, and any other element
 * contributes its stored value as it is.
 */
package t3.utils.shell;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.document.DocumentArray;
import t3.utils.document.DocumentElement;
import t3.utils.document.DocumentObject;

/**
 * Turns parsed shell values into the driver's: an object into a Document, an array into a list,
 * nested ones alike.
 */
public class DocumentConverter {

    /**
     * No instances; every method is static.
     */
    private DocumentConverter() {
    }

    public static Document convertObject(DocumentObject object) {
        Document document = new Document();
        // Document.put replaces an existing key, so when two fields share a name the later field's
        // value is the one kept.
        for (DocumentElement field : object.getFields()) {
            document.put(field.getName(), convert(field));
        }
        return document;
    }

    public static List<Object> convertArray(DocumentArray array) {
        List<Object> values = new ArrayList<>();
        for (DocumentElement element : array.getElements()) {
            values.add(convert(element));
        }
        return values;
    }

    /**
     * Objects are tested before arrays, and a leaf's getValue() result is passed through without
     * any conversion.
     */
    private static Object convert(DocumentElement element) {
        if (element instanceof DocumentObject) {
            return convertObject((DocumentObject) element);
        }
        return element instanceof DocumentArray ? convertArray((DocumentArray) element) : element.getValue();
    }
}
