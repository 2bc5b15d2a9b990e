/*
 * Reads and writes the monthly recurrence panel. load puts a RecurringSchedule's month days into
 * the day selector and leaves start date, time and end to the dialog. buildSchedule turns the
 * chosen days and time back into a schedule.
 */
package t3.f.schedule;

import java.util.Set;

import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;

import t3.scheduling.Recurrence;
import t3.scheduling.RecurringSchedule;
import t3.scheduling.Schedule;
import t3.scheduling.ScheduleEndFields;

class MonthlyPanelData extends SchedulePanelData {
    private final DateTime time;
    private final MonthDaySelector monthDays;
    private final DateTime startDate;
    private final ScheduleEndFields end;

    MonthlyPanelData(ScheduleEditDialog dialog, DateTime time, MonthDaySelector monthDays, DateTime startDate, ScheduleEndFields end,
            Label timeLabel, Label summary) {
        super(dialog, Recurrence.MONTHLY, summary);
        this.time = time;
        this.monthDays = monthDays;
        this.startDate = startDate;
        this.end = end;
    }

    @Override
    void load(Schedule schedule) {
        monthDays.setSelectedDays(((RecurringSchedule) schedule).getMonthDays());
        dialog.loadScheduleValues((RecurringSchedule) schedule, startDate, time, end);
    }

    @Override
    Schedule buildSchedule() {
        // An empty choice throws IllegalArgumentException, the signal SchedulePanelData uses for
        // incomplete fields.
        if (monthDays.getSelectedDays().isEmpty()) {
            throw new IllegalArgumentException("No day of the month chosen");
        }
        // Month days go first and weekdays are left empty; timeOf drops the time picker's seconds.
        return recurring(startDate, time, end).on(monthDays.getSelectedDays(), Set.of()).at(timeOf(time));
    }
}
