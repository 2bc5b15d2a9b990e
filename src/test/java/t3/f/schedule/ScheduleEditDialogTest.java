/*
 * Opens ScheduleEditDialog without blocking on a given schedule, reads the visible summary label,
 * drives its widgets and checks both the summary text and the next run times the edited schedule
 * yields. Dates are built relative to today in the system zone, so the expected values hold on any
 * day; one test uses a fixed future date instead. Saving an invalid schedule opens an error box,
 * whose texts are collected and which is closed again, and the edit dialog must stay open.
 */
package t3.f.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import t3.common.lic.ui.Widgets;
import t3.scheduling.OnceSchedule;
import t3.scheduling.Recurrence;
import t3.scheduling.RecurringSchedule;
import t3.scheduling.Schedule;

class ScheduleEditDialogTest {

    private static final ZoneId ZONE = ZoneId.systemDefault();
    /**
     * Matches the date format of the summary; English keeps day and month names independent of the
     * machine's locale, e.g. "Wed, 1 Jan 2031".
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("EEE, d MMM yyyy", Locale.ENGLISH);

    private final Shell shell = new Shell(Display.getDefault());
    private ScheduleEditDialog dialog;

    @AfterEach
    void close() {
        // dialog is null when a test failed before opening one.
        if (dialog != null) {
            dialog.close();
        }
        shell.dispose();
    }

    private ScheduleEditDialog open(Schedule schedule) {
        dialog = new ScheduleEditDialog(shell, schedule);
        // Without blocking, open returns at once and the test can work the widgets directly.
        dialog.setBlockOnOpen(false);
        dialog.open();
        return dialog;
    }

    /**
     * Takes the first visible label starting with either summary prefix, or null when there is
     * none.
     */
    private String summary() {
        return Widgets.find(dialog.getShell(), Label.class).stream().filter(Label::isVisible).map(Label::getText)
                .filter(text -> text.startsWith("The selected task") || text.startsWith("No schedule preview")).findFirst().orElse(null);
    }

    private static List<ZonedDateTime> nextRuns(Schedule schedule, ZonedDateTime after, int count) {
        List<ZonedDateTime> runs = new ArrayList<>();
        // Each run is fed back as the next starting point; the loop stops at count runs or when
        // getNextRun returns null. For a daily 10:00 schedule starting tomorrow, it yields
        // tomorrow 10:00, then a day later, and so on.
        for (ZonedDateTime run = schedule.getNextRun(after); run != null && runs.size() < count; run = schedule.getNextRun(run)) {
            runs.add(run);
        }
        return runs;
    }

    @Test
    void dailyScheduleShowsItsSummaryAndRunsEachDay() {
        // Tomorrow keeps the start in the future whatever time the test runs.
        LocalDate tomorrow = LocalDate.now(ZONE).plusDays(1);
        ZonedDateTime start = ZonedDateTime.of(tomorrow, LocalTime.of(10, 0), ZONE);
        open(new RecurringSchedule(ZONE, Recurrence.DAILY, start, null).at(LocalTime.of(10, 0)));

        assertEquals("The selected task will run every day at 10:00, starting " + tomorrow.format(DATE), summary());
        assertEquals(List.of(start, start.plusDays(1), start.plusDays(2)), nextRuns(dialog.getSchedule(), ZonedDateTime.now(ZONE), 3));
    }

    @Test
    void weeklyScheduleEditedToASecondWeekdayRunsOnBoth() {
        // TemporalAdjusters.next picks the Monday after today, never today itself.
        LocalDate monday = LocalDate.now(ZONE).with(TemporalAdjusters.next(DayOfWeek.MONDAY));
        ZonedDateTime start = ZonedDateTime.of(monday, LocalTime.of(9, 30), ZONE);
        open(new RecurringSchedule(ZONE, Recurrence.WEEKLY, start, null).on(Set.of(), Set.of(DayOfWeek.MONDAY)).at(LocalTime.of(9, 30)));

        // Only the visible Wed button is used, since other buttons may carry the same text; the
        // event is sent because setSelection fires none.
        Widgets.find(dialog.getShell(), Button.class).stream().filter(b -> "Wed".equals(b.getText()) && b.isVisible())
                .forEach(b -> {
                    b.setSelection(true);
                    b.notifyListeners(SWT.Selection, new Event());
                });

        assertEquals("The selected task will run every Monday, Wednesday at 09:30, starting " + monday.format(DATE), summary());
        // From a Monday start the runs are Monday, Wednesday two days later, then the next Monday
        // seven days after the start.
        assertEquals(List.of(start, start.plusDays(2), start.plusDays(7)), nextRuns(dialog.getSchedule(), ZonedDateTime.now(ZONE), 3));
    }

