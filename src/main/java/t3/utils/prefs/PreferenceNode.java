/*
 * Keeps one properties file in memory. The constructor loads it once, and readers look values up
 * in that loaded copy. Each put changes the copy and then rewrites the whole file through flush.
 * Reads and writes lock the node, so concurrent puts do not interleave their file writes.
 */
package t3.utils.prefs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

/**
 * A named group of preferences kept in a properties file of the settings folder. Values are
 * read from the file when the node is made; each put writes the file.
 */
public class PreferenceNode {

    private final Path file;

    private final Properties values = new Properties();

    /**
     * A missing or unreadable file leaves the node empty; read errors are only logged.
     */
    PreferenceNode(Path file) {
        this.file = file;
        if (Files.isRegularFile(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                Logger.error(e, "Could not read the preferences {}", file);
            }
        }
    }

    public synchronized String get(String key, String defaultValue) {
        return values.getProperty(key, defaultValue);
    }

    public synchronized int get(String key, int defaultValue) {
        try {
            String value = values.getProperty(key);
            // An absent key, or a value such as "abc" that is not an int, gives the default.
            return value == null ? defaultValue : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = get(key, (String) null);
        // Boolean.parseBoolean counts only "true", in any case, as true, so a stored "yes" reads
        // as false.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public synchronized void put(String key, String value) {
        // A null value removes the key instead of storing it.
        if (value == null) {
            values.remove(key);
        } else {
            values.setProperty(key, value);
        }
        flush();
    }

    public void put(String key, int value) {
        put(key, Integer.toString(value));
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        put(key, Boolean.toString(value));
    }

    /**
     * Stores the numbers comma-separated.
     */
    public void putInts(String key, int[] numbers) {
        // For example, {1, 2, 3} is stored as "1,2,3", and an empty array stores an empty string.
        put(key, Arrays.stream(numbers).mapToObj(Integer::toString).collect(Collectors.joining(",")));
    }

    public synchronized void flush() {
        try (OutputStream out = Files.newOutputStream(file)) {
            // IO failures are logged, not thrown, so callers cannot tell that the save failed.
            values.store(out, null);
        } catch (IOException e) {
            Logger.error(e, "Could not save the preferences {}", file);
        }
    }
}
