/*
 * Lets the user pick the MongoDB type that a loaded-schema column becomes, from a read-only
 * drop-down of fixed choices. An accepted pick updates the row, refreshes the tab's mappings and
 * marks the tab dirty.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.document.FieldType;

/** Changes the MongoDB type a column of the loaded schema is imported as. */
class MongoTypeEditingSupport extends EditingSupport {

    /**
     * These are the nine types the drop-down offers, and a column can only be set to one of them.
     */
    private static final FieldType[] TYPES = {FieldType.STRING, FieldType.INT32, FieldType.INT64, FieldType.DOUBLE,
        FieldType.DECIMAL128, FieldType.BOOLEAN, FieldType.DATE, FieldType.OBJECT_ID, FieldType.BINARY};

    final SqlImportTab tab;

    MongoTypeEditingSupport(SqlImportTab tab, ColumnViewer viewer) {
        super(viewer);
        this.tab = tab;
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        // READ_ONLY stops the user from typing a type that isn't in TYPES.
        ComboBoxViewerCellEditor editor = new ComboBoxViewerCellEditor((Composite) getViewer().getControl(), SWT.READ_ONLY);
        editor.setContentProvider(ArrayContentProvider.getInstance());
        editor.setInput(TYPES);
        return editor;
    }

    @Override
    protected boolean canEdit(Object element) {
        // The same rule applies as for field names: rows from saved mappings can't be edited.
        return element instanceof EditableColumnEntry;
    }

    @Override
    protected Object getValue(Object element) {
        return ((ColumnEntry) element).getMongoType();
    }

    @Override
    protected void setValue(Object element, Object value) {
        // When nothing is selected, the value comes back as null, so the current type is kept and
        // nothing is marked dirty.
        if (value == null) {
            return;
        }
        ((EditableColumnEntry) element).setMongoType((FieldType) value);
        getViewer().update(element, null);
        tab.refreshMappings();
        tab.markDirty();
    }
}
