package t3.f.schedule;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

/**
 * The custom panel's interval unit changed: the schedule and summary are built again.
 */
class CustomIntervalUnitListener extends SelectionAdapter {
    private final ScheduleEditDialog dialog;

    CustomIntervalUnitListener(ScheduleEditDialog dialog, Combo unit, Text amount, Button everyButton) {
        this.dialog = dialog;
    }

    /**
     * Called whenever the unit combo's selection changes, so the summary always matches the chosen
     * unit.
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.updatePreview();
    }
}
