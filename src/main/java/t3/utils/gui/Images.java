package t3.utils.gui;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.utils.gui.theming.ThemeSettings;

/**
 * Class-path images, read once and kept for the life of the program.
 */
public final class Images {

    private static final Map<String, Image> CACHE = new HashMap<>();

    private Images() {
    }

    /**
     * Null when there is no such image.
     */
    public static synchronized Image get(String path) {
        // A null result is not stored by computeIfAbsent, so a missing image is looked for again
        // on every call.
        return CACHE.computeIfAbsent(path, p -> {
            ImageData data = read(p);
            return data == null ? null : new Image(Display.getDefault(), data);
        });
    }

    public static synchronized Image getScaledImage(String path, int width, int height) {
        // Each size is cached under its own key, e.g. "save@32x32", but read from the plain path.
        return CACHE.computeIfAbsent(path + "@" + width + "x" + height, p -> {
            ImageData data = read(path);
            return data == null ? null : new Image(Display.getDefault(), data.scaledTo(width, height));
        });
    }

    /**
     * A bare name (no folder) is an icon of the active theme's 16x16 folder.
     */
    private static ImageData read(String name) {
        // E.g. "save" under a dark theme reads "t3/utils/Icons8/dark/16x16/save.png".
        String path = name.contains("/") ? name
            : "t3/utils/Icons8/" + (ThemeSettings.INSTANCE.isDark() ? "dark" : "light") + "/16x16/" + name + ".png";
        try (InputStream in = Images.class.getClassLoader().getResourceAsStream(path)) {
            if (in != null) {
                return new ImageData(in);
            }
            Logger.warn("Image not found: {}", path);
        } catch (Exception e) {
            Logger.warn(e, "Cannot read image {}", path);
        }
        return null;
    }
}
