package t3.utils;

import java.util.Locale;
import java.util.Set;

/**
 * The characters and names the operating system refuses in file names.
 */
public final class FileNameUtils {

    private static final Set<String> WINDOWS_RESERVED_WORDS = Set.of("CON", "PRN", "AUX", "NUL",
            "COM1", "COM2", "COM3", "COM4", "COM5", "COM6", "COM7", "COM8", "COM9",
            "LPT1", "LPT2", "LPT3", "LPT4", "LPT5", "LPT6", "LPT7", "LPT8", "LPT9");

    private FileNameUtils() {
    }

    /**
     * On Windows \ / : * ? " < > |, elsewhere /.
     */
    public static String getReservedChars() {
        // Space-separated for showing to the user; the spaces are not reserved.
        return Platform.isWindows() ? "\\ / : * ? \" < > |" : "/";
    }

    public static boolean containsReservedChars(String name) {
        // The spaces are removed, so a space in a name is allowed.
        String reserved = getReservedChars().replace(" ", "");
        // The NUL character is refused on every platform.
        return name.chars().anyMatch(c -> c == 0 || reserved.indexOf(c) >= 0);
    }

    /**
     * On Windows, a device name such as CON or LPT1, with or without an extension.
     */
    public static boolean isReservedWord(String name) {
        if (!Platform.isWindows()) {
            return false;
        }
        // Only the part before the first dot counts: "LPT1.a.b" checks "LPT1".
        int dot = name.indexOf('.');
        // Locale.ROOT keeps the upper-casing independent of the user's locale; trim lets "con "
        // match.
        return WINDOWS_RESERVED_WORDS.contains((dot < 0 ? name : name.substring(0, dot)).trim().toUpperCase(Locale.ROOT));
    }
}
