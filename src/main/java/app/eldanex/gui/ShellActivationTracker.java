package app.eldanex.gui;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Shell;

/**
 * Knows which of the windows it listens to (the main window and the tab windows) was activated
 * last, so that key shortcuts reach that window's menus.
 */
class ShellActivationTracker extends ShellAdapter {

    /**
     * Null until a listened-to shell is activated. A closed shell stays here until another one
     * activates.
     */
    private Shell activeShell;

    @Override
    public void shellActivated(ShellEvent e) {
        // The event's widget is the shell that was activated.
        activeShell = (Shell) e.widget;
    }

    Shell getActiveShell() {
        return activeShell;
    }
}
