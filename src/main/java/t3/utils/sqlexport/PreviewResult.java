package t3.utils.sqlexport;

import java.util.List;
import java.util.function.Supplier;

import t3.utils.sqlexport.mongomappings.SqlRecordSession;

/**
 * What a migration to SQL started for one unit: its record session, its running task, and the
 * statements left to run after the data (read when asked).
 */
public class PreviewResult {

    private final SqlRecordSession recordSession;
    private final ExportTask task;
    /**
     * Held as a supplier so the list is read from the writer each time it is asked for, not fixed
     * when the result is built.
     */
    private final Supplier<List> followUps;

    public PreviewResult(SqlRecordSession recordSession, ExportTask task, Supplier<List> followUps) {
        this.recordSession = recordSession;
        this.task = task;
        this.followUps = followUps;
    }

    public SqlRecordSession getRecordSession() {
        return recordSession;
    }

    public ExportTask getTask() {
        return task;
    }

    /**
     * Each call reads the list again, so two calls during a run need not return the same list.
     */
    public List getPendingFollowUps() {
        return followUps.get();
    }
}
