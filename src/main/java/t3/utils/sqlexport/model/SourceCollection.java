package t3.utils.sqlexport.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import t3.sqlnosql.tosql.SqlObject;
import t3.utils.document.DocumentElement;
import t3.utils.document.FieldType;

/**
 * The schema of a collection as a sample of its documents shows it: the collection is the root,
 * its fields are the children, and each field keeps the types its values were seen with.
 */
public class SourceCollection {

    private final String name;
    private SourceCollection parent;
    private final Map<String, SourceCollection> children = new LinkedHashMap<>();
    private final List<MongoType> mongoTypes = new ArrayList<>();

    public SourceCollection(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public SourceCollection getParent() {
        return parent;
    }

    /** The dotted path of a field below its collection, such as {@code address.lines.0}. */
    public String getPath() {
        // The root and its direct children give only their name, so the collection's name never
        // appears in a path. For collection c, field address, child lines, item 0, the path is
        // "address.lines.0".
        return parent == null || parent.parent == null ? name : parent.getPath() + "." + name;
    }

    public List<SourceCollection> getChildren() {
        // A copy, in the order children were first added.
        return Collections.unmodifiableList(new ArrayList<>(children.values()));
    }

    /** The child of that name, added first if there is none. */
    public SourceCollection getOrAddChild(final String childName) {
        // The parent is set only here, so every child reached through this map knows its parent.
        return children.computeIfAbsent(childName, n -> {
            final SourceCollection child = new SourceCollection(n);
            child.parent = this;
            return child;
        });
    }

    public List<MongoType> getMongoTypes() {
        return Collections.unmodifiableList(mongoTypes);
    }

    /** The type seen most often (the first seen of equals), or {@link MongoTypes#DEFAULT_TYPE} when none was. */
    public MongoType getMongoType() {
        MongoType most = MongoTypes.DEFAULT_TYPE;
        for (final MongoType type : mongoTypes) {
            // The first recorded type replaces the default whatever its count. Later ones replace
            // it only with a strictly greater count, so STRING 3 then INT32 3 gives STRING.
            if (most == MongoTypes.DEFAULT_TYPE || type.getCount() > most.getCount()) {
                most = type;
            }
        }
        return most;
    }

    /** Counts the values of a type into this field, into the type it already has of that kind if any. */
    public void addMongoType(final MongoType type) {
        for (final MongoType known : mongoTypes) {
            // Kinds match by FieldType. The passed instance is kept only when its kind is new;
            // otherwise only its count is used.
            if (known.getFieldType() == type.getFieldType()) {
                known.add(type.getCount());
                return;
            }
        }
        mongoTypes.add(type);
    }

    /**
     * The type of one value. Whole numbers of both sizes are one type (INT64) when asked; a null
     * value has a type of its own only when asked, else there is none (null).
     */
    public static MongoType resolveMongoType(final DocumentElement element, final boolean wholeNumbersAsOne,
            final boolean nullAsType) {
        FieldType type = element.getFieldType();
        if (type == FieldType.NULL && !nullAsType) {
            return null;
        }
        // Widening INT32 makes fields that mix both sizes count as a single type.
        if (type == FieldType.INT32 && wholeNumbersAsOne) {
            type = FieldType.INT64;
        }
        // A fresh instance with a count of 1 per value, ready to be merged by addMongoType.
        return new MongoType(type, 1);
    }

    /**
     * The shape a migration to SQL maps: this collection as an object, each array's items (the
     * children named by index) taken together as one shape.
     */
    public SqlObject getSchemaObject() {
        // The root is always an object, whatever types were recorded on it.
        final FieldType type = parent == null ? FieldType.OBJECT : getMongoType().getFieldType();
        final SqlObject object = new SqlObject(name, type);
        if (type == FieldType.ARRAY) {
            // Stays null for an array with no sampled items. The items take their type from the
            // first item, and the fields of all items are merged into one shape.
            SqlObject items = null;
            for (final SourceCollection item : children.values()) {
                final SqlObject shape = item.getSchemaObject();
                if (items == null) {
                    items = new SqlObject("items", shape.getType());
                }
                shape.getFields().forEach(items::addField);
            }
            object.setItems(items);
        } else {
            children.values().forEach(child -> object.addField(child.getSchemaObject()));
        }
        return object;
    }

    @Override
    public String toString() {
        return getPath() + mongoTypes;
    }
}
