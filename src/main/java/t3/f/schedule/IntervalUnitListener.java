package t3.f.schedule;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

/**
 * The "every" panel's interval unit changed: the schedule and summary are built again.
 */
class IntervalUnitListener extends SelectionAdapter {
    private final ScheduleEditDialog dialog;

    IntervalUnitListener(ScheduleEditDialog dialog, Combo unit, Text amount) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.updatePreview();
    }
}
