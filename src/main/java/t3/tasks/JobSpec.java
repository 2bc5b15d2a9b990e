package t3.tasks;

/**
 * A saved collection import: the collection import tab's serialized job.
 */
public class JobSpec extends TaskDocument {

    /**
     * The job is kept as given; checks and runs use TaskDocument's ExportJob defaults.
     */
    public JobSpec(String name, Object job) {
        super(name, job);
    }
}
