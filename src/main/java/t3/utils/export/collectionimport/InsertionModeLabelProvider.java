/*
 * Renders the insertion mode column: the cell shows the mode's long description, and the tooltip
 * shows the mode itself with a hint that double-click changes it.
 */
package t3.utils.export.collectionimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class InsertionModeLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {

        ImportEntry ie = (ImportEntry) element;
        return ie.getInsertionMode().toLongDescription();
    }

    @Override
    public String getToolTipText(Object element) {

        ImportEntry ie = (ImportEntry) element;
        return "Mode: " + ie.getInsertionMode() + "'\n\nDouble-click to change";
    }
}
