package t3.f.schedule;

/**
 * Whether a job is about to run now or to be scheduled for later.
 */
public enum JobExecutionKind {
    JOB_EXECUTION("run", "Run"),
    JOB_SCHEDULING("schedule", "Schedule");

    /**
     * The lowercase verb suits running text and the capitalised title suits headings, e.g. "run"
     * and "Run".
     */
    final String verb;
    final String title;

    JobExecutionKind(String verb, String title) {
        this.verb = verb;
        this.title = title;
    }
}
