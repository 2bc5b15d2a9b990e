/*
 * A small dialog with one multi-line text box and two relabelled buttons. The first button logs
 * the user's answer at info level; Skip closes the dialog without logging anything.
 */
package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

/**
 * Shown after the program ended unexpectedly the last time: asks what the user was doing. The
 * answer goes to the program's log only; nothing is sent anywhere.
 */
public class CrashFeedbackDialog extends Dialog {

    private Text feedback;

    public CrashFeedbackDialog(Shell parent) {
        super(parent);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Unexpected shutdown");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        new Label(area, SWT.WRAP).setText("The program did not shut down properly the last time.\n"
            + "What were you doing when it happened? (optional; kept in the program's log)");
        feedback = new Text(area, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        // The box fills the dialog area. The hints give it a starting size of 420×120 pixels,
        // which grows if the dialog is resized.
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = 420;
        data.heightHint = 120;
        feedback.setLayoutData(data);
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The standard OK and Cancel ids are kept, so the first button runs okPressed and Skip
        // follows the usual cancel path.
        createButton(parent, IDialogConstants.OK_ID, "Log feedback", true);
        createButton(parent, IDialogConstants.CANCEL_ID, "Skip", false);
    }

    @Override
    protected void okPressed() {
        // The text must be read before super.okPressed, which closes the dialog and disposes the
        // text widget.
        String text = feedback.getText().trim();
        // Blank or whitespace-only input is dropped, so an empty answer leaves no log line.
        if (!text.isEmpty()) {
            Logger.info("Crash feedback: {}", text);
        }
        super.okPressed();
    }
}
