package t3.common.lic.store;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.pmw.tinylog.Logger;

import t3.utils.settings.Settings;

/**
 * The licence data kept on this computer, in licence.properties under the folder the system
 * property t3.licence.dir names (by default licence in the settings folder): the licence key, the
 * trial key, the account's sign-in and its usage certificate.
 */
public final class LicenseStore {

    public static final String LICENSE_KEY = "license.key";
    public static final String TRIAL_KEY = "trial.key";
    public static final String ACCOUNT_TOKEN = "account.token";
    public static final String ACCOUNT_NAME = "account.name";
    public static final String ACCOUNT_EMAIL = "account.email";
    public static final String USAGE_CERTIFICATE = "usage.certificate";

    private static final LicenseStore INSTANCE = new LicenseStore();

    private LicenseStore() {
    }

    public static LicenseStore getInstance() {
        return INSTANCE;
    }

    /**
     * Resolved on every access, so a change to t3.licence.dir takes effect on the next get or put.
     */
    private static Path file() {
        String dir = System.getProperty("t3.licence.dir");
        return (dir != null ? Paths.get(dir) : Settings.getFolder().resolve("licence"))
                .resolve("licence.properties");
    }

    /**
     * Every call reads the file afresh and nothing is cached, so a change made to the file is seen
     * on the next get.
     */
    private synchronized Properties load() {
        Properties properties = new Properties();
        Path file = file();
        // A missing or unreadable file gives an empty store; a read error is only logged, and
        // every entry then reads as absent.
        if (Files.isReadable(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                Logger.warn(e, "Cannot read the licence store");
            }
        }
        return properties;
    }

    /**
     * load takes the same lock as put, so within this process a get waits until a running put has
     * written the file.
     */
    public String get(String name) {
        return load().getProperty(name);
    }

    /** Stores the value, or removes the entry when it is null. */
    public synchronized void put(String name, String value) {
        // Read, change and write happen under one lock, so two puts in this process don't lose
        // each other's entries.
        Properties properties = load();
        if (value == null) {
            properties.remove(name);
        } else {
            properties.setProperty(name, value);
        }
        Path file = file();
        try {
            Files.createDirectories(file.getParent());
            // The whole file, every entry included, is rewritten on each put.
            try (OutputStream out = Files.newOutputStream(file)) {
                properties.store(out, null);
            }
        } catch (IOException e) {
            // Unlike a failed read, a failed write is not swallowed: the caller gets an
            // IllegalStateException.
            throw new IllegalStateException("Cannot write the licence store " + file, e);
        }
    }
}
