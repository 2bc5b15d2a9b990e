package t3.f.schedule;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

/**
 * The "every" panel's interval amount changed: the schedule and summary are built again.
 */
class IntervalModifyListener implements ModifyListener {
    private final ScheduleEditDialog dialog;

    IntervalModifyListener(ScheduleEditDialog dialog, Combo unit, Text amount) {
        this.dialog = dialog;
    }

    @Override
    public void modifyText(ModifyEvent e) {
        dialog.updatePreview();
    }
}
