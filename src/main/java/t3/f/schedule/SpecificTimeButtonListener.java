package t3.f.schedule;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Text;

/**
 * The custom panel's "At specific time" chosen: the start time is editable, the interval fields are not.
 */
class SpecificTimeButtonListener extends EveryButtonListener {

    /**
     * All handling comes from EveryButtonListener, which gets the same fields and a final false.
     */
    SpecificTimeButtonListener(ScheduleEditDialog dialog, Button button, DateTime atTime, Button everyButton, Text amount, Combo unit, DateTime fromTime, DateTime toTime, Runnable flip) {
        super(dialog, button, atTime, amount, unit, fromTime, toTime, flip, false);
    }
}
