package app.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Forwards mouse button press events to the main UI.
 */
class MainMouseDownListener extends MouseAdapter {

    final AppContext owner;

    MainMouseDownListener(AppContext owner) {
        this.owner = owner;
    }

    @Override
    public void mouseDown(MouseEvent e) {
        // Handles no event data itself, and does the same thing for every button press.
        owner.updateToolbar();
    }

}
