/*
 * Wraps a path the user chose; getPath shows it as typed, and getExecutablePath refuses it when it
 * is null or blank.
 */
package t3.utils.mongoshell;

import t3.utils.shell.ShellSettingsException;

/**
 * A "mongo" or "mongosh" executable at a path the user chose.
 */
public final class CustomShell extends ShellExecutable {

    private final String path;

    CustomShell(String path) {
        this.path = path;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getExecutablePath() throws ShellSettingsException {
        // Whitespace-only text such as "  " counts as blank.
        if (path == null || path.isBlank()) {
            throw new ShellSettingsException("No shell executable has been chosen");
        }
        return path;
    }

    @Override
    public boolean equals(Object o) {
        // Paths compare as exact strings, so one file spelled two ways gives two unequal shells.
        return o instanceof CustomShell && path.equals(((CustomShell) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
