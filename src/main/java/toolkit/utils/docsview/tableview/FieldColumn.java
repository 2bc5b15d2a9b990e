/*
 * Holds a column's field name and optional field type, with equality based on the name alone.
 */
package toolkit.utils.docsview.tableview;

import t3.utils.document.FieldType;

public class FieldColumn {

    private String name;
    private FieldType type;

    public FieldColumn(String name, FieldType type) {
        this.name = name;
        this.type = type;
    }

    public FieldColumn(String name) {
        this(name, null);
    }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public FieldType getType() { return type; }

    public void setType(FieldType type) { this.type = type; }

    /**
     * Only the name is compared, so a column "a" with a type equals a column "a" without one, and
     * two null names are equal. hashCode likewise uses only the name, which keeps the two
     * consistent in hash-based collections.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        FieldColumn other = (FieldColumn) obj;
        return name != null ? name.equals(other.name) : other.name == null;
    }

    @Override
    public int hashCode() { return name != null ? name.hashCode() : 0; }
}
