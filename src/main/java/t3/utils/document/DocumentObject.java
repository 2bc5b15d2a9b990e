/*
 * Holds an embedded document's fields in insertion order and passes its parent and document down
 * to them, so their paths and document follow the object when it is attached. Its value is a map
 * of the fields' names to their values, built fresh on each call.
 */
package t3.utils.document;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** An embedded document: an element whose value is a list of named fields. */
public class DocumentObject extends DocumentElement {

    private final List<DocumentElement> fields = new ArrayList<>();

    public DocumentObject(final String name) {
        super(name, FieldType.OBJECT);
    }

    public List<DocumentElement> getFields() {
        return Collections.unmodifiableList(fields);
    }

    public void addField(final DocumentElement field) {
        fields.add(field);
        // The field gets the object's current document, which is null until the object itself is
        // attached; the attach override below sets it later.
        field.attach(this, getRecord());
    }

    @Override
    void attach(final DocumentElement newParent, final DocumentRecord newRecord) {
        super.attach(newParent, newRecord);
        // Cascades through nested objects and arrays, so a whole subtree joins or leaves a
        // document at once.
        fields.forEach(f -> f.attach(this, newRecord));
    }

    /** The fields as a map of name to value. */
    @Override
    public Object getValue() {
        final Map<String, Object> map = new LinkedHashMap<>();
        // LinkedHashMap keeps field order; if two fields share a name, the later value is kept at
        // the earlier field's position.
        fields.forEach(f -> map.put(f.getName(), f.getValue()));
        return map;
    }

    @Override
    public boolean matchesValue(final String text, final boolean caseSensitive) {
        // False so that a text search matches the leaf fields rather than the text of the whole
        // map.
        return false;
    }
}
