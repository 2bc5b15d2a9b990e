/*
 * Shows each grid row's target field name exactly as the entry holds it, with no formatting.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/** The column grid's target field name. */
class FieldNameLabelProvider extends ColumnLabelProvider {

    final SqlImportTab tab;

    FieldNameLabelProvider(SqlImportTab tab) {
        this.tab = tab;
    }

    @Override
    public String getText(Object element) {
        return ((ColumnEntry) element).getFieldName();
    }
}
