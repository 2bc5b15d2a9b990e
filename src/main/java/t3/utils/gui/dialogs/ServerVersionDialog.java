package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;

import t3.utils.connman.version.MongoVersion;

/**
 * Asks for the MongoDB version of a server that did not tell it, e.g. "4.4" or "6.0.3".
 */
public class ServerVersionDialog extends InputDialog {

    public ServerVersionDialog(Shell parent, String title) {
        // The validator keeps OK disabled while the trimmed text does not parse as a version, so
        // OK only ever closes with a readable version.
        super(parent, title, "The server's version could not be read. Enter its MongoDB version (for example 6.0):", "",
            text -> MongoVersion.parse(text.trim()) == null ? "Enter a version such as 4.4 or 6.0.3." : null);
    }

    public MongoVersion getServerVersion() {
        // Trimmed as in the validator, so any text it accepted parses here too.
        return MongoVersion.parse(getValue().trim());
    }
}
