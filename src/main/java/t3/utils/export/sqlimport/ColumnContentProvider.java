package t3.utils.export.sqlimport;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/** The column grid's rows: a loaded table schema's columns, or the saved mappings' entries. */
class ColumnContentProvider implements IStructuredContentProvider {

    @Override
    public Object[] getElements(Object input) {
        if (input instanceof TableSchema) {
            return ((TableSchema) input).getColumns().toArray();
        }
        // Any other input, null included, gives an empty grid.
        return input instanceof List ? ((List) input).toArray() : new Object[0];
    }
}
