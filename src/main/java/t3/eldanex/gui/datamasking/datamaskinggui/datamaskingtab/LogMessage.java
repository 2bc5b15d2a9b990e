/*
 * Holds a log text and an optional document or field id, whose LogIdType decides how flushLog
 * labels the id. Objects come only from the static factories. create accepts any type, withDocId
 * and withFieldId fix the type, and withoutId uses NONE with a null id.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Objects;

public class LogMessage {

    private final LogIdType type;
    private final String id;
    private final String message;

    public static LogMessage create(LogIdType type, String message, String id) {
        return new LogMessage(type, message, id);
    }

    public static LogMessage withDocId(String message, String id) {
        return new LogMessage(LogIdType.LOG_WITH_DOC_ID, message, id);
    }

    public static LogMessage withFieldId(String message, String id) {
        return new LogMessage(LogIdType.LOG_WITH_FIELD_ID, message, id);
    }

    public static LogMessage withoutId(String message) {
        return new LogMessage(LogIdType.NONE, message, null);
    }

    private LogMessage(LogIdType type, String message, String id) {

        // Every type except NONE needs a non-null id, otherwise a NullPointerException naming the
        // type is thrown. The message text itself may be null.
        if(type != LogIdType.NONE)
            Objects.requireNonNull(id,
                    String.format("id cannot be null for DMLogMessage of type %s", type.toString()));

        this.type = type;
        this.message = message;
        this.id = id;
    }

    public LogIdType getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getId() {
        return id;
    }
}
