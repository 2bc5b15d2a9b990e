/*
 * Stores a recurring plan and finds the next run by searching forward. The chained on, at and
 * every calls fill the days, one time of day, or an interval with a daily window, and they should
 * come before the next run, the description or the cron form is read. EVERY runs step from the
 * start instant by the interval. Every other recurrence walks day by day, tries each candidate
 * time of a matching day, and drops a run that falls after the end.
 */
package t3.scheduling;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * A task that runs again and again from its start until its end (none: never ends): at a time of the chosen days, or
 * every N minutes (within a daily window for the custom recurrence, from the start for EVERY). Month days and weekdays
 * both given: a day matches either (as in cron).
 */
public class RecurringSchedule extends Schedule {
    /**
     * The day search gives up 2928 days after the start's date, and getNextRun then returns null.
     */
    private static final int DAYS_AHEAD = 366 * 8;

    private final Recurrence recurrence;
    private final ZonedDateTime startDateTime;
    private final ZonedDateTime endDateTime;
    private final SortedSet<Integer> monthDays = new TreeSet<>();
    private final SortedSet<DayOfWeek> weekdays = new TreeSet<>();
    private LocalTime time;
    /**
     * Zero until every is called, in which case the day search tries a single time per day.
     */
    private int intervalMinutes;
    private LocalTime from = LocalTime.MIN;
    private LocalTime to = LocalTime.of(23, 59);

    public RecurringSchedule(ZoneId zoneId, Recurrence recurrence, ZonedDateTime startDateTime, ZonedDateTime endDateTime) {
        super(zoneId);
        this.recurrence = recurrence;
        this.startDateTime = startDateTime;
        this.endDateTime = endDateTime;
    }

    /** Runs on these days of the month and these weekdays; none given: every day. */
    public RecurringSchedule on(Set<Integer> days, Set<DayOfWeek> weekdays) {
        monthDays.addAll(days);
        this.weekdays.addAll(weekdays);
        return this;
    }

    public RecurringSchedule at(LocalTime time) {
        this.time = time;
        return this;
    }

    /** Runs every N minutes between the two times of each day. */
    public RecurringSchedule every(int minutes, LocalTime from, LocalTime to) {
        // A zero step would never advance hasRunAfter's loop, and a negative step would walk it
        // backwards.
        if (minutes <= 0) {
            throw new IllegalArgumentException("The interval must be at least one minute");
        }
        this.intervalMinutes = minutes;
        this.from = from;
        this.to = to;
        return this;
    }

    public Recurrence getRecurrence() {
        return recurrence;
    }

    public ZonedDateTime getStartDateTime() {
        return startDateTime;
    }

    public ZonedDateTime getEndDateTime() {
        return endDateTime;
    }

    public SortedSet<Integer> getMonthDays() {
        return monthDays;
    }

    public SortedSet<DayOfWeek> getWeekdays() {
        return weekdays;
    }

    public LocalTime getTime() {
        return time;
    }

    public int getIntervalMinutes() {
        return intervalMinutes;
    }

    public LocalTime getFrom() {
        return from;
    }

    public LocalTime getTo() {
        return to;
    }

    public CronExpression getCronExpression() {
        String minute = intervalMinutes > 0 ? "*/" + intervalMinutes : String.valueOf(time == null ? 0 : time.getMinute());
        String hour = intervalMinutes > 0 ? from.getHour() + "-" + to.getHour() : String.valueOf(time == null ? 0 : time.getHour());
        // getValue() % 7 keeps Monday to Saturday as 1 to 6 and turns Sunday's 7 into cron's 0. An
        // empty set becomes "*".
        return new CronExpression(minute, hour, monthDays.isEmpty() ? "*" : join(monthDays),
                weekdays.isEmpty() ? "*" : weekdays.stream().map(d -> String.valueOf(d.getValue() % 7)).collect(Collectors.joining(",")));
    }

    public boolean isRepeatingWithinDay() {
        return intervalMinutes > 0;
    }

    /** Whether a run of the day comes after the minute of the day. */
    public boolean hasRunAfter(int minuteOfDay) {
        // EVERY counts from the start's time of day to 23:59, and the other recurrences count from
        // from to to. The loop steps by intervalMinutes, so an interval must have been set through
        // every. Example: a window of 08:00 to 10:00 every 45 minutes gives minutes 480, 525 and
        // 570, so hasRunAfter(560) is true and hasRunAfter(570) is false.
        LocalTime first = recurrence == Recurrence.EVERY ? startDateTime.toLocalTime() : from;
        int last = recurrence == Recurrence.EVERY ? 24 * 60 - 1 : to.getHour() * 60 + to.getMinute();
        for (int minute = first.getHour() * 60 + first.getMinute(); minute <= last; minute += intervalMinutes) {
            if (minute > minuteOfDay) {
                return true;
            }
        }
        return false;
    }

    public boolean isStartBeforeEnd() {
        // A missing start or end counts as consistent, and two equal instants do not.
        return startDateTime == null || endDateTime == null || startDateTime.isBefore(endDateTime);
    }

    @Override
    public ZonedDateTime getNextRun(ZonedDateTime after) {
        ZonedDateTime next = recurrence == Recurrence.EVERY ? nextInterval(after) : nextOnDays(after);
        // A run exactly at the end is kept; only a run after the end is dropped.
        return next == null || endDateTime != null && next.isAfter(endDateTime) ? null : next;
    }

