package t3.utils.shell;

import t3.utils.mongoshell.BundledShell;
import t3.utils.mongoshell.PathShell;
import t3.utils.mongoshell.ShellExecutable;
import t3.utils.mongoshell.ShellVersion;

/**
 * The shell a connection uses: the executable choice and the version of a bundled shell.
 */
public final class ShellSettings {

    private final ShellExecutable executable;
    private final ShellVersion version;

    /**
     * Neither argument is checked, and version is read only when executable is a BundledShell.
     */
    public ShellSettings(ShellExecutable executable, ShellVersion version) {
        this.executable = executable;
        this.version = version;
    }

    public ShellType getShellType() {
        // A null executable fails both instanceof tests and is reported as CUSTOM.
        return executable instanceof BundledShell ? ShellType.BUNDLED : executable instanceof PathShell ? ShellType.PATH : ShellType.CUSTOM;
    }

    public String getExecutablePath() throws ShellSettingsException {
        return executable.getExecutablePath();
    }

    /** A bundled shell has a known version; any other is read from the executable. */
    public String getVersionString() {
        return executable instanceof BundledShell ? version.getVersionString() : ShellVersion.AUTO.getVersionString();
    }
}
