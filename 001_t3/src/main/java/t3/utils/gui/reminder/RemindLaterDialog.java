package t3.utils.gui.reminder;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * A reminder the user may postpone a limited number of times per version; the owner's state
 * counts them. "Remind me later" returns 0, OK returns IDialogConstants.OK_ID.
 */
public class RemindLaterDialog extends MessageDialog {

    /** The owner's count of postponements left. */
    public interface RemindLaterState {
        int getRemindMeLaterCount();

        void remindMeLater(boolean never);
    }

    final RemindLaterState remindLaterState;

    public RemindLaterDialog(Shell parentShell, String title, String message, RemindLaterState remindLaterState) {
        super(parentShell, title, null, message, MessageDialog.INFORMATION, 0, IDialogConstants.OK_LABEL);
        this.remindLaterState = remindLaterState;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        if (remindLaterState.getRemindMeLaterCount() > 0) {
            createButton(parent, IDialogConstants.CLIENT_ID, "Remind me later", false)
                    .addSelectionListener(new RemindLaterListener(this));
        }
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == IDialogConstants.OK_ID) {
            setReturnCode(buttonId);
            close();
        }
    }

    @Override
    public void setReturnCode(int code) {
        super.setReturnCode(code);
    }
}
