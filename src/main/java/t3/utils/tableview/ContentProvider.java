/*
 * Turns the viewer input into rows: a List becomes its elements as an array, and null or any other
 * input gives no rows.
 */
package t3.utils.tableview;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * The rows of a {@link ColumnTableView}: its item list.
 */
final class ContentProvider implements IStructuredContentProvider {

    final ColumnTableView view;

    ContentProvider(ColumnTableView view) {
        this.view = view;
    }

    @Override
    public Object[] getElements(Object input) {
        return input instanceof List ? ((List<?>) input).toArray() : new Object[0];
    }
}
