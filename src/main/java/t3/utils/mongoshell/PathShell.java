/*
 * Searches the PATH entries in order and returns the first one holding an executable mongo, or
 * mongo.exe on Windows, throwing ShellSettingsException when none does.
 */
package t3.utils.mongoshell;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import t3.utils.shell.ShellSettingsException;

/**
 * The "mongo" executable found on the PATH environment variable.
 */
public final class PathShell extends ShellExecutable {

    @Override
    public String getExecutablePath() throws ShellSettingsException {
        String name = ShellExecutables.executableName("mongo");
        // With PATH unset, splitting "" yields one empty entry, which the check below skips, so
        // the loop ends in the throw.
        for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
            Path candidate = Paths.get(dir, name);
            if (!dir.isEmpty() && Files.isExecutable(candidate)) {
                return candidate.toString();
            }
        }
        throw new ShellSettingsException("No '" + name + "' executable was found on the PATH");
    }

    @Override
    public boolean equals(Object o) {
        // The class has no state, so every instance is equal and all hash by the class.
        return o instanceof PathShell;
    }

    @Override
    public int hashCode() {
        return PathShell.class.hashCode();
    }
}
