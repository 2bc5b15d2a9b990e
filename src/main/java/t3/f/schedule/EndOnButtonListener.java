package t3.f.schedule;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.scheduling.ScheduleEndFields;

/**
 * An end radio ("Never" or "On") chosen: the end pickers follow it and the summary is built again.
 */
class EndOnButtonListener extends SelectionAdapter {
    private final ScheduleEditDialog dialog;
    private final ScheduleEndFields end;

    EndOnButtonListener(ScheduleEditDialog dialog, ScheduleEndFields end) {
        this.dialog = dialog;
        this.end = end;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The end pickers follow the radio first, and then the preview is rebuilt for the new
        // choice.
        end.updateEnabledState();
        dialog.updatePreview();
    }
}
