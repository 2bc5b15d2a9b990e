package app.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Listens to a mouse button double click event on main UI.
 */
class MainTreeDoubleClickListener extends MouseAdapter {

    final AppContext owner;

    MainTreeDoubleClickListener(AppContext owner) {
        this.owner = owner;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        // Uses the tree-specific default action, not handleDefaultAction.
        owner.restoreOperationsSize();
    }

}
