package t3.utils.document;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** A whole document: its top-level fields, and extensions other parts attach to it (a colour, ...). */
public class DocumentRecord {

    /**
     * Insertion order is kept; replacing a field of the same name keeps the old position.
     */
    private final Map<String, DocumentElement> fields = new LinkedHashMap<>();
    private final List<Object> extensions = new ArrayList<>();

    /** Adds a top-level field, replacing one of the same name. */
    public void addField(final DocumentElement field) {
        fields.put(field.getName(), field);
        // A top-level field has no parent, so its path is its name.
        field.attach(null, this);
    }

    public void removeField(final String name) {
        final DocumentElement removed = fields.remove(name);
        if (removed != null) {
            // Detaching passes null down through objects and arrays, so the whole subtree leaves
            // the document.
            removed.attach(null, null);
        }
    }

    /** The top-level field of that name, or null. */
    public DocumentElement getField(final String name) {
        return fields.get(name);
    }

    public List<DocumentElement> getFields() {
        // A snapshot: fields added or removed later do not show in it.
        return Collections.unmodifiableList(new ArrayList<>(fields.values()));
    }

    /** Every element of the document, parents before their children. */
    public List<DocumentElement> getElements() {
        final List<DocumentElement> all = new ArrayList<>();
        fields.values().forEach(f -> collect(f, all));
        return all;
    }

    private static void collect(final DocumentElement element, final List<DocumentElement> all) {
        // Pre-order and recursive: for {a: {b: 1}} the order is a, then a.b.
        all.add(element);
        if (element instanceof DocumentObject) {
            ((DocumentObject) element).getFields().forEach(f -> collect(f, all));
        } else if (element instanceof DocumentArray) {
            ((DocumentArray) element).getElements().forEach(e -> collect(e, all));
        }
    }

    /** The element at a dotted path such as {@code address.lines.0}, or null. */
    public DocumentElement getElement(final String path) {
        // Walks every element and builds each path, so the cost grows with document size. When a
        // field named "a.b" and a field b inside a share a path, the first in pre-order wins.
        for (final DocumentElement element : getElements()) {
            if (element.getPath().equals(path)) {
                return element;
            }
        }
        return null;
    }

    /** The fields as a map of name to value. */
    public Map<String, Object> getValue() {
        final Map<String, Object> map = new LinkedHashMap<>();
        fields.values().forEach(f -> map.put(f.getName(), f.getValue()));
        return map;
    }

    /** The value of the _id field, or null. */
    public Object getDocumentId() {
        // Only a top-level _id counts; an _id nested in an object is ignored.
        final DocumentElement id = fields.get("_id");
        return id == null ? null : id.getValue();
    }

    public void addExtension(final Object extension) {
        extensions.add(extension);
    }

    public <T> Optional<T> findExtension(final Class<T> type) {
        // Subclasses of the type match too; the order of adding decides which one is returned.
        return extensions.stream().filter(type::isInstance).map(type::cast).findFirst();
    }
}
