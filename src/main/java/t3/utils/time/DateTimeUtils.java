package t3.utils.time;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import org.eclipse.swt.widgets.DateTime;

/**
 * Date and time conversions for SWT pickers.
 */
public final class DateTimeUtils {

    private DateTimeUtils() {
    }

    /** The picker's date and time (SWT months count from 0). */
    public static LocalDateTime toLocalDateTime(DateTime picker) {
        // For example, SWT month 0 becomes month 1, January.
        return LocalDateTime.of(picker.getYear(), picker.getMonth() + 1, picker.getDay(), picker.getHours(), picker.getMinutes(), picker.getSeconds());
    }

    public static ZonedDateTime atZone(LocalDateTime dateTime, String zoneId) {
        // ZoneId.of throws a DateTimeException for an unknown or malformed id.
        return dateTime.atZone(ZoneId.of(zoneId));
    }
}
