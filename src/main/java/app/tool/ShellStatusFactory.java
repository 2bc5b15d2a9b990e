package app.tool;

import t3.status.ShellStatusProvider;

/**
 * The "mongosh" executable. It gets the TLS arguments whatever its version, and it is the status
 * provider (and so the executable) of a mongosh session.
 */
public class ShellStatusFactory extends ShellCommand implements ShellStatusProvider {

    /**
     * Being this type makes ShellCommand leave out --retryWrites.
     */
    public ShellStatusFactory(String executable, String userVersion) throws ToolException {
        super(executable, userVersion);
    }
}
