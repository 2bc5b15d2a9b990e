package t3.utils.tasks;

/**
 * How a task shows its progress.
 */
public enum TaskOption {
    /** The progress follows the title. */
    PROGRESS_IN_TITLE,
    /** The progress follows the description. */
    ADD_PROGRESS_AT_END,
    /** Only the percentage is shown, not the counts. */
    SHOW_PROGRESS_PERCENTAGE_ONLY,
    /** The progress is the number of finished child tasks; the task finishes with its last child. */
    PROGRESS_AS_NUM_OF_FINISHED_CHILDREN,
    /** The description is kept when the task finishes. */
    NO_DONE_MESSAGE_IN_DESCRIPTION,
    /** No amount is known; no progress is shown. */
    INDETERMINATE_PROGRESS
}
