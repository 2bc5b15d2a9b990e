package t3.task.schedule;

/**
 * The kinds of saved task that the scheduler runs.
 */
public enum JobType {

    BSON_ARCHIVE_IMPORT,

    /**
     * Returned by MigrationToSqlTask.getJobType.
     */
    MIGRATION_TO_SQL,

    /**
     * Returned by MigrationFromSqlTask.getJobType.
     */
    MIGRATION_FROM_SQL
}
