package t3.utils.connman;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * The progress shown while a connection opens, with its title and what is being reached.
 */
public class ConnectProgressDialog extends ProgressMonitorDialog {

    private String title = "";

    public ConnectProgressDialog(Shell parent) {
        super(parent);
    }

    public void setTitleAndMessage(String title, String message) {
        this.title = title;
        // message is the ProgressMonitorDialog's own field, the text shown in its message area.
        this.message = message;
    }

    @Override
    protected void configureShell(Shell shell) {
        // configureShell runs when the shell is created, so set the title before open(). A later
        // call leaves the open shell's text unchanged.
        super.configureShell(shell);
        shell.setText(title);
    }
}
