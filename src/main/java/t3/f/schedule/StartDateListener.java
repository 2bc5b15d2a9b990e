package t3.f.schedule;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A start date changed: the schedule and summary are built again.
 */
class StartDateListener extends SelectionAdapter {
    private final ScheduleEditDialog dialog;

    StartDateListener(ScheduleEditDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The preview is rebuilt from every field, so one listener serves any start-date picker.
        dialog.updatePreview();
    }
}
