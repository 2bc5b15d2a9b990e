/*
 * Executor for the shell binary, created from a connection's shell settings or from a bare path.
 * Path validation, option probing and version detection all run in the ToolExecutor constructor,
 * and ShellCommand supplies the per-run common arguments.
 */
package app.tool;

import t3.status.ShellStatusProvider;
import t3.utils.connman.ConnectionEntry;
import t3.utils.shell.ShellSettings;
import t3.utils.shell.ShellSettingsException;

public class MongoShell extends ShellCommand implements ShellStatusProvider {

    public static MongoShell fromSettings(ConnectionEntry connection) throws ToolException, ShellSettingsException {
        ShellSettings shellSettings = connection.getShellSettings();
        return create(shellSettings.getExecutablePath(), shellSettings.getVersionString());
    }

    public static MongoShell fromPath(String path) throws ToolException {
        // A null version makes the base constructor detect the version by running the executable.
        return create(path, null);
    }

    public static MongoShell create(String path, String version) throws ToolException {
        return new MongoShell(path, version);
    }

    private MongoShell(String executable, String userVersion) throws ToolException {
        super(executable, userVersion);
    }

}
