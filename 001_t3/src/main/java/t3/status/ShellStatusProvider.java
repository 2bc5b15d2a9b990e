package t3.status;

import org.bson.Document;

import t3.utils.shell.ShellStatus;

/**
 * Turns the status document that a shell session's helper script reports into a ShellStatus.
 */
@FunctionalInterface
public interface ShellStatusProvider {

    ShellStatus createStatus(Document status);
}
