package t3.utils.sqlexport;

/**
 * A problem that keeps a job or unit from running, as the user reads it.
 */
public class JobError {

    public final String title;
    public final String description;

    public JobError(String title, String description) {
        this.title = title;
        this.description = description;
    }

    @Override
    public String toString() {
        // Only the description is shown; the title is left out.
        return description;
    }
}
