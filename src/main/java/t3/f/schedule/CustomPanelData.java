/*
 * Edits the custom recurrence. It loads a RecurringSchedule into the widgets and builds one back
 * from them. A pair of radio buttons picks the mode: one run at a fixed time, or repeats at an
 * interval between a from time and a to time. Month days and weekdays are both passed to the
 * schedule, and at least one must be chosen. After loading, the flip callback runs so the panel
 * follows the mode it has just set.
 */
package t3.f.schedule;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.scheduling.Recurrence;
import t3.scheduling.RecurringSchedule;
import t3.scheduling.Schedule;
import t3.scheduling.ScheduleEndFields;

class CustomPanelData extends SchedulePanelData {
    private final DateTime atTime;
    private final MonthDaySelector monthDays;
    private final WeekdaySelector weekdays;
    private final Button everyButton;
    private final Text everyAmount;
    private final Combo everyUnit;
    private final DateTime fromTime;
    private final DateTime toTime;
    private final DateTime startDate;
    private final Button atButton;
    private final ScheduleEndFields end;
    /**
     * Runs after the mode radios change. EveryButtonListener runs the same callback when the user
     * switches mode.
     */
    private final Runnable flip;

    CustomPanelData(ScheduleEditDialog dialog, DateTime atTime, MonthDaySelector monthDays, WeekdaySelector weekdays, Button everyButton,
            Text everyAmount, Combo everyUnit, DateTime fromTime, DateTime toTime, DateTime startDate, Button atButton,
            ScheduleEndFields end, Runnable flip, Label atTimeLabel, Label toTimeLabel, Label summary) {
        super(dialog, Recurrence.CUSTOM, summary);
        this.atTime = atTime;
        this.monthDays = monthDays;
        this.weekdays = weekdays;
        this.everyButton = everyButton;
        this.everyAmount = everyAmount;
        this.everyUnit = everyUnit;
        this.fromTime = fromTime;
        this.toTime = toTime;
        this.startDate = startDate;
        this.atButton = atButton;
        this.end = end;
        this.flip = flip;
    }

    @Override
    void load(Schedule schedule) {
        RecurringSchedule recurring = (RecurringSchedule) schedule;
        monthDays.setSelectedDays(recurring.getMonthDays());
        weekdays.setSelectedDays(recurring.getWeekdays());
        // The two radios are set to opposite states, and the enabled widgets are set to match,
        // before any values are filled in.
        boolean every = recurring.isRepeatingWithinDay();
        everyButton.setSelection(every);
        atButton.setSelection(!every);
        setEveryEnabled(every);
        // The interval and the from/to window are loaded only in "every" mode. In "at" mode the
        // time of day is loaded through loadScheduleValues below.
        if (every) {
            showMinutes(recurring.getIntervalMinutes(), everyAmount, everyUnit);
            setTime(fromTime, recurring.getFrom());
            setTime(toTime, recurring.getTo());
        }
        flip.run();
        // In "every" mode null is passed instead of atTime, so the at-time picker keeps its value.
        dialog.loadScheduleValues(recurring, startDate, every ? null : atTime, end);
    }

    /**
     * Enables either the at-time picker or the four interval widgets, never both. This is the same
     * split that EveryButtonListener makes when the user clicks a radio.
     */
    void setEveryEnabled(boolean every) {
        atTime.setEnabled(!every);
        everyAmount.setEnabled(every);
        everyUnit.setEnabled(every);
        fromTime.setEnabled(every);
        toTime.setEnabled(every);
    }

    @Override
    Schedule buildSchedule() {
        // With no month day and no weekday chosen, no schedule is built, and this exception
        // carries the message.
        if (monthDays.getSelectedDays().isEmpty() && weekdays.getSelectedDays().isEmpty()) {
            throw new IllegalArgumentException("No day chosen");
        }
        // In "every" mode, fromTime is also the start time passed to recurring(). The window then
        // runs from fromTime to toTime.
        if (everyButton.getSelection()) {
            return recurring(startDate, fromTime, end).on(monthDays.getSelectedDays(), weekdays.getSelectedDays())
                    .every(minutes(everyAmount, everyUnit), timeOf(fromTime), timeOf(toTime));
        }
        return recurring(startDate, atTime, end).on(monthDays.getSelectedDays(), weekdays.getSelectedDays()).at(timeOf(atTime));
    }
}
