/*
 * Holds one buffered log record: its level, its message and the time it was added. ActionLogger
 * turns it into a text line when it flushes.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Date;

/**
 * Represents a logged message
 */
class LogEntry {

    private final LogLevel level;
    private final LogMessage message;
    private final Date timestamp;

    LogEntry(LogLevel level, Date timestamp, LogMessage message) {
        this.level = level;
        this.message = message;
        this.timestamp = timestamp;
    }

    final LogLevel getLevel() {
        return level;
    }

    final LogMessage getMessage() {
        return message;
    }

    final Date getTimestamp() {
        return timestamp;
    }
}
