/*
 * Shows each row's target type through String.valueOf, so a row with no type reads "null".
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/** The column grid's target MongoDB type. */
class MongoTypeLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        return String.valueOf(((ColumnEntry) element).getMongoType());
    }
}
