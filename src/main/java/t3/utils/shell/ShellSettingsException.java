package t3.utils.shell;

/**
 * The shell settings don't lead to a usable executable.
 */
public class ShellSettingsException extends Exception {

    /**
     * Checked, so every caller of getExecutablePath has to handle an unusable executable.
     */
    public ShellSettingsException(String message) {
        super(message);
    }
}
