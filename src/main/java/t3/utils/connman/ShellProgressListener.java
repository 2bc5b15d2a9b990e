package t3.utils.connman;

/**
 * Told of the steps a shell session takes while it connects.
 */
public interface ShellProgressListener {

    void taskStarted(String message);

    /**
     * Both flags describe the step the message names: done, failed or cancelled.
     */
    void taskFinished(String message, boolean succeeded, boolean cancelled);

}
