/*
 * Lets a table or tree cell be edited by picking from a list. The subclass lists each row's
 * options, reports and stores the row's choice, and names each option. JFace calls getValue to
 * preselect the combo and setValue with the picked option.
 */
package t3.utils.swt;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/** Edits a cell by picking one of the options the subclass lists for the row. */
public abstract class ComboEditingSupport extends EditingSupport {

    protected ComboEditingSupport(final ColumnViewer viewer) {
        super(viewer);
    }

    protected abstract Object[] getOptions(Object element);

    protected abstract Object getSelectedOption(Object element);

    protected abstract void setSelectedOption(Object element, Object value);

    protected abstract String getLabel(Object option);

    @Override
    protected CellEditor getCellEditor(final Object element) {
        // READ_ONLY lets the user pick only a listed option, with no free text. The viewer's
        // control must be a Composite for the cast to work.
        final ComboBoxViewerCellEditor editor =
                new ComboBoxViewerCellEditor((Composite) getViewer().getControl(), SWT.READ_ONLY);
        editor.setContentProvider(ArrayContentProvider.getInstance());
        editor.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(final Object option) {
                return getLabel(option);
            }
        });
        // A new editor is built for each edit, so each row can offer different options.
        editor.setInput(getOptions(element));
        return editor;
    }

    @Override
    protected boolean canEdit(final Object element) {
        return true;
    }

    @Override
    protected Object getValue(final Object element) {
        return getSelectedOption(element);
    }

    @Override
    protected void setValue(final Object element, final Object value) {
        // A null value, meaning nothing was picked, leaves the row's choice unchanged.
        if (value != null) {
            setSelectedOption(element, value);
        }
    }
}
