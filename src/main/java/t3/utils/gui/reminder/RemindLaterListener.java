package t3.utils.gui.reminder;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Listener that tells how many more times "Remind me later" may be selected,
 * records the choice and closes the dialog.
 *
 */
class RemindLaterListener extends SelectionAdapter {

    final RemindLaterDialog dialog;

    RemindLaterListener(RemindLaterDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Handles widget selection click
     *
     * @param e the selection event
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        // The count is read before remindMeLater is called, so subtracting one shows the choices
        // left after this one; a stored count of 2 gives "1 more time".
        int remindMeCount = dialog.remindLaterState.getRemindMeLaterCount() - 1;
        MessageDialogs.showMessage(dialog.getShell(),
                "Remind me later", "You can select \"Remind me later\" " + Integer.toString(remindMeCount) + " more "
                        + (remindMeCount == 1 ? "time" : "times") + " for this version.");
        // Records the choice only after the message is closed, so the shown number and the stored
        // count stay in step.
        dialog.remindLaterState.remindMeLater(false);
        dialog.setReturnCode(0);
        dialog.close();
    }

}
