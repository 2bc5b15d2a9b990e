package t3.utils.gui.theming;

import org.eclipse.swt.widgets.Display;

/**
 * Whether the program draws its own dark theme. It follows the system's dark mode.
 */
public final class ThemeSettings {

    public static final ThemeSettings INSTANCE = new ThemeSettings();

    public static final ThemeSettings current = INSTANCE;

    /**
     * False until init runs, so lookups before it give the light defaults.
     */
    private boolean dark;

    private ThemeSettings() {
    }

    public void init(Display display) {
        // Taken once; a later change of the system's mode is seen only when init runs again.
        dark = Display.isSystemDarkTheme();
    }

    public boolean isDark() {
        return dark;
    }

    /**
     * All the getters return the same flag.
     */
    public boolean isDarkTheme() {
        return dark;
    }

    /**
     * Controls get the theme's colours (only the dark theme has its own).
     */
    public boolean isEnabled() {
        return dark;
    }

    public boolean isThemed() {
        return dark;
    }

    public boolean useAlternateBackground() {
        return dark;
    }
}
