package t3.utils;

import org.eclipse.swt.graphics.RGB;

/**
 * Colour values as stored in the settings.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    /**
     * "#rrggbb" or "rrggbb" as an RGB; null for anything else.
     */
    public static RGB toRgb(String colour) {
        if (colour == null) {
            return null;
        }
        String hex = colour.startsWith("#") ? colour.substring(1) : colour;
        // Exactly six hex digits; three-digit forms such as "#fff" give null.
        if (!hex.matches("[0-9a-fA-F]{6}")) {
            return null;
        }
        // Six hex digits fit in an int, so parseInt cannot overflow here.
        int value = Integer.parseInt(hex, 16);
        // Shifts bind tighter than &; "#1e90ff" gives RGB(30, 144, 255).
        return new RGB(value >> 16 & 0xff, value >> 8 & 0xff, value & 0xff);
    }
}
