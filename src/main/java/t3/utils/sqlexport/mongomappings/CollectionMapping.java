/*
 * Turns a sampled source shape into a table layout for one collection, and turns each document
 * into rows of that layout. refresh rebuilds the SqlSchemaMapping from the source, the naming and
 * the options: addTable and addFields recurse through the shape, and the collection's own table is
 * always added first. map starts at that first table. mapRow takes each row's key from the given
 * session, fills the columns by their role, and recurses into linked objects, array items and
 * embedded documents through the child tables. Changing the naming or an option rebuilds every
 * table.
 */
package t3.utils.sqlexport.mongomappings;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

import t3.sqlnosql.tosql.SqlObject;
import t3.utils.document.DocumentArray;
import t3.utils.document.DocumentElement;
import t3.utils.document.DocumentObject;
import t3.utils.document.DocumentRecord;
import t3.utils.document.FieldType;
import t3.utils.sqlexport.naming.SqlNameBuilder;
import t3.utils.sqlexport.schema.MappedDocument;
import t3.utils.sqlexport.schema.SqlColumn;
import t3.utils.sqlexport.schema.SqlColumn.Role;
import t3.utils.sqlexport.schema.SqlSchemaMapping;
import t3.utils.sqlexport.schema.SqlTable;

/**
 * Maps a collection's documents to tables: the collection's table holds the values of the
 * top-level fields, each embedded document and each array gets a table of its own. Every table
 * has a key column; an array's rows hold their parent row's key and their index, an embedded
 * document's row is linked from its parent row (LINK_OBJECTS_ON_PARENT) or holds its parent
 * row's key.
 */
public class CollectionMapping {

    /**
     * The collection's name, used for the first table's name only.
     */
    private final String name;
    private final SqlObject source;
    /**
     * Replaced by add(SqlNameBuilder), which rebuilds the tables.
     */
    private SqlNameBuilder naming;
    // a plain set: a saved task's file can't take an EnumSet (XStream reads its element type by reflection)
    private final Set<MappingOption> options = new LinkedHashSet<>();
    /**
     * Read by the exporter; refresh does not use it.
     */
    private DropPolicy dropPolicy = DropPolicy.DROP;
    /**
     * Rebuilt by each refresh; the first table is the collection's own.
     */
    private SqlSchemaMapping schemaMapping;
    /**
     * Set by bind and cleared by reset; map uses its session parameter, not this field.
     */
    private SqlRecordSession session;

    public CollectionMapping(String name, SqlObject source, SqlNameBuilder naming) {
        this.name = name;
        this.source = source;
        this.naming = naming;
        // Refreshing here means the schema mapping is never null after construction.
        refresh();
    }

    public SqlObject getSource() {
        return source;
    }

    public SqlSchemaMapping getSchemaMapping() {
        return schemaMapping;
    }

    public DropPolicy getDropPolicy() {
        return dropPolicy;
    }

    public void setDropPolicy(DropPolicy dropPolicy) {
        this.dropPolicy = dropPolicy;
    }

    public void add(SqlNameBuilder naming) {
        this.naming = naming;
        refresh();
    }

    public void add(MappingOption option) {
        options.add(option);
        // Adding an option that is already there leaves the set unchanged but still rebuilds the
        // tables.
        refresh();
    }

    public CollectionMapping copy() {
        // The copy gets its own naming copy, with copied restrictions, so changing it leaves this
        // mapping's names alone; the source object is shared.
        CollectionMapping copy = new CollectionMapping(name, source, naming.copy());
        copy.options.addAll(options);
        copy.dropPolicy = dropPolicy;
        // The constructor built the tables without options, so they are built again once the
        // options are copied.
        copy.refresh();
        return copy;
    }

    /** Builds the tables again from the source and the naming. */
    public void refresh() {
        // A new schema mapping replaces the old one, so tables from before a refresh are no longer
        // listed.
        schemaMapping = new SqlSchemaMapping(naming);
        addTable(null, source, false);
    }

    /** Lets go of the session of an earlier run; the tables stay the same objects. */
    public void reset() {
        session = null;
    }

    public void bind(SqlRecordSession session) {
        this.session = session;
    }

    private SqlTable addTable(SqlTable parent, SqlObject object, boolean linkedFromParent) {
        // The root table is named from the collection under the prefix, and a child from its
        // parent table plus the field: collection "orders" with field "lines" gives "orders_lines"
        // before restrictions apply.
        SqlTable table = new SqlTable(naming.tableName(parent == null ? null : parent.getName(), parent == null ? name : object.getName()), object);
        schemaMapping.getTables().add(table);
        // Every table starts with its key column.
        table.addColumn(new SqlColumn(naming.columnName("row_id"), Role.KEY, FieldType.INT64, null, null));
        // Only tables that are not linked from their parent hold the parent row's key: arrays, and
        // embedded documents when LINK_OBJECTS_ON_PARENT is off.
        if (parent != null && !linkedFromParent) {
            table.addColumn(new SqlColumn(naming.columnName("parent_row_id"), Role.PARENT, FieldType.INT64, null, parent));
        }
        if (object.getType() != FieldType.ARRAY) {
            addFields(table, object);
            return table;
        }
        // Array tables add an index column; object items give their fields as columns, other items
        // one value column with no field, and without an items shape there is no value column at
        // all.
        table.addColumn(new SqlColumn(naming.columnName("idx"), Role.INDEX, FieldType.INT32, null, null));
        SqlObject items = object.getItems();
        if (items != null && items.getType() == FieldType.OBJECT) {
            addFields(table, items);
        } else if (items != null) {
            table.addColumn(new SqlColumn(naming.columnName("value"), Role.VALUE, items.getType(), null, null));
        }
        return table;
    }

