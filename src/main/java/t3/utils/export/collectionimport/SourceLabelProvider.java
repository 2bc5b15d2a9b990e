/*
 * Renders the source column: the cell shows the source location as text, and the tooltip adds the
 * target, written as database.collection, and the insertion mode.
 */
package t3.utils.export.collectionimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class SourceLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {

        ImportEntry ie = (ImportEntry) element;
        return ie.getSource().toString();
    }

    @Override
    public String getToolTipText(Object element) {

        ImportEntry ie = (ImportEntry) element;
        return ie.getSource().toString()
                + "\n\nImport in '" + ie.getDatabase() + "." + ie.getCollection() + "'"
                + "\n\nInsertion mode: " + ie.getInsertionMode();
    }
}
