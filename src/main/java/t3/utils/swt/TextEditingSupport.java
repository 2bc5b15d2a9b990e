/*
 * Gives every element of a column a fresh free-text cell editor on the viewer's control;
 * subclasses supply getValue and setValue.
 */
package t3.utils.swt;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

/** Edits a cell as free text; the subclass reads and stores the value. */
public abstract class TextEditingSupport extends EditingSupport {

    protected TextEditingSupport(final ColumnViewer viewer) {
        super(viewer);
    }

    @Override
    protected CellEditor getCellEditor(final Object element) {
        // The cast assumes the viewer's control is a Composite, as SWT Table and Tree are.
        return new TextCellEditor((Composite) getViewer().getControl());
    }

    @Override
    protected boolean canEdit(final Object element) {
        return true;
    }
}
