package t3.task;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;

import t3.task.schedule.JobType;
import t3.tasks.TaskDocument;
import t3.utils.connman.store.ConnectionStore;
import t3.utils.state.StateHolder;

/**
 * A saved import or migration task: a TaskDocument that also keeps the form it was built or read
 * in, says whether its connections still exist, and answers the scheduler. The kinds override what
 * they run and confirm.
 */
public class Task extends TaskDocument {

    /**
     * Null until initialize() runs.
     */
    private Task original;

    private String sourcePath;

    public Task(String name) {
        this(name, null);
    }

    public Task(String name, Object spec) {
        super(name, spec);
    }

    /**
     * A task read back from the map that {@link #toMap()} wrote.
     */
    protected Task(Map map) {
        // Only the name is read. The job stays null, so each subclass restores its own state from
        // the map.
        this((String) map.get("name"));
    }

    /**
     * Keeps a copy of the task as built or read, before any change: {@link #getOriginal()}.
     */
    public void initialize() {
        // copy() is overridden by subclasses and reads their fields, so call this only after the
        // subclass constructor has finished.
        original = copy();
    }

    public Task getOriginal() {
        return original;
    }

    public Task copy() {
        // The copy shares the same job object.
        return new Task(getName(), getJob());
    }

    public <S> S getSpec() {
        return getJob();
    }

    /**
     * The folder or file the task imports from.
     */
    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getSourceName() {
        return sourcePath;
    }

    protected Map toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("name", getName());
        return map;
    }

    /**
     * Every connection the task names is still saved.
     */
    public boolean hasValidConnection() {
        // Null ids are skipped, and an empty list counts as valid.
        return getConnectionIds().stream().allMatch(id -> id == null || ConnectionStore.getInstance().getEntry(id) != null);
    }

    public boolean canOpen() {
        return hasValidConnection();
    }

    public boolean canRun() {
        return hasValidConnection();
    }

    public JobType getJobType() {
        // Kinds without a JobType return null.
        return null;
    }

    public String getDescription() {
        return getName();
    }

    public List getRelatedObjects() {
        return Collections.emptyList();
    }

    public List getArchiveItems() {
        return Collections.emptyList();
    }

    public boolean hasPendingArchives() {
        return false;
    }

    public boolean hasPendingTables() {
        return false;
    }

    /**
     * Opens the task's tab.
     */
    public void registerTask() {
    }

    public boolean canSchedule(Shell shell) {
        return true;
    }

    public StateHolder createStateHolder() {
        // Kinds without a state holder return null.
        return null;
    }
}
