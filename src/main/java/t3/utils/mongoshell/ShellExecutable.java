package t3.utils.mongoshell;

import t3.utils.shell.ShellSettingsException;

/**
 * Where the shell executable comes from: bundled with the program, found on PATH, or a path the
 * user chose.
 */
public abstract class ShellExecutable {

    /** The path as the user sees it; empty where the program finds it. */
    public String getPath() {
        // BundledShell and PathShell keep this empty value; CustomShell returns its path.
        return "";
    }

    /** The file to run; throws when it can't be found. */
    public abstract String getExecutablePath() throws ShellSettingsException;
}
