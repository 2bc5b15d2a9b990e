package t3.utils.transfer.importexport.sources;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.bson.Document;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

import t3.sqlnosql.connection.SqlConnector;
import t3.sqlnosql.jdbc.SqlReader;
import t3.utils.conversion.DocumentConverter;
import t3.utils.document.DocumentRecord;
import t3.utils.document.FieldType;
import t3.utils.export.options.ErrorHandling;
import t3.utils.export.options.NullHandling;
import t3.utils.export.sqlimport.ColumnMapping;
import t3.utils.export.sqlimport.SqlImportOptions;
import t3.utils.transfer.importexport.TransferException;

/**
 * The rows of a SQL table as documents: each mapped column becomes its field (a dotted name an
 * embedded document, when the options allow), its value converted to the field's type; nulls and
 * values that can't be converted are handled as the options say.
 */
public class SqlDocumentSource implements DocumentSource {

    private final SqlReader reader;
    private final String catalog;
    private final String schema;
    private final String table;
    private final List<ColumnMapping> columnMappings;
    private final SqlImportOptions options;
    private final int limit;
    private SqlReader.Rows rows;
    private Document ahead;

    /**
     * @param limit the most rows read, -1 for all
     */
    public SqlDocumentSource(SqlReader reader, String catalog, String schema, String table, List<ColumnMapping> columnMappings,
            SqlImportOptions options, int limit) {
        this.reader = reader;
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.columnMappings = columnMappings;
        this.options = options;
        this.limit = limit;
    }

    public String getDisplayString() {
        return SqlConnector.qualifiedName(catalog, schema) + "." + table;
    }

    public void open() throws Exception {
        rows = reader.readTable(catalog, schema, table, limit);
    }

    public boolean hasNext() throws Exception {
        while (ahead == null && rows.hasNext()) {
            ahead = toDocument(rows.next());
        }
        return ahead != null;
    }

    public DocumentRecord next() throws Exception {
        // next calls hasNext itself, so it can be called without a prior hasNext; clearing ahead
        // afterwards makes the following call read a new row.
        hasNext();
        Document document = ahead;
        ahead = null;
        return DocumentConverter.convert(document);
    }

    public void close() throws Exception {
        if (rows != null) {
            rows.close();
        }
    }

    /** The row's document, or null when the row is skipped. */
    private Document toDocument(Document row) {
        Document document = new Document();
        for (ColumnMapping mapping : columnMappings) {
            Object value = row.get(mapping.getSqlName());
            // With SKIP_FIELD a null column leaves its field out of the document; under any other
            // null handling the field is stored with a null value.
            if (value == null && options.getNullHandling() == NullHandling.SKIP_FIELD) {
                continue;
            }
            if (value != null) {
                try {
                    value = convert(value, mapping.getMongoType());
                } catch (RuntimeException e) {
                    if (options.getErrorHandling() == ErrorHandling.SKIP_ROW) {
                        return null;
                    }
                    if (options.getErrorHandling() == ErrorHandling.ABORT) {
                        throw new TransferException(e);
                    }
                    value = null;
                }
            }
            put(document, mapping.getFieldName(), value);
        }
        return document;
    }

    private void put(Document document, String name, Object value) {
        int dot = name.indexOf('.');
        // Without embedded documents, or without a dot, the name is used as is, dots included.
        if (!options.isEmbeddedDocumentsEnabled() || dot < 0) {
            document.put(name, value);
            return;
        }
        // A part before the dot that already holds a document is reused, so "address.city" and
        // "address.zip" fill one address document; a part that holds anything else is replaced by
        // a new document. Deeper names such as "a.b.c" recurse one level per dot.
        Object embedded = document.get(name.substring(0, dot));
        if (!(embedded instanceof Document)) {
            embedded = new Document();
            document.put(name.substring(0, dot), embedded);
        }
        put((Document) embedded, name.substring(dot + 1), value);
    }

    /** The value as the field's type; throws when it can't be. */
    private static Object convert(Object value, FieldType type) {
        // The trimmed text is used for parsing, while STRING keeps the value's untrimmed text.
        String text = value.toString().trim();
        switch (type) {
            case STRING:
                return value.toString();
            case INT32:
                // INT32 requires an exact whole number: 42.0 gives 42, while 42.5 or a number
                // beyond the int range throws and counts as a conversion error. INT64 instead
                // truncates numbers, so 42.9 gives 42.
                return value instanceof Number ? new BigDecimal(text).intValueExact() : Integer.parseInt(text);
            case INT64:
                return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(text);
            case DOUBLE:
                return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(text);
            case DECIMAL128:
                return value instanceof Decimal128 ? value : new Decimal128(new BigDecimal(text));
            case BOOLEAN:
                if (value instanceof Boolean) {
                    return value;
                }
                // A number is true when its int value is non-zero, so 0.5 becomes false; text must
                // be "true" or "false" in any letter case.
                if (value instanceof Number) {
                    return ((Number) value).intValue() != 0;
                }
                if (!text.equalsIgnoreCase("true") && !text.equalsIgnoreCase("false")) {
                    throw new IllegalArgumentException("Not a boolean: " + text);
                }
                return Boolean.parseBoolean(text);
            case DATE:
                // Only Date values are accepted as dates; date text is not parsed and fails as a
                // conversion error.
                if (!(value instanceof Date)) {
                    throw new IllegalArgumentException("Not a date: " + text);
                }
                return value;
            case OBJECT_ID:
                // Text that is not a valid ObjectId makes the constructor throw, which counts as a
                // conversion error.
                return new ObjectId(text);
            // Any other field type keeps the value unchanged.
            default:
                return value;
        }
    }
}
