/*
 * Lets a JFace viewer sort rows by handing each comparison to the comparator held in the owning
 * ColumnTableView, read again on every call.
 */
package t3.utils.tableview;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * Sorts the rows with the view's item comparator.
 */
final class ColumnComparator extends ViewerComparator {

    final ColumnTableView view;

    ColumnComparator(ColumnTableView view) {
        this.view = view;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int compare(Viewer viewer, Object e1, Object e2) {
        return view.comparator.compare(e1, e2);
    }
}
