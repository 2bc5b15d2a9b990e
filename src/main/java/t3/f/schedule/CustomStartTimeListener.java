package t3.f.schedule;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The custom panel's start time changed: the schedule and summary are built again.
 */
class CustomStartTimeListener extends SelectionAdapter {
    private final ScheduleEditDialog dialog;

    CustomStartTimeListener(ScheduleEditDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Called on every selection change, so the summary follows the picker as it moves.
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.updatePreview();
    }
}
