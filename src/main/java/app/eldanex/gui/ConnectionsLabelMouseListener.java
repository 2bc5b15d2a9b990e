package app.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * A click on the collapsed connections pane's label expands the pane.
 */
class ConnectionsLabelMouseListener extends MouseAdapter {

    final AppContext owner;

    ConnectionsLabelMouseListener(AppContext owner) {
        this.owner = owner;
    }

    @Override
    public void mouseUp(MouseEvent e) {
        // A release of any button triggers this. Neither the button nor the position is checked.
        owner.showMainLayout();
    }
}
