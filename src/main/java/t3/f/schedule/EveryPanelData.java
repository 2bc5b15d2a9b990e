/*
 * Edits a schedule that repeats at a fixed interval all day. Loading shows the stored interval in
 * minutes through showMinutes, and hands the start and end fields to the dialog. Building makes a
 * recurring schedule from the start fields that repeats at the entered interval.
 */
package t3.f.schedule;

import java.time.LocalTime;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.scheduling.Recurrence;
import t3.scheduling.RecurringSchedule;
import t3.scheduling.Schedule;
import t3.scheduling.ScheduleEndFields;
import t3.scheduling.ScheduleStartFields;

class EveryPanelData extends SchedulePanelData {
    private final Text amount;
    private final Combo unit;
    private final ScheduleStartFields start;
    private final ScheduleEndFields end;

    EveryPanelData(ScheduleEditDialog dialog, Text amount, Combo unit, ScheduleStartFields start, ScheduleEndFields end, Label summary) {
        super(dialog, Recurrence.EVERY, summary);
        this.amount = amount;
        this.unit = unit;
        this.start = start;
        this.end = end;
    }

    @Override
    void load(Schedule schedule) {
        RecurringSchedule recurring = (RecurringSchedule) schedule;
        showMinutes(recurring.getIntervalMinutes(), amount, unit);
        dialog.loadScheduleValues(recurring, start.getStartDate(), start.getStartTime(), end);
    }

    @Override
    Schedule buildSchedule() {
        // The window runs from LocalTime.MIN (00:00) to 23:59, so the interval is not limited to
        // part of the day, unlike the custom panel's from/to window.
        return recurring(start.getStartDate(), start.getStartTime(), end).every(minutes(amount, unit), LocalTime.MIN, LocalTime.of(23, 59));
    }
}
