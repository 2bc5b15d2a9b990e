package t3.utils.gui.reminder;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * A reminder that may be put off a limited number of times per version.
 */
public class RemindLaterDialog extends MessageDialog {

    /**
     * Read when the buttons are built, which happens on open.
     */
    final RemindLaterState remindLaterState;

    public RemindLaterDialog(Shell parent, String title, String message, RemindLaterState state) {
        // Only OK, at index 0; the "Remind me later" button is added in createButtonsForButtonBar.
        super(parent, title, null, message, INFORMATION, 0, IDialogConstants.OK_LABEL);
        this.remindLaterState = state;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        // Offered only while postponements remain; at 0 the dialog shows OK alone.
        if (remindLaterState.getRemindMeLaterCount() > 0) {
            // CLIENT_ID keeps the button apart from OK; its listener sets the return code and
            // closes the dialog.
            createButton(parent, IDialogConstants.CLIENT_ID, "Remind me later", false)
                .addSelectionListener(new RemindLaterListener(this));
        }
    }

    /**
     * Open to the "Remind me later" listener, which closes the dialog itself.
     */
    @Override
    public void setReturnCode(int code) {
        super.setReturnCode(code);
    }
}
