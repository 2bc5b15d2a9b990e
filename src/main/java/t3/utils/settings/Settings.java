package t3.utils.settings;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.pmw.tinylog.Logger;

/**
 * The user's settings folder and the program-wide properties. The folder is
 * {@code ~/.backend}, or the folder the system property {@code t3.settings.folder} names.
 */
public final class Settings {

    public static final String FOLDER_PROPERTY = "t3.settings.folder";

    private Settings() {
    }

    /**
     * Read afresh on each call, so setting the system property later moves where nodes and files
     * are found.
     */
    public static Path getFolder() {
        String folder = System.getProperty(FOLDER_PROPERTY);
        // The system property wins; a relative path resolves against the working directory.
        Path path = folder != null ? Paths.get(folder) : Paths.get(System.getProperty("user.home"), ".backend");
        try {
            // Tried on every call; a failure is only logged, and the path is still returned.
            Files.createDirectories(path);
        } catch (IOException e) {
            Logger.error(e, "Could not create the settings folder {}", path);
        }
        return path;
    }

    /**
     * A system property, else the value in settings.properties of the settings folder, else null.
     */
    public static String getProperty(String name) {
        // A system property takes precedence over the file.
        String value = System.getProperty(name);
        if (value != null) {
            return value;
        }
        Path file = getFolder().resolve("settings.properties");
        // A missing file gives null without logging.
        if (!Files.isRegularFile(file)) {
            return null;
        }
        Properties properties = new Properties();
        // The file is reread on each call; nothing is cached.
        try (InputStream in = Files.newInputStream(file)) {
            properties.load(in);
        } catch (IOException e) {
            // After a read error, whatever was loaded before the error is used.
            Logger.error(e, "Could not read {}", file);
        }
        return properties.getProperty(name);
    }
}
