package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/** The column grid's SQL column name. */
class SqlNameLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        // Every element in the grid's input must be a ColumnEntry, or this throws
        // ClassCastException.
        return ((ColumnEntry) element).getSqlName();
    }
}
