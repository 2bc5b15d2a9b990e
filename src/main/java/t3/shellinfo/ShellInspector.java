package t3.shellinfo;

import app.tool.MongoShell;
import app.tool.ToolException;
import t3.utils.connman.version.MongoVersion;

/**
 * What a shell executable reports about itself.
 */
public final class ShellInspector {

    /**
     * Set once by inspect; nothing else creates an instance.
     */
    public final MongoVersion versionInfo;

    private ShellInspector(MongoVersion versionInfo) {
        this.versionInfo = versionInfo;
    }

    /** Runs the shell to read its version; throws when it isn't a usable shell. */
    public static ShellInspector inspect(String executablePath) throws ToolException {
        // Any failure of the shell surfaces here as a ToolException.
        return new ShellInspector(MongoShell.fromPath(executablePath).getVersion());
    }
}
