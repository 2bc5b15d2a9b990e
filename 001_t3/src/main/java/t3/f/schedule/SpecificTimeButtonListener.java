package t3.f.schedule;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Text;

/**
 * The custom panel's "At specific time" chosen: the start time is editable, the interval fields are not.
 */
class SpecificTimeButtonListener extends SelectionAdapter {
    private final ScheduleEditDialog dialog;
    private final Button button;
    private final DateTime atTime;
    private final Text amount;
    private final Combo unit;
    private final DateTime fromTime;
    private final DateTime toTime;
    private final Runnable flip;

    SpecificTimeButtonListener(ScheduleEditDialog dialog, Button button, DateTime atTime, Button everyButton, Text amount, Combo unit, DateTime fromTime, DateTime toTime, Runnable flip) {
        this.dialog = dialog;
        this.button = button;
        this.atTime = atTime;
        this.amount = amount;
        this.unit = unit;
        this.fromTime = fromTime;
        this.toTime = toTime;
        this.flip = flip;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (!button.getSelection()) {
            return;
        }
        boolean every = false;
        atTime.setEnabled(!every);
        amount.setEnabled(every);
        unit.setEnabled(every);
        fromTime.setEnabled(every);
        toTime.setEnabled(every);
        flip.run();
        dialog.updatePreview();
    }
}
