/*
 * Collects log entries per thread while an action runs and then writes them out as formatted
 * lines. runLogged and runLoggedAndWrite put a fresh buffer in threadLogs for the current thread,
 * run the action, and call flushLog. flushLog turns each LogEntry into one timestamped line and
 * either sets it into a ScriptEditor on the UI thread or appends it to a BufferedWriter. The add
 * and log methods only write to the calling thread's buffer, so messages from threads the action
 * starts itself are not captured. runLoggedAsync does the same work on a CompletableFuture pool
 * thread.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.io.BufferedWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.utils.editor.script.ScriptEditor;
import t3.utils.swt.UiUtils;

public class ActionLogger {

    private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
    /**
     * Keyed by Thread, with a list of LogEntry as each value. Only the current thread's key is
     * ever read, added or removed, so each thread works on its own buffer.
     */
    private static final Map threadLogs = new ConcurrentHashMap<>();

    private ActionLogger() {
        // Utility class for logging operations
    }

    // -- Methods for adding log entries --

    public static void addInfoText(String message) {
        // Every add method follows this pattern: when no runLogged call is active on this thread
        // there is no buffer, and the message is dropped silently instead of failing.
        List buffer = (List) threadLogs.get( Thread.currentThread() );
        if ( buffer == null ) return;
        LogEntry entry = new LogEntry( LogLevel.INFO, new Date(), LogMessage.withoutId( message ) );
        buffer.add( entry );
    }

    public static void addInfo(LogMessage logMessage) {
        List buffer = (List) threadLogs.get( Thread.currentThread() );
        if ( buffer == null ) return;
        LogEntry entry = new LogEntry( LogLevel.INFO, new Date(), logMessage );
        buffer.add( entry );
    }

    public static void addWarningText(String message) {
        List buffer = (List) threadLogs.get( Thread.currentThread() );
        if ( buffer == null ) return;
        LogEntry entry = new LogEntry( LogLevel.WARNING, new Date(), LogMessage.withoutId( message ) );
        buffer.add( entry );
    }

    public static void addWarning(LogMessage logMessage) {
        List buffer = (List) threadLogs.get( Thread.currentThread() );
        if ( buffer == null ) return;
        LogEntry entry = new LogEntry( LogLevel.WARNING, new Date(), logMessage );
        buffer.add( entry );
    }

    public static void addErrorText(String message) {
        List buffer = (List) threadLogs.get( Thread.currentThread() );
        if ( buffer == null ) return;
        LogEntry entry = new LogEntry( LogLevel.ERROR, new Date(), LogMessage.withoutId( message ) );
        buffer.add( entry );
    }

    public static void addError(LogMessage logMessage) {
        List buffer = (List) threadLogs.get( Thread.currentThread() );
        if ( buffer == null ) return;
        LogEntry entry = new LogEntry( LogLevel.ERROR, new Date(), logMessage );
        buffer.add( entry );
    }

    public static void log(String message) {
        List buffer = (List) threadLogs.get( Thread.currentThread() );
        if ( buffer == null ) return;
        LogEntry entry = new LogEntry( LogLevel.LOG, new Date(), LogMessage.withoutId( message ) );
        buffer.add( entry );
    }

    public static void addLog(LogMessage logMessage) {
        List buffer = (List) threadLogs.get( Thread.currentThread() );
        if ( buffer == null ) return;
        LogEntry entry = new LogEntry( LogLevel.LOG, new Date(), logMessage );
        buffer.add( entry );
    }

    public static void runLoggedAsync(Object dest, Runnable unloggedAction) {
        Objects.requireNonNull(unloggedAction, "The action to be logged cannot be null");

        // Any exception from the action or from the destination check is caught here and sent to
        // the tinylog Logger. The future then completes with null, so the caller never sees the
        // failure.
        CompletableFuture.runAsync(() -> runLogged(dest, unloggedAction)).exceptionally(ex -> {
            Logger.error( ex );
            return null;
        });
    }


    public static void runLoggedAndWrite(Object dest, Runnable unloggedAction, boolean appendExistingText) {
        Objects.requireNonNull(unloggedAction, "The action to be logged cannot be null");

        // A new list replaces any buffer the thread already has. A nested runLogged on the same
        // thread therefore drops the outer entries, and once the inner flush removes the buffer,
        // any later outer messages are dropped too.
        threadLogs.put( Thread.currentThread(), new ArrayList() );
        unloggedAction.run();

        if (!((dest instanceof ScriptEditor) || (dest instanceof BufferedWriter)))
            throw new IllegalArgumentException("destination must be an Editor or a BufferedWriter");

        // flushLog has to run on the same thread as the action because it looks up the buffer by
        // the current thread.
        flushLog(dest, appendExistingText);
    }

    public static void runLogged(Object dest, Runnable unloggedAction) {
        runLoggedAndWrite(dest, unloggedAction, false);
    }

    private static void flushLog(Object dest, boolean append) {
        final String nl = System.getProperty("line.separator");
        Thread currentThread = Thread.currentThread();
        // When there is no buffer, nothing is written and dest is left as it was.
        List log = (List) threadLogs.remove(currentThread);

        if (log == null)
            return;

        List list = new ArrayList();
        for (LogEntry logEntry : (List<LogEntry>) log) {
            StringBuilder sb = new StringBuilder();

            Date timestamp = logEntry.getTimestamp();
            // With the pattern above, a warning with a field id becomes a line like "[timestamp]
            // [WARNING] (Field ID: a.b) text". There are two spaces between the timestamp and the
            // tag because "] " is followed by " [WARNING] ".
            sb.append("[").append(timestampFormat.format(timestamp)).append("] ");

            LogLevel level = logEntry.getLevel();

            // LOG has no case here, so LOG entries get no level tag and the message follows right
            // after the timestamp.
            switch (level) {
                case WARNING:
                    sb.append(" [WARNING] ");
                    break;
                case ERROR:
                    sb.append(" [ERROR] ");
                    break;
                case INFO:
                    sb.append(" [INFO] ");
                    break;
            }

            LogMessage logMessage = logEntry.getMessage();
            LogIdType type = logMessage.getType();

            // NONE has no case, so messages without an id get no id label.
            switch (type) {
                case LOG_WITH_DOC_ID:
                    sb.append("(Document ID: ").append(logMessage.getId()).append(") ");
                    break;

                case LOG_WITH_FIELD_ID:
                    sb.append("(Field ID: ").append(logMessage.getId()).append(") ");
                    break;
            }
            sb.append( logMessage.getMessage() );
            list.add(sb.toString());
        }

        try {
            // The editor is changed only on the UI thread. Its text is replaced unless append is
            // true and the current text is not blank; in that case the new lines go after a line
            // separator.
            if (dest instanceof ScriptEditor) {
                UiUtils.runInUiThread(() -> {
                    ScriptEditor editor = (ScriptEditor) dest;
                    String text = editor.getText();
                    String newText = String.join(nl, list);
                    if ( StringUtils.isNotBlank( text ) && append ) {
                        newText = text + nl + newText;
                    }
                    editor.setText( newText );
                });
            } else if (dest instanceof BufferedWriter) {
                // Each line is followed by newLine(). This method neither flushes nor closes the
                // writer, so the caller keeps ownership of it.
                BufferedWriter bw = (BufferedWriter) dest;
                for (CharSequence line : (List<CharSequence>) list) {
                    bw.append( line );
                    bw.newLine();
                }
            }
        } catch (Exception ex) {
            // Write failures are only logged, and runLogged returns normally.
            Logger.error( ex );
        } finally {
            threadLogs.remove( currentThread );
        }
    }
}
