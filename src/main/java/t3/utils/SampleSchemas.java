package t3.utils;

import java.util.List;

import t3.utils.document.DocumentArray;
import t3.utils.document.DocumentElement;
import t3.utils.document.DocumentObject;
import t3.utils.document.DocumentRecord;
import t3.utils.sqlexport.model.MongoType;
import t3.utils.sqlexport.model.SourceCollection;

/**
 * Builds the schema of a collection from a sample of its documents: every field any document
 * has, with the types its values had.
 */
public final class SampleSchemas {

    private SampleSchemas() {
    }

    /**
     * @param subFields         whether the fields of embedded documents are taken in too
     * @param arrayItems        whether the items of arrays are taken in too (named by their index)
     * @param wholeNumbersAsOne whether 32 and 64 bit whole numbers count as one type
     */
    public static SourceCollection fromDocuments(final String name, final List<DocumentRecord> documents,
            final boolean subFields, final boolean arrayItems, final boolean wholeNumbersAsOne) {
        final SourceCollection collection = new SourceCollection(name);
        // An empty list of documents gives a collection with no fields.
        for (final DocumentRecord document : documents) {
            for (final DocumentElement field : document.getFields()) {
                add(collection, field, subFields, arrayItems, wholeNumbersAsOne);
            }
        }
        return collection;
    }

    private static void add(final SourceCollection parent, final DocumentElement element, final boolean subFields,
            final boolean arrayItems, final boolean wholeNumbersAsOne) {
        // getOrAddChild is called for every occurrence of a name, so a field seen in several
        // documents collects the types of all of them.
        final SourceCollection field = parent.getOrAddChild(element.getName());
        final MongoType type = SourceCollection.resolveMongoType(element, wholeNumbersAsOne, true);
        field.addMongoType(type);
        // Children are taken only when the matching flag is on. Other values, and objects or
        // arrays with their flag off, end the recursion here.
        final List<DocumentElement> children = element instanceof DocumentObject && subFields
                ? ((DocumentObject) element).getFields()
                : element instanceof DocumentArray && arrayItems ? ((DocumentArray) element).getElements() : List.of();
        // The recursion goes as deep as the documents are nested.
        for (final DocumentElement child : children) {
            add(field, child, subFields, arrayItems, wholeNumbersAsOne);
        }
    }
}
