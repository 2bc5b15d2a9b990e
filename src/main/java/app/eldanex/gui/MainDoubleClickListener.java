package app.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Listens to a mouse button double click event on main UI.
 */
class MainDoubleClickListener extends MouseAdapter {

    final AppContext owner;

    MainDoubleClickListener(AppContext owner) {
        this.owner = owner;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        // Shares the default action with MainConnectListener.
        owner.maximizeOperations();
    }

}
