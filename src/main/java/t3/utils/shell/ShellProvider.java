package t3.utils.shell;

import org.eclipse.swt.widgets.Shell;

/**
 * Gives the window that dialogs open over.
 */
public interface ShellProvider {

    /**
     * This is the SWT window, unrelated to the command-line shell sessions.
     */
    Shell getShell();
}
