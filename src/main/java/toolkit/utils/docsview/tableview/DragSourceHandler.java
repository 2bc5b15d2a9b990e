/*
 * Switches the table view's selection mode on for the length of a drag and restores it afterwards.
 * dragStart records in wasActive whether the mode was already on, turning it on if not.
 * dragFinished turns it back off only when the drag ended with no drop and the mode had been off
 * before.
 */
package toolkit.utils.docsview.tableview;

import java.util.function.Supplier;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceEvent;

import t3.utils.TransferDragListener;

class DragSourceHandler extends TransferDragListener {
    final DocsTableView tableView;

    DragSourceHandler(DocsTableView tableView, Supplier clipboardSupplier) {
        super(clipboardSupplier);
        this.tableView = tableView;
    }

    @Override
    public void dragStart(DragSourceEvent e) {
        // A null event changes nothing, so wasActive keeps its value from the previous drag.
        if (e != null) {
            if (tableView.selectionMode.isActive()) {
                wasActive = true;
            } else {
                tableView.selectionMode.toggle();
                wasActive = false;
            }
        }
    }

    @Override
    public void dragFinished(DragSourceEvent e) {
        if ((e.detail == DND.DROP_NONE) && (!wasActive))
            tableView.selectionMode.toggle();
    }

}
