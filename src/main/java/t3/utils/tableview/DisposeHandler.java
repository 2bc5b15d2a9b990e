/*
 * Runs when the table is disposed: it empties the view's listener list, so no further callbacks
 * reach those listeners, then disposes the context menu unless it is already disposed.
 */
package t3.utils.tableview;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

/**
 * A disposed table drops its listeners and its context menu.
 */
final class DisposeHandler implements DisposeListener {

    final ColumnTableView view;

    DisposeHandler(ColumnTableView view) {
        this.view = view;
    }

    @Override
    public void widgetDisposed(DisposeEvent event) {
        view.listeners.clear();
        if (!view.contextMenu.isDisposed()) {
            view.contextMenu.dispose();
        }
    }
}
