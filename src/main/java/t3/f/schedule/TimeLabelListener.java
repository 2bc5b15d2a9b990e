package t3.f.schedule;

import java.time.format.TextStyle;
import java.util.Locale;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Label;

/**
 * A time picker changed: the label beside it names the schedule's zone, and the summary is built again.
 */
class TimeLabelListener extends SelectionAdapter {
    private final ScheduleEditDialog dialog;
    private final Label label;

    TimeLabelListener(ScheduleEditDialog dialog, Label label) {
        this.dialog = dialog;
        this.label = label;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The zone comes from the dialog's current schedule, not from the picker, and is named in
        // English whatever the user's locale.
        label.setText(dialog.getSchedule().getZoneId().getDisplayName(TextStyle.SHORT, Locale.ENGLISH));
        dialog.updatePreview();
    }
}
