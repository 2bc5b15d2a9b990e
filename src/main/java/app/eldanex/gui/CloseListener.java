package app.eldanex.gui;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

/**
 * Runs the given action once the main window really closes (no earlier listener kept it open).
 */
class CloseListener extends ShellAdapter {

    final AppContext owner;

    final Runnable afterClose;

    /**
     * afterClose may be null, in which case closing runs nothing extra.
     */
    CloseListener(AppContext owner, Runnable afterClose) {
        this.owner = owner;
        this.afterClose = afterClose;
    }

    @Override
    public void shellClosed(ShellEvent e) {
        // doit is false when an earlier close listener kept the window open, so this listener must
        // be added after the one that may refuse.
        if (e.doit && afterClose != null) {
            afterClose.run();
        }
    }
}
