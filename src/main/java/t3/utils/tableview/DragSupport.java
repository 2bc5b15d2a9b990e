package t3.utils.tableview;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.Transfer;

/**
 * The drag source settings of a table, kept to set them again on a new table.
 */
final class DragSupport {

    final int operations;
    /**
     * Kept as given, not copied, so later changes to this array reach a new table.
     */
    final Transfer[] transfers;
    final DragSourceAdapter adapter;

    DragSupport(int operations, Transfer[] transfers, DragSourceAdapter adapter) {
        this.operations = operations;
        this.transfers = transfers;
        this.adapter = adapter;
    }
}
