package t3.f.schedule;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * An end date changed: the schedule and summary are built again.
 */
class EndDateListener extends SelectionAdapter {
    private final ScheduleEditDialog dialog;

    EndDateListener(ScheduleEditDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Called on each change of either end picker.
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.updatePreview();
    }
}
