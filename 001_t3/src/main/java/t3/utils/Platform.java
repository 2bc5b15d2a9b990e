package t3.utils;

import java.util.Locale;

/**
 * The operating system the program runs on.
 */
public final class Platform {

    private static final String OS = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);

    private Platform() {
    }

    public static boolean isWindows() {
        return OS.startsWith("windows");
    }

    public static boolean isMac() {
        return OS.startsWith("mac");
    }

    public static boolean isLinux() {
        return OS.startsWith("linux");
    }

    /**
     * True on macOS 12 (Monterey) and later.
     */
    public static boolean isMacOsMonterey() {
        if (!isMac()) {
            return false;
        }
        String version = System.getProperty("os.version", "0");
        try {
            return Integer.parseInt(version.split("\\.")[0]) >= 12;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
