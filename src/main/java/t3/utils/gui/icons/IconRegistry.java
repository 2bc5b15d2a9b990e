/*
 * Gives static access to icon images and descriptions through one shared instance, which forwards
 * each lookup to the theme given to setTheme.
 */
package t3.utils.gui.icons;

import org.eclipse.swt.graphics.Image;

/**
 * Facade over the active icon theme.
 */
public class IconRegistry {

    public static final IconRegistry INSTANCE = new IconRegistry();

    private IconTheme theme;

    private IconRegistry() {
    }

    public void setTheme(IconTheme theme) {
        this.theme = theme;
    }

    public static Image getImage(IconKey key) {
        return getImage(key, true);
    }

    public static Image getImage(IconKey key, boolean cached) {
        return INSTANCE.resolveTheme().getImage(key, cached);
    }

    public static String getDescription(IconKey key) {
        return INSTANCE.resolveTheme().getDescription(key);
    }

    private IconTheme resolveTheme() {
        // With no theme set, a new LightIconTheme is built on each call rather than stored.
        return theme != null ? theme : new LightIconTheme();
    }
}
