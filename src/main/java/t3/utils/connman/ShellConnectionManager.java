package t3.utils.connman;

import org.eclipse.swt.widgets.Shell;

/**
 * A connection manager whose dialogs open on a given shell.
 */
public class ShellConnectionManager extends ConnectionManager {

    private final Shell shell;

    public ShellConnectionManager(Shell shell) {
        this.shell = shell;
    }

    @Override
    protected Shell getShell() {
        // Dialogs open on the given shell. Display.getActiveShell may be null when no window of
        // the program is active.
        return shell;
    }

}
