package t3.status;

import org.bson.Document;

import t3.utils.shell.ShellStatus;

/**
 * The shell executable that a session runs (app.tool.MongoShell or app.tool.ShellStatusFactory);
 * it turns the status document that the session's helper script reports into a ShellStatus.
 */
public interface ShellStatusProvider {

    /**
     * Wraps the document as it is. An implementation may override this to build its status another
     * way.
     */
    default ShellStatus createStatus(Document status) {
        return new ShellStatus(status);
    }
}
