package t3.f.schedule;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

/**
 * The custom panel's interval amount changed: the schedule and summary are built again.
 */
class CustomIntervalModifyListener implements ModifyListener {
    private final ScheduleEditDialog dialog;

    CustomIntervalModifyListener(ScheduleEditDialog dialog, Combo unit, Text amount, Button everyButton) {
        this.dialog = dialog;
    }

    /**
     * Called on every keystroke, so the preview is rebuilt even while the amount is empty or half
     * typed.
     */
    @Override
    public void modifyText(ModifyEvent e) {
        dialog.updatePreview();
    }
}
