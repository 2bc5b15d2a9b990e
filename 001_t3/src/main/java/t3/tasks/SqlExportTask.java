package t3.tasks;

/**
 * A saved migration to SQL: the migration tab's job.
 */
public class SqlExportTask extends TaskDocument {

    public SqlExportTask(String name, Object job) {
        super(name, job);
    }

    public static SqlExportTask of(String name, Object job) {
        return new SqlExportTask(name, job);
    }
}
