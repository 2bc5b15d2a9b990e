/*
 * Renders the collection column of the import table: the cell shows the entry's target collection,
 * and the tooltip names it and says double-click edits it.
 */
package t3.utils.export.collectionimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class CollectionLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {

        ImportEntry ie = (ImportEntry) element;
        return ie.getCollection();
    }

    @Override
    public String getToolTipText(Object element) {

        ImportEntry ie = (ImportEntry) element;
        return "Will be inserted in collection '" + ie.getCollection() + "'\n\nDouble-click to change";
    }
}
