package t3.utils.gui.theming;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.Colors;

/**
 * The colours of the dark theme by name. While it is off, a named colour is the given default
 * (null without one), so the controls keep their system colours.
 */
public final class Theme {

    /**
     * Holds no state; every colour lookup is static.
     */
    private static final Theme CURRENT = new Theme();

    /**
     * Unmodifiable; a name not listed gives the fallback even in dark mode.
     */
    private static final Map<String, RGB> DARK = Map.of(
        "text", new RGB(220, 220, 220),
        "text-alternate", new RGB(160, 160, 160),
        "text-placeholder", new RGB(127, 127, 127),
        "primary-background", new RGB(43, 43, 43),
        "alternate-background", new RGB(50, 50, 52),
        "panel-background", new RGB(56, 56, 58),
        "smooth-border", new RGB(80, 80, 80),
        "links", new RGB(104, 151, 237),
        "highlight-background", new RGB(110, 90, 20),
        "drop-highlight", new RGB(40, 70, 110));

    private Theme() {
    }

    /**
     * The active theme, as the controls' theme is applied from it.
     */
    public static Theme current() {
        return CURRENT;
    }

    public static Color getColor(String name) {
        return getColor(name, null);
    }

    public static Color getColor(String name, Color fallback) {
        // The dark flag is read on every call, so colours follow ThemeSettings once init has run.
        RGB rgb = ThemeSettings.INSTANCE.isDark() ? DARK.get(name) : null;
        // With a null fallback, light mode or an unknown name gives null.
        return rgb == null ? fallback : Colors.getColor(rgb);
    }

    public static Color get(String name, Color fallback) {
        return getColor(name, fallback);
    }

    public static Color getColorOrDefault(String name, Color fallback) {
        return getColor(name, fallback);
    }

    public static Color background() {
        // In light mode the system widget background is returned, so controls look as without a
        // theme.
        return getColor("primary-background", Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
    }

    public static Color panelBackground() {
        return getColor("panel-background", Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
    }
}
