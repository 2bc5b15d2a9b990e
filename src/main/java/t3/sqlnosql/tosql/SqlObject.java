package t3.sqlnosql.tosql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import t3.utils.document.FieldType;

/**
 * The shape of a collection's documents as a migration to SQL maps it: an object with fields, an
 * array with one shape for all its items, or a value of one type.
 */
public class SqlObject {

    private final String name;
    private final FieldType type;
    /**
     * LinkedHashMap keeps the fields in the order they were first added.
     */
    private final Map<String, SqlObject> fields = new LinkedHashMap<>();
    private SqlObject items;

    public SqlObject(String name, FieldType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    /** OBJECT, ARRAY, or the type of the values. */
    public FieldType getType() {
        return type;
    }

    /** The fields of an object. */
    public List<SqlObject> getFields() {
        // A copy: changing the list does not change this object.
        return new ArrayList<>(fields.values());
    }

    /** The shape of an array's items, or null when none was seen. */
    public SqlObject getItems() {
        return items;
    }

    /**
     * Adds a field of an object; a field of that name already there takes in the new one's
     * fields (items of arrays that are objects with different fields).
     */
    public void addField(SqlObject field) {
        // Fields merge by name only. The kept field keeps its own type and items, and the new
        // one's nested fields are merged in recursively.
        SqlObject known = fields.putIfAbsent(field.getName(), field);
        // Re-adding the same object is a no-op, which also stops self-recursion.
        if (known != null && known != field) {
            field.getFields().forEach(known::addField);
        }
    }

    public void setItems(SqlObject items) {
        this.items = items;
    }

    public Map toMap() {
        // Keys in a HashMap have no order, but the "fields" list keeps the field order.
        Map map = new HashMap<>();
        map.put("name", name);
        // Stored by enum constant name, and fromMap reads it back with valueOf, so renaming a
        // FieldType constant breaks saved maps.
        map.put("type", type.name());
        List list = new ArrayList<>();
        fields.values().forEach(f -> list.add(f.toMap()));
        map.put("fields", list);
        if (items != null) {
            map.put("items", items.toMap());
        }
        return map;
    }

    public static SqlObject fromMap(Map map) {
        SqlObject object = new SqlObject((String) map.get("name"), FieldType.valueOf((String) map.get("type")));
        // "fields" must be present: a missing list throws here. toMap always writes one.
        for (Object field : (List) map.get("fields")) {
            object.addField(fromMap((Map) field));
        }
        if (map.get("items") != null) {
            object.setItems(fromMap((Map) map.get("items")));
        }
        return object;
    }
}
