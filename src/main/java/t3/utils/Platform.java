package t3.utils;

import java.util.Locale;

/**
 * The operating system the program runs on.
 */
public final class Platform {

    /**
     * Read once when the class loads. A missing property gives "" and makes every check false.
     */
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
        return isMac() && macVersion()[0] >= 12;
    }

    /**
     * True on macOS 10.15 (Catalina) and earlier.
     */
    public static boolean isMacCatalinaOrEarlier() {
        int[] version = macVersion();
        // The version is parsed even off macOS, but it counts only when isMac holds. For example,
        // "10.15.7" gives [10, 15] and true, and "11.2" gives false.
        return isMac() && (version[0] < 10 || version[0] == 10 && version[1] <= 15);
    }

    /** Major and minor of os.version; 0 where it is not a number. */
    private static int[] macVersion() {
        // Missing parts stay 0: "12" gives [12, 0].
        String[] parts = System.getProperty("os.version", "0").split("\\.");
        int[] version = new int[2];
        for (int i = 0; i < 2 && i < parts.length; i++) {
            try {
                version[i] = Integer.parseInt(parts[i]);
            } catch (NumberFormatException e) {
                version[i] = 0;
            }
        }
        return version;
    }
}
