/*
 * Edits a schedule that runs once a day. Loading passes the start date, time and end fields
 * straight to the dialog. Building makes a recurring schedule fixed at the chosen time.
 */
package t3.f.schedule;

import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;

import t3.scheduling.Recurrence;
import t3.scheduling.RecurringSchedule;
import t3.scheduling.Schedule;
import t3.scheduling.ScheduleEndFields;

class DailyPanelData extends SchedulePanelData {
    private final DateTime time;
    private final DateTime startDate;
    private final ScheduleEndFields end;

    DailyPanelData(ScheduleEditDialog dialog, DateTime time, DateTime startDate, ScheduleEndFields end, Label timeLabel, Label summary) {
        super(dialog, Recurrence.DAILY, summary);
        this.time = time;
        this.startDate = startDate;
        this.end = end;
    }

    @Override
    void load(Schedule schedule) {
        dialog.loadScheduleValues((RecurringSchedule) schedule, startDate, time, end);
    }

    @Override
    Schedule buildSchedule() {
        // One picker gives both the start time and the daily run time.
        return recurring(startDate, time, end).at(timeOf(time));
    }
}
