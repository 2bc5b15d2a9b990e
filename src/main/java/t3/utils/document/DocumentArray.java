/*
 * Keeps an array's items in insertion order and passes its own parent and document down to them.
 * Each item's path and document therefore follow the array when it is later added to a document.
 * Its value is a new list built from the items' values on each call.
 */
package t3.utils.document;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** An array: an element whose items are elements named by their index. */
public class DocumentArray extends DocumentElement {

    private final List<DocumentElement> elements = new ArrayList<>();

    public DocumentArray(final String name) {
        super(name, FieldType.ARRAY);
    }

    public List<DocumentElement> getElements() {
        return Collections.unmodifiableList(elements);
    }

    public void addElement(final DocumentElement element) {
        elements.add(element);
        // The item gets the array's current document, which is null until the array itself is
        // attached; the attach override below sets it later.
        element.attach(this, getRecord());
    }

    @Override
    void attach(final DocumentElement newParent, final DocumentRecord newRecord) {
        super.attach(newParent, newRecord);
        // Attaching cascades, so one addField call moves a whole nested subtree into a document.
        elements.forEach(e -> e.attach(this, newRecord));
    }

    /** The items' values in order. */
    @Override
    public Object getValue() {
        final List<Object> values = new ArrayList<>();
        elements.forEach(e -> values.add(e.getValue()));
        return values;
    }

    @Override
    public boolean matchesValue(final String text, final boolean caseSensitive) {
        // False so that a text search matches the individual items rather than the text of the
        // whole list.
        return false;
    }
}
