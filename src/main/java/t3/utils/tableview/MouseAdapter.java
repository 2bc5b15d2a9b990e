package t3.utils.tableview;

import org.eclipse.swt.events.MouseEvent;

/**
 * A double click on a row counts as onEnter for the view's listeners.
 */
final class MouseAdapter extends org.eclipse.swt.events.MouseAdapter {

    final ColumnTableView view;

    MouseAdapter(ColumnTableView view) {
        this.view = view;
    }

    @Override
    public void mouseDoubleClick(MouseEvent event) {
        // When hitTest returns null, the double click fires nothing.
        if (view.hitTest(event) != null) {
            view.listeners.forEach(TableEventListener::onEnter);
        }
    }
}
