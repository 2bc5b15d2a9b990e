/*
 * Labels a column-grid row with its SQL type, so each element must be a ColumnEntry.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/** The column grid's SQL type. */
class SqlTypeLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        return ((ColumnEntry) element).getSqlType();
    }
}
