package t3.utils.sqlexport.mongomappings;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

import t3.utils.sqlexport.schema.SqlTable;

/**
 * One run of a migration to SQL: hands out the row keys of each table, going on from the keys a
 * previous run saved, and writes the run's log.
 */
public class SqlRecordSession {

    private final String name;
    private final File logFile;
    private final Map<String, Long> idMap = new HashMap<>();
    private BufferedWriter log;

    /**
     * @param savedIds the last key of each table (by name) of a previous run, or empty
     */
    public SqlRecordSession(String name, File logFile, Map savedIds) {
        this.name = name;
        this.logFile = logFile;
        // Null is taken as empty.
        if (savedIds != null) {
            idMap.putAll(savedIds);
        }
    }

    public String getName() {
        return name;
    }

    /** The next key of the table's rows. */
    public synchronized long nextKey(SqlTable table) {
        // The first key of an unknown table is 1, otherwise the last key plus one: a saved 41
        // gives 42. Counters are kept by table name, so tables with the same name share one.
        return idMap.merge(table.getName(), 1L, Long::sum);
    }

    /** The last key handed out of each table, by table name. */
    public synchronized Map<String, Long> getIdMap() {
        // A copy, so callers can't change the counters.
        return new HashMap<>(idMap);
    }

    /** Appends a line to the log file (none when the session has no file). */
    public synchronized void log(String line) throws IOException {
        if (logFile == null) {
            return;
        }
        if (log == null) {
            // Opened on the first line only. APPEND keeps the lines of earlier runs, and the
            // session name heads each run's lines.
            log = Files.newBufferedWriter(logFile.toPath(), StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            log.write(name);
            log.newLine();
        }
        log.write(line);
        log.newLine();
    }

    public synchronized void close() throws IOException {
        if (log != null) {
            log.close();
            // Reset so that a later log() opens the file again and writes the header once more.
            log = null;
        }
    }
}
