package t3.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.pmw.tinylog.Logger;

import t3.utils.settings.Settings;

/**
 * The folder "logs" of the settings folder, for the log files of migrations and exports.
 */
public final class LogFiles {

    private LogFiles() {
    }

    /**
     * The path of the named log file; null when the folder cannot be made.
     */
    public static Path getLogPath(String fileName) {
        Path folder = Settings.getFolder().resolve("logs");
        try {
            // createDirectories does nothing when the folder exists, so this runs on every call.
            // On failure the error is logged and callers get null.
            Files.createDirectories(folder);
        } catch (IOException e) {
            Logger.error(e, "Could not create the log folder {}", folder);
            return null;
        }
        return folder.resolve(fileName);
    }
}
