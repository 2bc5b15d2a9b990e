package t3.f.schedule;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Save: a schedule that passes the checks closes the dialog (open() then returns OK); otherwise the check's message
 * has been shown and the dialog stays.
 */
class SaveButtonListener extends SelectionAdapter {
    private final ScheduleEditDialog dialog;

    SaveButtonListener(ScheduleEditDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Validation checks the schedule last built by updatePreview, not the widgets themselves.
        if (dialog.validateSchedule()) {
            dialog.close();
        }
    }
}
