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

    private static final CrashTracker INSTANCE = new CrashTracker();

    private CrashTracker() {
    }

    public static CrashTracker getInstance() {
        return INSTANCE;
    }

    /** Removes the crash file of the last run; true when there was one. */
    public boolean removeCrashFile() {
        try {
            return Files.deleteIfExists(Settings.getFolder().resolve("crash"));
        } catch (IOException e) {
            Logger.warn(e, "Could not remove the crash file");
            return false;
        }
    }
}
