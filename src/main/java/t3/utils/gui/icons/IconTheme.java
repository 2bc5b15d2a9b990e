package t3.utils.gui.icons;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

/**
 * Base of the icon themes: maps every key to a class-path image under the theme's folder
 * ({@code <folder>16x16/<Key>.png}); subclasses replace single entries after calling
 * {@link #fillIconMap()}.
 */
public abstract class IconTheme {

    /**
     * Key to class-path location. Empty means not loaded yet, which getImage and getDescription
     * check before use.
     */
    protected final Map<IconKey, String> iconMap = new EnumMap<>(IconKey.class);

    /**
     * Only images read with cached=true; these belong to the theme.
     */
    private final Map<IconKey, Image> images = new EnumMap<>(IconKey.class);

    /**
     * Class-path folder of the theme, ending in a slash.
     */
    protected abstract String getIconFolder();

    protected void fillIconMap() {
        for (IconKey key : IconKey.values()) {
            // For example a folder "icons/" and a key named K give "icons/16x16/K.png".
            iconMap.put(key, getIconFolder() + "16x16/" + key.name() + ".png");
        }
    }

    /**
     * Builds the key map; images are read on first use.
     */
    public void load() {
        // Clearing first means entries a subclass replaced are rebuilt from scratch; images
        // already cached are kept.
        iconMap.clear();
        fillIconMap();
    }

    /**
     * A cached image belongs to the theme; an uncached one belongs to the caller, who disposes
     * it. Null when the theme has no image for the key.
     */
    public Image getImage(IconKey key, boolean cached) {
        if (iconMap.isEmpty()) {
            load();
        }
        if (!cached) {
            return read(key);
        }
        Image image = images.get(key);
        // A disposed cached image is read again and replaces the old entry.
        if (image == null || image.isDisposed()) {
            image = read(key);
            // A missing image is not cached, so every later call tries the class path again.
            if (image != null) {
                images.put(key, image);
            }
        }
        return image;
    }

    /**
     * The class-path location of the key's image.
     */
    public String getDescription(IconKey key) {
        if (iconMap.isEmpty()) {
            load();
        }
        return iconMap.get(key);
    }

    private Image read(IconKey key) {
        String path = iconMap.get(key);
        if (path == null) {
            return null;
        }
        // Looked up through this base class's loader with a path relative to the class-path root,
        // whatever the subclass.
        try (InputStream in = IconTheme.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                Logger.warn("Icon not found: {}", path);
                return null;
            }
            // The image is decoded fully here, before the stream is closed.
            return new Image(Display.getDefault(), in);
        } catch (Exception e) {
            Logger.warn(e, "Cannot read icon {}", path);
            return null;
        }
    }
}
