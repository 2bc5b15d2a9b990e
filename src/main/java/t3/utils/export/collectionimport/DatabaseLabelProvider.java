/*
 * Renders the database column of the import table: the cell shows the entry's target database, and
 * the tooltip repeats it with a hint that double-click edits it.
 */
package t3.utils.export.collectionimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class DatabaseLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {

        ImportEntry ie = (ImportEntry) element;
        return ie.getDatabase();
    }

    @Override
    public String getToolTipText(Object element) {

        ImportEntry ie = (ImportEntry) element;
        return "Will be inserted in database '" + ie.getDatabase() + "'\n\nDouble-click to change";
    }
}
