package t3.utils.document;

import java.util.Locale;
import java.util.regex.Pattern;

/** A field of a document, or an item of an array, with its name, type and value. */
public class DocumentElement {

    private final String name;
    private final FieldType fieldType;
    /**
     * Objects and arrays override getValue, so for them this field is not what getValue returns.
     */
    private Object value;
    private DocumentElement parent;
    private DocumentRecord record;
    private String searchText;
    private boolean caseSensitive;
    private boolean fullMatch;

    public DocumentElement(final String name, final FieldType fieldType) {
        this(name, fieldType, null);
    }

    public DocumentElement(final String name, final FieldType fieldType, final Object value) {
        this.name = name;
        this.fieldType = fieldType;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(final Object value) {
        this.value = value;
    }

    /** The element holding this one, or null for a top-level field. */
    public DocumentElement getParent() {
        return parent;
    }

    /** The dotted path from the top of the document, such as {@code address.lines.0}. */
    public String getPath() {
        return parent == null ? name : parent.getPath() + "." + name;
    }

    /** The document this element belongs to, or null while it belongs to none. */
    public DocumentRecord getRecord() {
        return record;
    }

    public DocumentRecord getDocument() {
        return record;
    }

    /**
     * Package-private so only containers and records set the parent and record; elements with
     * children override it to pass the record down.
     */
    void attach(final DocumentElement newParent, final DocumentRecord newRecord) {
        this.parent = newParent;
        this.record = newRecord;
    }

    /** True if the value, as text, contains the given text; objects and arrays match through their children. */
    public boolean matchesValue(final String text, final boolean caseSensitive) {
        // A null value never matches, not even empty search text; any other value matches empty
        // text.
        return value != null && contains(String.valueOf(value), text, caseSensitive);
    }

    /** True if the value, as text, holds a match of the regular expression; objects and arrays match through their children. */
    public boolean matchesValue(final Pattern pattern) {
        // Uses find, not matches: a match anywhere in the value's text is enough.
        return value != null && pattern.matcher(String.valueOf(value)).find();
    }

    /** True if the field name contains the given text. */
    public boolean matchesKey(final String text, final boolean caseSensitive) {
        // Elements without a name never match a key search.
        return name != null && contains(name, text, caseSensitive);
    }

    public boolean hasSearchMatch() {
        return searchText != null;
    }

    public boolean isFullMatch() {
        return fullMatch;
    }

    public String getSearchText() {
        return searchText;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    /**
     * Locale.ROOT keeps case folding the same under any default locale; under a Turkish locale,
     * "I" would lowercase to a dotless i.
     */
    private static boolean contains(final String where, final String what, final boolean caseSensitive) {
        return caseSensitive ? where.contains(what)
                : where.toLowerCase(Locale.ROOT).contains(what.toLowerCase(Locale.ROOT));
    }

    @Override
    public String toString() {
        // Walks up through every parent to build the path.
        return getPath() + "=" + value;
    }
}
