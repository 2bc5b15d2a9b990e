/*
 * A one-off schedule: the local date and time is fixed at construction and placed in the
 * schedule's zone each time the next run is asked for.
 */
package t3.scheduling;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;

/**
 * A task that runs once, at a date and time in a zone.
 */
public class OnceSchedule extends Schedule {
    private final LocalDateTime dateTime;

    public OnceSchedule(ZoneId zoneId, int year, int month, int day, int hour, int minute) {
        super(zoneId);
        this.dateTime = LocalDateTime.of(year, month, day, hour, minute);
    }

    public LocalDateTime getDateTime() {
        return dateTime;
    }

    @Override
    public String getDescription() {
        return "on " + dateTime.format(DATE) + " at " + dateTime.format(TIME);
    }

    @Override
    public ZonedDateTime getNextRun(ZonedDateTime after) {
        ZonedDateTime run = dateTime.atZone(getZoneId());
        // Strictly after: asked at the run's exact instant, this returns null, so the schedule
        // yields its run only once.
        return run.isAfter(after) ? run : null;
    }
}
