package t3.utils.tableview;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

/**
 * Keeps the columns' order indexes in step when the user drags a column elsewhere.
 */
final class ColumnMoveHandler extends ControlAdapter {

    final ColumnTableView view;

    ColumnMoveHandler(ColumnTableView view) {
        this.view = view;
    }

    @Override
    public void controlMoved(ControlEvent event) {
        // order[i] is the creation index shown at position i. With [2,0,1], columns 2, 0 and 1 get
        // the indexes 0, 1 and 2.
        int[] order = view.table.getColumnOrder();
        // The loop stops at the first entry that has no wrapper in columns.
        for (int i = 0; i < order.length && order[i] < view.columns.size(); i++) {
            view.columns.get(order[i]).index = i;
        }
    }
}
