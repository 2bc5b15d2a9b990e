package t3.f.schedule;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The custom panel's "between" start changed: the schedule and summary are built again.
 */
class CustomFromTimeListener extends SelectionAdapter {
    private final ScheduleEditDialog dialog;

    CustomFromTimeListener(ScheduleEditDialog dialog) {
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
