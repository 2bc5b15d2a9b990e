/*
 * Label provider that shows an entry's source location as text in both the cell and the tooltip;
 * its private constructor means only this class can create one.
 */
package t3.utils.export.collectionimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class SourceStringLabelProvider extends ColumnLabelProvider {

    private SourceStringLabelProvider() {}

    @Override
    public String getText(Object element) {

        ImportEntry ie = (ImportEntry) element;
        return ie.getSource().toString();
    }

    @Override
    public String getToolTipText(Object element) {

        ImportEntry ie = (ImportEntry) element;
        return ie.getSource().toString();
    }
}
