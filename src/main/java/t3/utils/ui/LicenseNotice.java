package t3.utils.ui;

import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.commands.Command;
import t3.eldanex.gui.commands.CommandHandler;
import t3.eldanex.gui.commands.Commands;
import t3.utils.LicenseChecker;

/**
 * Tells, in the notification area, that the licence in use (installed or trial) ends soon.
 */
public class LicenseNotice {

    private final Shell shell;
    private final CommandHandler handler;

    public LicenseNotice(Shell shell, CommandHandler handler) {
        this.shell = shell;
        this.handler = handler;
    }

    /** Shows the notice when the licence in use ends within the given number of days. */
    public void show(int days) {
        // Nothing is shown once the window is disposed.
        if (shell.isDisposed()) {
            return;
        }
        // A null command means no notice is due.
        Command command = Commands.forExpiry(LicenseChecker.getLicenseState(), days);
        if (command != null) {
            handler.handle(command);
        }
    }
}
