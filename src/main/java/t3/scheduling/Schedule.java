package t3.scheduling;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * When a saved task runs: the program's own scheduler asks getNextRun for the next moment; the system's task scheduler
 * is not used.
 */
public abstract class Schedule {
    /**
     * Fixed English patterns, so descriptions do not follow the system locale. Subclasses share
     * them.
     */
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("EEE, d MMM yyyy", Locale.ENGLISH);
    /**
     * 24-hour clock.
     */
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm", Locale.ENGLISH);

    private final ZoneId zoneId;

    protected Schedule(ZoneId zoneId) {
        this.zoneId = zoneId;
    }

    public ZoneId getZoneId() {
        return zoneId;
    }

    /** The words after "will run once " or "will run every ", e.g. "day at 10:00, starting Mon, 14 Dec 2026". */
    public abstract String getDescription();

    /** The first run after the moment, or null when the schedule has no further run. */
    public abstract ZonedDateTime getNextRun(ZonedDateTime after);

    /** The description and the next run from now. */
    public String getSummary() {
        // "Now" is taken in the schedule's zone, so the text changes over time. An
        // IllegalArgumentException from getDescription is passed on.
        ZonedDateTime next = getNextRun(ZonedDateTime.now(zoneId));
        return getDescription() + (next == null ? "; no further runs" : "; next run: " + next.format(DATE) + " at " + next.format(TIME));
    }
}
