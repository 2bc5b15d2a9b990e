/*
 * Lets the user rename the target field in the column grid, for loaded-schema rows only. Each
 * change updates the row, then refreshes the tab's mappings and marks the tab dirty.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

/** Renames the field a column of the loaded schema goes to. */
class FieldNameEditingSupport extends EditingSupport {

    final SqlImportTab tab;

    FieldNameEditingSupport(SqlImportTab tab, ColumnViewer viewer) {
        super(viewer);
        this.tab = tab;
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        // A new text editor is created on the viewer's control for each edit.
        return new TextCellEditor((Composite) getViewer().getControl());
    }

    @Override
    protected boolean canEdit(Object element) {
        // Rows built from saved mappings are plain ColumnEntry objects and stay read-only, which
        // also keeps the cast in setValue valid.
        return element instanceof EditableColumnEntry;
    }

    @Override
    protected Object getValue(Object element) {
        return ((ColumnEntry) element).getFieldName();
    }

    @Override
    protected void setValue(Object element, Object value) {
        ((EditableColumnEntry) element).setFieldName((String) value);
        getViewer().update(element, null);
        tab.refreshMappings();
        tab.markDirty();
    }
}
