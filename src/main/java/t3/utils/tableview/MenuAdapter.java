package t3.utils.tableview;

import org.eclipse.swt.events.MenuEvent;

/**
 * The table's context menu opens only when it has entries.
 */
final class MenuAdapter extends org.eclipse.swt.events.MenuAdapter {

    final ColumnTableView view;

    MenuAdapter(ColumnTableView view) {
        this.view = view;
    }

    @Override
    public void menuShown(MenuEvent event) {
        if (view.contextMenu.getItemCount() == 0) {
            // Hiding the menu as it is shown keeps an empty popup from appearing.
            view.contextMenu.setVisible(false);
        }
    }
}
