package app.eldanex.gui;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

/**
 * The main window's shell events: closing asks while operations run, then saves the window's
 * state and shuts the service down; minimizing and activation are passed on.
 */
class AppShellListener extends ShellAdapter {

    final AppContext owner;

    AppShellListener(AppContext owner) {
        this.owner = owner;
    }

    @Override
    public void shellClosed(ShellEvent e) {
        // requestClose decides whether the window may close; a false answer leaves doit false,
        // which keeps the window open and skips the saving and shutdown below.
        e.doit = owner.requestClose();
        if (e.doit) {
            // The state is saved before shutdown begins, while the window and its tabs still
            // exist.
            owner.stateChanged(); // the window's state (its layout, its tabs) as it closes
            owner.beginShutdown();
        }
    }

    @Override
    public void shellIconified(ShellEvent e) {
        owner.setMinimized(true);
    }

    @Override
    public void shellDeiconified(ShellEvent e) {
        owner.setMinimized(false);
    }

    @Override
    public void shellActivated(ShellEvent e) {
        owner.onShellActivated(owner.getShell());
        // Only when a tab is selected; with none there is nothing to adjust.
        if (owner.getTabFolder().getSelectedTab() != null) {
            owner.closeControl(owner.getTabFolder()); // the groups again as the tab in front needs them
        }
    }
}
