package t3.utils.connman;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Shell;

/**
 * One request to open a connection: the shell it was made from, what it opens, and who hears of
 * its outcome (the error, when it failed).
 */
public class ConnectionRequest {

    private final Shell shell;
    private Consumer<ConnectionRequest> listener;
    private Object target;
    /**
     * Null before finish, and null after it when the connect succeeded.
     */
    private Throwable error;

    public ConnectionRequest(Shell shell) {
        this.shell = shell;
    }

    public Shell getShell() {
        return shell;
    }

    public void setListener(Consumer<ConnectionRequest> listener) {
        this.listener = listener;
    }

    public Object getTarget() {
        return target;
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    public Throwable getError() {
        return error;
    }

    /**
     * Called by ConnectionManager once the connect ends, on its background thread. With no
     * listener set, nobody is told.
     */
    void finish(Throwable error) {
        this.error = error;
        if (listener != null) {
            listener.accept(this);
        }
    }
}
