package toolkit.utils.docsview.tableview;

import java.util.Optional;

import t3.utils.document.DocumentElement;
import t3.utils.document.FieldType;

/**
 * A grid column that shows one field (a dotted path) of each row's document.
 */
public class DataColumn extends FieldColumn {

    public DataColumn(String name, FieldType type) {
        super(name, type);
    }

    public Optional<DocumentElement> findElement(TableRow row) {
        // The field is looked up by the column's whole name, dotted path included; a document
        // lacking it gives empty.
        return Optional.ofNullable(row.getEntry().getRecord().getElement(getName()));
    }

    /** The type the column has in the row's document set (the type of its first value). */
    public Optional<FieldType> findFieldType(TableRow row) {
        // The row is not consulted: every row gets the column's own type.
        return Optional.ofNullable(getType());
    }

    /** The text of a row whose document lacks the field: none. */
    public String getFallbackText(TableRow row) {
        return "";
    }
}
