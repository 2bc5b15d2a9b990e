package t3.f.schedule;

/**
 * A tab that edits a saved job (task) through a {@link JobDialog}.
 */
public interface JobHost {

    /**
     * The saved task behind the tab changed in the task list.
     */
    default void refresh() {
        // Refresh only calls resetJob by default, so a tab overriding resetJob alone also reacts
        // to a refresh.
        resetJob();
    }

    /**
     * Drops the saved baseline, so the tab's job counts as unsaved.
     */
    default void resetJob() {
    }
}
