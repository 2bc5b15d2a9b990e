/*
 * Loads and builds a one-off schedule from the start date and time pickers, in the zone of the
 * schedule the dialog edits.
 */
package t3.f.schedule;

import java.time.LocalDateTime;

import org.eclipse.swt.widgets.Label;

import t3.scheduling.OnceSchedule;
import t3.scheduling.Recurrence;
import t3.scheduling.Schedule;
import t3.scheduling.ScheduleStartFields;

class OncePanelData extends SchedulePanelData {
    private final ScheduleStartFields start;

    OncePanelData(ScheduleEditDialog dialog, ScheduleStartFields start, Label summary) {
        super(dialog, Recurrence.ONCE, summary);
        this.start = start;
    }

    @Override
    void load(Schedule schedule) {
        LocalDateTime at = ((OnceSchedule) schedule).getDateTime();
        // SWT months count from 0, so a date in March is set as month 2.
        start.getStartDate().setDate(at.getYear(), at.getMonthValue() - 1, at.getDayOfMonth());
        setTime(start.getStartTime(), at.toLocalTime());
    }

    @Override
    Schedule buildSchedule() {
        LocalDateTime date = t3.utils.time.DateTimeUtils.toLocalDateTime(start.getStartDate());
        // getMonthValue counts from 1, reversing the shift in load; the picker's seconds are not
        // passed.
        return new OnceSchedule(zone(), date.getYear(), date.getMonthValue(), date.getDayOfMonth(),
                start.getStartTime().getHours(), start.getStartTime().getMinutes());
    }
}
