package t3.tasks;

/**
 * A saved CSV import: the CSV import tab's job.
 */
public class TaskFileResource extends TaskDocument {

    public TaskFileResource(String name, Object job) {
        // Adds nothing to TaskDocument; the class itself marks the kind, which TasksTab dispatches
        // on and shows as the Kind column.
        super(name, job);
    }
}