    private void addFields(SqlTable table, SqlObject object) {
        for (SqlObject field : object.getFields()) {
            // With the option on, the embedded document's table is built first, then the parent
            // gets a column holding its key: field "address" gives column "address_row_id".
            if (field.getType() == FieldType.OBJECT && options.contains(MappingOption.LINK_OBJECTS_ON_PARENT)) {
                SqlTable child = addTable(table, field, true);
                table.addColumn(new SqlColumn(naming.columnName(field.getName() + "_row_id"), Role.LINK, FieldType.INT64, field.getName(), child));
            } else if (field.getType() == FieldType.OBJECT || field.getType() == FieldType.ARRAY) {
                // Arrays always get a table with a parent column, whether the link option is set
                // or not.
                addTable(table, field, false);
            } else {
                table.addColumn(new SqlColumn(naming.columnName(field.getName()), Role.VALUE, field.getType(), field.getName(), null));
            }
        }
    }

    /**
     * The rows of a document, their keys from the session.
     */
    public MappedDocument map(SqlRecordSession session, DocumentRecord document) {
        MappedDocument mapped = new MappedDocument();
        // Index 0 is the collection's table because addTable adds it before recursing; the root
        // row has no parent key and no index.
        mapRow(session, mapped, schemaMapping.getTables().get(0), document.getFields(), null, null);
        return mapped;
    }

    private long mapRow(SqlRecordSession session, MappedDocument mapped, SqlTable table, List<DocumentElement> fields, Long parentKey, Integer index) {
        // When two fields share a name, the later one wins the lookup.
        Map<String, DocumentElement> byName = new LinkedHashMap<>();
        fields.forEach(field -> byName.put(field.getName(), field));
        MappedDocument.Row row = new MappedDocument.Row(table);
        // Keys are counted per table name: if the session last gave 4 for this table, this row
        // gets 5.
        long key = session.nextKey(table);
        for (SqlColumn column : table.getColumns()) {
            switch (column.getRole()) {
                case KEY:
                    row.getValues().put(column, key);
                    break;
                case PARENT:
                    row.getValues().put(column, parentKey);
                    break;
                case INDEX:
                    row.getValues().put(column, index);
                    break;
                case LINK:
                    DocumentElement linked = byName.get(column.getField());
                    row.getValues().put(column, linked instanceof DocumentObject
                            ? mapRow(session, mapped, column.getReferenced(), ((DocumentObject) linked).getFields(), null, null) : null);
                    break;
                default:
                    // A value column without a field is an array's scalar value column, and fields
                    // then holds just that item; a missing field gives null.
                    DocumentElement element = column.getField() == null ? fields.get(0) : byName.get(column.getField());
                    row.getValues().put(column, convert(element == null ? null : element.getValue(), column.getType()));
            }
        }
        // Added after linked rows but before the child rows below, which need this row's key.
        mapped.getRows().add(row);
        // Every table is scanned for children whose parent column refers to this exact table
        // object; linked tables have no parent column and are skipped.
        for (SqlTable child : schemaMapping.getTables()) {
            SqlColumn parent = child.getColumn(Role.PARENT);
            if (parent == null || parent.getReferenced() != table) {
                continue;
            }
            DocumentElement element = byName.get(child.getSource().getName());
            if (element instanceof DocumentArray) {
                List<DocumentElement> items = ((DocumentArray) element).getElements();
                for (int i = 0; i < items.size(); i++) {
                    DocumentElement item = items.get(i);
                    // Scalar items are wrapped as one-element lists: tags ["a","b"] give two rows,
                    // with index 0 and 1, both holding this row's key.
                    mapRow(session, mapped, child, item instanceof DocumentObject ? ((DocumentObject) item).getFields() : List.of(item), key, i);
                }
            } else if (element instanceof DocumentObject) {
                // An embedded document without the link option gives one child row with no index;
                // a missing field or one of another kind gives no rows.
                mapRow(session, mapped, child, ((DocumentObject) element).getFields(), key, null);
            }
        }
        return key;
    }

    /** The value as the column's type takes it; null when it can't. */
    private static Object convert(Object value, FieldType type) {
        if (value == null) {
            return null;
        }
        switch (type) {
            case INT32:
                // Values of another kind give null rather than failing: the text "12" in an INT32
                // column becomes null, and 3.7 becomes 3.
                return value instanceof Number ? ((Number) value).intValue() : null;
            case INT64:
                return value instanceof Number ? ((Number) value).longValue() : null;
            case DOUBLE:
                return value instanceof Number ? ((Number) value).doubleValue() : null;
            case DECIMAL128:
                return value instanceof Decimal128 ? ((Decimal128) value).bigDecimalValue()
                        : value instanceof Number ? new BigDecimal(value.toString()) : null;
            case BOOLEAN:
                return value instanceof Boolean ? value : null;
            case DATE:
                // A date keeps its milliseconds as a SQL timestamp.
                return value instanceof Date ? new Timestamp(((Date) value).getTime()) : null;
            default:
                // Text columns take an ObjectId as its hex string and anything else as
                // String.valueOf, so a non-null value is never null here.
                return value instanceof ObjectId ? ((ObjectId) value).toHexString() : String.valueOf(value);
        }
    }
}
