/*
 * Life stages of a task; DONE, FAILED and CANCELLED end it.
 */
package t3.utils.tasks;

public enum TaskState {
    PENDING,
    RUNNING,
    DONE,
    FAILED,
    CANCELLED;

    public boolean isEnded() {
        return this == DONE || this == FAILED || this == CANCELLED;
    }
}
