package t3.f.schedule;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asked when a tab with unsaved job changes closes. Button 0 closes without saving, button 1
 * saves the task first, button 2 cancels.
 */
public class CloseConfirmDialog extends MessageDialog {

    /**
     * These values are button indexes, in the order of the labels passed to the superclass.
     */
    public static final int DISCARD = 0;
    public static final int SAVE = 1;

    private final JobDialog<?> jobDialog;

    public CloseConfirmDialog(Shell parent, JobDialog<?> jobDialog) {
        // Save is the default button.
        super(parent, "Unsaved changes", null,
            "The task has unsaved changes. Do you want to save them before closing?", QUESTION,
            new String[] { "Close without saving", "Save", IDialogConstants.CANCEL_LABEL }, SAVE);
        this.jobDialog = jobDialog;
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // If saving fails or is declined, the dialog stays open so the user can choose again.
        if (buttonId == SAVE && !jobDialog.save()) {
            return;
        }
        super.buttonPressed(buttonId);
    }
}
