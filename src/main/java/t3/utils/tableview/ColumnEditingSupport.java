/*
 * Adapts a ColumnEditorProvider to JFace EditingSupport so that one table column can be edited
 * inline. Every query is passed straight to the provider, and editors are created with the view's
 * SWT table as their parent.
 */
package t3.utils.tableview;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

import t3.utils.analytics.UsageLogger;

class ColumnEditingSupport extends EditingSupport {
    final ColumnEditorProvider provider;
    final ColumnTableView table;

    ColumnEditingSupport(ColumnTableView view, ColumnViewer viewer, ColumnEditorProvider provider) {
        super(viewer);
        this.table = view;
        this.provider = provider;
    }

    protected CellEditor getCellEditor(Object element) {
        //noinspection AccessingNonPublicFieldOfAnotherObject
        final CellEditor cellEditor = this.provider.createEditor(element, table.table);
        // The inline-edit usage event is logged only when the provider actually returns an editor;
        // a null editor means the cell stays read-only.
        if (cellEditor != null) {
            UsageLogger.INSTANCE.logInlineEditStarted();
        }
        return cellEditor;
    }

    protected boolean canEdit(Object element) {
        return this.provider.canEdit(element);
    }

    protected Object getValue(Object element) {
        return this.provider.getValue(element);
    }

    protected void setValue(Object element, Object value) {
        this.provider.setValue(element, value);
    }
}
