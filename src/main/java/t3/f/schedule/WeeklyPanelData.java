/*
 * Reads and writes the weekly recurrence panel. load puts a RecurringSchedule's weekdays into the
 * selector and leaves start date, time and end to the dialog. buildSchedule makes a schedule from
 * the chosen weekdays and time.
 */
package t3.f.schedule;

import java.util.Set;

import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;

import t3.scheduling.Recurrence;
import t3.scheduling.RecurringSchedule;
import t3.scheduling.Schedule;
import t3.scheduling.ScheduleEndFields;

class WeeklyPanelData extends SchedulePanelData {
    private final DateTime time;
    private final WeekdaySelector weekdays;
    private final DateTime startDate;
    private final ScheduleEndFields end;

    WeeklyPanelData(ScheduleEditDialog dialog, DateTime time, WeekdaySelector weekdays, DateTime startDate, ScheduleEndFields end,
            Label timeLabel, Label summary) {
        super(dialog, Recurrence.WEEKLY, summary);
        this.time = time;
        this.weekdays = weekdays;
        this.startDate = startDate;
        this.end = end;
    }

    @Override
    void load(Schedule schedule) {
        weekdays.setSelectedDays(((RecurringSchedule) schedule).getWeekdays());
        dialog.loadScheduleValues((RecurringSchedule) schedule, startDate, time, end);
    }

    @Override
    Schedule buildSchedule() {
        // Having no weekday chosen throws IllegalArgumentException, which is how a panel reports
        // incomplete fields.
        if (weekdays.getSelectedDays().isEmpty()) {
            throw new IllegalArgumentException("No weekday chosen");
        }
        // Month days are passed empty and the chosen weekdays second, the reverse of the monthly
        // panel.
        return recurring(startDate, time, end).on(Set.of(), weekdays.getSelectedDays()).at(timeOf(time));
    }
}
