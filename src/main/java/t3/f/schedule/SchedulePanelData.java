package t3.f.schedule;

import java.time.LocalTime;
import java.time.ZoneId;

import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.scheduling.Recurrence;
import t3.scheduling.RecurringSchedule;
import t3.scheduling.Schedule;
import t3.scheduling.ScheduleEndFields;

/**
 * What one recurrence panel of the schedule editor holds: it loads a schedule into its fields, builds a schedule from
 * them (IllegalArgumentException while they are incomplete) and shows the summary.
 */
abstract class SchedulePanelData {
    final ScheduleEditDialog dialog;
    private final Recurrence recurrence;
    private final Label summary;

    SchedulePanelData(ScheduleEditDialog dialog, Recurrence recurrence, Label summary) {
        this.dialog = dialog;
        this.recurrence = recurrence;
        this.summary = summary;
    }

    /** Fills the fields from the schedule, then shows this panel (the combo's order is the Recurrence order). */
    void loadSchedule(Schedule schedule) {
        load(schedule);
        // The panel index is the enum ordinal. Reordering the Recurrence constants would change
        // which panel this shows.
        dialog.indexSetter.accept(recurrence.ordinal());
    }

    abstract void load(Schedule schedule);

    abstract Schedule buildSchedule();

    void setSummary(String text) {
        // A null text shows as an empty label. The layout call lets the label resize to fit the
        // new text.
        summary.setText(text == null ? "" : text);
        summary.getParent().layout();
    }

    ZoneId zone() {
        return dialog.schedule.getZoneId();
    }

    /** A recurring schedule from the start date with the time copied on, and the end when "On" is chosen. */
    RecurringSchedule recurring(DateTime startDate, DateTime time, ScheduleEndFields end) {
        Pair startEnd = dialog.syncTimeFields(startDate, time, end);
        return new RecurringSchedule(zone(), recurrence, (java.time.ZonedDateTime) startEnd.getLeft(), (java.time.ZonedDateTime) startEnd.getRight());
    }

    static LocalTime timeOf(DateTime time) {
        // Seconds are dropped, so schedules are precise to the minute.
        return LocalTime.of(time.getHours(), time.getMinutes());
    }

    static void setTime(DateTime picker, LocalTime time) {
        picker.setTime(time.getHour(), time.getMinute(), 0);
    }

    /** The interval in minutes from the amount and its unit (0: minutes, 1: hours). */
    static int minutes(Text amount, Combo unit) {
        // Empty or non-numeric text throws NumberFormatException, which is an
        // IllegalArgumentException, so it counts as an incomplete field. For example, 2 with hours
        // chosen gives 120.
        return Integer.parseInt(amount.getText()) * (unit.getSelectionIndex() == 1 ? 60 : 1);
    }

    static void showMinutes(int minutes, Text amount, Combo unit) {
        // Whole hours are shown in hours: 120 shows as 2 hours, 90 as 90 minutes, and 0 as 0
        // hours.
        unit.select(minutes % 60 == 0 ? 1 : 0);
        amount.setText(String.valueOf(minutes % 60 == 0 ? minutes / 60 : minutes));
    }
}
