package t3.common.diagnostics.crash;

import java.io.IOException;
import java.nio.file.Files;

import org.pmw.tinylog.Logger;

import t3.utils.settings.Settings;

/**
 * Tells at start-up whether the last run ended without shutting down: it left its crash file in
 * the settings folder.
 */
public final class CrashTracker {

    /**
     * Created eagerly at class load; the private constructor keeps this the only instance.
     */
    private static final CrashTracker INSTANCE = new CrashTracker();

    private CrashTracker() {
    }

    public static CrashTracker getInstance() {
        return INSTANCE;
    }

    /** Writes this run's crash file; it stays if the run ends without shutting down. */
    public void createCrashFile() {
        // A failed write is only logged so start-up goes on, but the next run then finds no crash
        // file from this one.
        try {
            Files.write(Settings.getFolder().resolve("crash"), new byte[0]);
        } catch (IOException e) {
            Logger.warn(e, "Could not write the crash file");
        }
    }

    /** Removes the crash file of the last run (or of this one as it ends normally); true when there was one. */
    public boolean removeCrashFile() {
        try {
            // deleteIfExists gives false when no file was there, so a missing file reads as a
            // clean last run.
            return Files.deleteIfExists(Settings.getFolder().resolve("crash"));
        } catch (IOException e) {
            Logger.warn(e, "Could not remove the crash file");
            return false;
        }
    }
}
