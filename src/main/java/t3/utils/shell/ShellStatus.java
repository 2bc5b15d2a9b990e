package t3.utils.shell;

import org.bson.Document;

/**
 * The state of a shell session after a command, as its helper script reports it: the current
 * database and the status document.
 */
public final class ShellStatus {

    /** Marks text that the program itself adds to the output. */
    public static final ShellStatus INFO = new ShellStatus(new Document());

    private final Document status;

    public ShellStatus(Document status) {
        this.status = status;
    }

    /**
     * Null when the document has no "database" key, which is always the case for INFO.
     */
    public String getDatabase() {
        return status.getString("database");
    }

    public Document getStatus() {
        return status;
    }

    @Override
    public String toString() {
        // The JSON follows the prefix directly, so INFO prints as "ShellStatus{}".
        return "ShellStatus" + status.toJson();
    }
}
