/*
 * Handles a selection on one of the custom panel's two mode radios. The every flag is fixed when
 * the handler is built and decides which widgets it enables. When its button becomes selected, it
 * enables those widgets, runs the flip callback and refreshes the preview.
 */
package t3.f.schedule;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Text;

/**
 * The custom panel's "Every" chosen: the interval fields are editable, the start time is not.
 */
class EveryButtonListener extends SelectionAdapter {
    private final ScheduleEditDialog dialog;
    private final Button button;
    private final DateTime atTime;
    private final Text amount;
    private final Combo unit;
    private final DateTime fromTime;
    private final DateTime toTime;
    private final Runnable flip;
    private final boolean every;

    /**
     * This form always builds the "every" handler, with every set to true.
     */
    EveryButtonListener(ScheduleEditDialog dialog, Button button, Button atButton, DateTime atTime, Text amount, Combo unit, DateTime fromTime, DateTime toTime, Runnable flip) {
        this(dialog, button, atTime, amount, unit, fromTime, toTime, flip, true);
    }

    /** every: the interval fields are editable, else the start time. */
    EveryButtonListener(ScheduleEditDialog dialog, Button button, DateTime atTime, Text amount, Combo unit, DateTime fromTime, DateTime toTime, Runnable flip, boolean every) {
        this.every = every;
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
        // In SWT, a radio group sends a selection event to the button being unchecked as well as
        // the one being checked. Without this return, the unchecked button's handler would reverse
        // the new mode's enabled state.
        if (!button.getSelection()) {
            return;
        }
        // Keep this enabling in step with CustomPanelData.setEveryEnabled, which does the same
        // when a schedule is loaded.
        atTime.setEnabled(!every);
        amount.setEnabled(every);
        unit.setEnabled(every);
        fromTime.setEnabled(every);
        toTime.setEnabled(every);
        flip.run();
        dialog.updatePreview();
    }
}