    private ZonedDateTime nextInterval(ZonedDateTime after) {
        // Before the start, the start itself is the next run. From the start on, the number of
        // whole elapsed intervals plus one is added.
        if (after.isBefore(startDateTime)) {
            return startDateTime;
        }
        // toMinutes truncates, so the result lies strictly after the moment. With start 10:00,
        // interval 30 and after 11:10: 70 / 30 + 1 = 3, giving 11:30. After exactly 11:00: 60 / 30
        // + 1 = 3, also giving 11:30.
        long intervals = Duration.between(startDateTime, after).toMinutes() / intervalMinutes + 1;
        return startDateTime.plusMinutes(intervals * intervalMinutes);
    }

    private ZonedDateTime nextOnDays(ZonedDateTime after) {
        LocalDate day = after.withZoneSameInstant(getZoneId()).toLocalDate();
        LocalDate first = startDateTime.withZoneSameInstant(getZoneId()).toLocalDate();
        // The search starts at the later of the query's date and the start's date. Times before
        // the start on that first day are skipped by the check below.
        for (day = day.isBefore(first) ? first : day; day.isBefore(first.plusDays(DAYS_AHEAD)); day = day.plusDays(1)) {
            if (!isRunDay(day)) {
                continue;
            }
            LocalTime last = time != null ? time : to;
            // With a time set, that time is the only candidate; otherwise the candidates run from
            // from through to in steps of the interval.
            for (LocalTime at = time != null ? time : from; !at.isAfter(last); at = at.plusMinutes(intervalMinutes)) {
                ZonedDateTime run = ZonedDateTime.of(day, at, getZoneId());
                if (run.isAfter(after) && !run.isBefore(startDateTime)) {
                    return run;
                }
                // Stops after one candidate when there is no interval. It also stops when the next
                // step would wrap past midnight: 23:50 plus 20 minutes gives 00:10, which is
                // before 23:50.
                if (intervalMinutes == 0 || at.plusMinutes(intervalMinutes).isBefore(at)) {
                    break;
                }
            }
        }
        return null;
    }

    private boolean isRunDay(LocalDate day) {
        // With one set empty, only the other decides, and with both empty every day matches. With
        // both given, either match is enough: days {1} and MONDAY match Monday the 8th and Tuesday
        // the 1st.
        if (monthDays.isEmpty() || weekdays.isEmpty()) {
            return (monthDays.isEmpty() || monthDays.contains(day.getDayOfMonth())) && (weekdays.isEmpty() || weekdays.contains(day.getDayOfWeek()));
        }
        return monthDays.contains(day.getDayOfMonth()) || weekdays.contains(day.getDayOfWeek());
    }

    @Override
    public String getDescription() {
        StringBuilder text = new StringBuilder();
        // Example: month days {1, 15}, Monday and time 09:00 give "month on day 1, 15 and every
        // Monday at 09:00, starting ...".
        if (recurrence == Recurrence.EVERY) {
            text.append(describeInterval());
        } else {
            if (recurrence == Recurrence.DAILY) {
                text.append("day");
            } else if (monthDays.isEmpty() && weekdays.isEmpty()) {
                // WEEKLY, MONTHLY and CUSTOM need at least one chosen day before they can be
                // described.
                throw new IllegalArgumentException("No day chosen");
            } else {
                if (!monthDays.isEmpty()) {
                    text.append("month on day ").append(join(monthDays));
                }
                if (!weekdays.isEmpty()) {
                    text.append(monthDays.isEmpty() ? "" : " and every ").append(weekdays.stream()
                            .map(d -> d.getDisplayName(TextStyle.FULL, Locale.ENGLISH)).collect(Collectors.joining(", ")));
                }
            }
            text.append(time != null ? " at " + time.format(TIME)
                    : ", " + describeInterval() + " between " + from.format(TIME) + " and " + to.format(TIME));
        }
        text.append(", starting ").append(startDateTime.format(DATE));
        if (recurrence == Recurrence.EVERY) {
            text.append(" at ").append(startDateTime.format(TIME));
        }
        if (endDateTime != null) {
            text.append(", ending ").append(endDateTime.format(DATE)).append(" at ").append(endDateTime.format(TIME));
        }
        return text.toString();
    }

    private String describeInterval() {
        // Whole hours are shown as hours: 120 gives "2 hour(s)" and 90 gives "90 minute(s)".
        return intervalMinutes % 60 == 0 ? intervalMinutes / 60 + " hour(s)" : intervalMinutes + " minute(s)";
    }

    private static String join(Set<Integer> days) {
        return days.stream().map(String::valueOf).collect(Collectors.joining(", "));
    }

    /** The schedule's days and times in the five cron fields (minute hour day-of-month month day-of-week). */
    public static class CronExpression {
        private final String minute;
        private final String hour;
        private final String dayOfMonth;
        private final String dayOfWeek;

        CronExpression(String minute, String hour, String dayOfMonth, String dayOfWeek) {
            this.minute = minute;
            this.hour = hour;
            this.dayOfMonth = dayOfMonth;
            this.dayOfWeek = dayOfWeek;
        }

        public String getDayOfMonth() {
            return dayOfMonth;
        }

        @Override
        public String toString() {
            return minute + " " + hour + " " + dayOfMonth + " * " + dayOfWeek;
        }
    }
}