    /** Presses Save and returns the texts of the error box it opens (closed again). */
    private List<String> saveAndReadError() {
        List<String> shown = new ArrayList<>();
        // Registered before pressing Save because the error box opens while Save is being handled.
        Widgets.whenShellOpens("Invalid schedule", error -> {
            Widgets.find(error, Label.class).forEach(label -> shown.add(label.getText()));
            // Closing the box lets the press return.
            error.close();
        });
        Widgets.press(dialog.getShell(), "Save");
        return shown;
    }

    @Test
    void aTimeInThePastIsRefusedWithTheDialogsMessage() {
        LocalDate yesterday = LocalDate.now(ZONE).minusDays(1);
        // A one-time run at 10:00 yesterday, which Save must refuse.
        open(new OnceSchedule(ZONE, yesterday.getYear(), yesterday.getMonthValue(), yesterday.getDayOfMonth(), 10, 0));

        List<String> shown = saveAndReadError();

        assertEquals("The selected task will run once on " + yesterday.format(DATE) + " at 10:00", summary());
        assertTrue(shown.contains("The selected option (schedule date) occurs in the past, thus the selected task(s) would never run."
                + " To continue, please set a different date."), shown.toString());
        // After the refusal the edit dialog is still open.
        assertFalse(dialog.getShell().isDisposed());
    }

    @Test
    void anEndBeforeTheStartIsRefused() {
        LocalDate today = LocalDate.now(ZONE);
        // Starts at 10:00 three days from now but ends at 23:59 tomorrow, so the end comes before
        // the start.
        open(new RecurringSchedule(ZONE, Recurrence.DAILY, ZonedDateTime.of(today.plusDays(3), LocalTime.of(10, 0), ZONE),
                ZonedDateTime.of(today.plusDays(1), LocalTime.of(23, 59), ZONE)).at(LocalTime.of(10, 0)));

        List<String> shown = saveAndReadError();

        assertTrue(shown.contains("The selected schedule start date/time occurs after the end date/time, thus the selected task(s) would never run."
                + " To continue, please set a different date."), shown.toString());
        assertFalse(dialog.getShell().isDisposed());
    }

    @Test
    void customScheduleRunsEveryIntervalWithinItsHoursOnTheMonthDayOrWeekday() {
        // 1 Jan 2031 is a Wednesday. Runs at 09:00, 10:30 and 12:00 that day (day 1 of the month),
        // then 09:00 on Friday 3 Jan, two days after the start, as asserted below.
        ZonedDateTime start = ZonedDateTime.of(LocalDate.of(2031, 1, 1), LocalTime.of(9, 0), ZONE);
        open(new RecurringSchedule(ZONE, Recurrence.CUSTOM, start, null).on(Set.of(1), Set.of(DayOfWeek.FRIDAY))
                .every(90, LocalTime.of(9, 0), LocalTime.of(12, 0)));

        assertEquals("The selected task will run every month on day 1 and every Friday, 90 minute(s) between 09:00 and 12:00,"
                + " starting Wed, 1 Jan 2031", summary());
        assertEquals(List.of(start, start.plusMinutes(90), start.plusHours(3), start.plusDays(2)),
                nextRuns(dialog.getSchedule(), ZonedDateTime.now(ZONE), 4));
    }

    @Test
    void dailyTimeSetBackToMidnightStartsAtMidnight() {
        LocalDate tomorrow = LocalDate.now(ZONE).plusDays(1);
        open(new RecurringSchedule(ZONE, Recurrence.DAILY, ZonedDateTime.of(tomorrow, LocalTime.of(10, 0), ZONE), null).at(LocalTime.of(10, 0)));

        // The time control is found by the SWT.TIME style and visibility, since the dialog also
        // has date controls.
        DateTime time = Widgets.find(dialog.getShell(), DateTime.class).stream().filter(d -> d.isVisible() && (d.getStyle() & SWT.TIME) != 0)
                .findFirst().get();
        time.setTime(0, 0, 0);
        // setTime fires no event, so the change is signalled by hand for the dialog to pick it up.
        time.notifyListeners(SWT.Selection, new Event());

        ZonedDateTime midnight = ZonedDateTime.of(tomorrow, LocalTime.MIDNIGHT, ZONE);
        // The first run is tomorrow at midnight, then one day later.
        assertEquals(List.of(midnight, midnight.plusDays(1)), nextRuns(dialog.getSchedule(), ZonedDateTime.now(ZONE), 2));
    }
}
