/*
 * Hands out shared colours. Colours for an RGB value are cached, so equal values return one Color
 * object. The named colours ask the Theme by key, falling back either to a cached RGB colour or to
 * a system colour of the default display.
 */
package t3.utils.gui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.theming.Theme;

/**
 * Shared colours: one {@link Color} per RGB value, and the program's named colours.
 */
public final class Colors {

    private static final Map<RGB, Color> CACHE = new HashMap<>();

    private Colors() {
    }

    public static synchronized Color getColor(RGB rgb) {
        // RGB compares by value, so rgb(0, 0, 0) called twice returns the same Color.
        return CACHE.computeIfAbsent(rgb, Color::new);
    }

    public static Color rgb(int red, int green, int blue) {
        return getColor(new RGB(red, green, blue));
    }

    public static Color getSelectionForeground() {
        return system(SWT.COLOR_LIST_SELECTION_TEXT);
    }

    public static Color getSelectionBackground() {
        return system(SWT.COLOR_LIST_SELECTION);
    }

    /**
     * Search matches.
     */
    public static Color getHighlightForeground() {
        return Theme.getColor("highlight-text", rgb(0, 0, 0));
    }

    public static Color getHighlightBackground() {
        return Theme.getColor("highlight-background", rgb(255, 230, 120));
    }

    public static Color getToolBarForeground() {
        // The fallback is the system widget foreground, so the toolbar follows the platform when
        // the theme has no "text" entry.
        return Theme.getColor("text", system(SWT.COLOR_WIDGET_FOREGROUND));
    }

    /**
     * A control under a drag that it accepts.
     */
    public static Color getDropHighlight() {
        return Theme.getColor("drop-highlight", rgb(210, 228, 250));
    }

    /**
     * System colours come from the display and are not put in the cache.
     */
    private static Color system(int id) {
        return Display.getDefault().getSystemColor(id);
    }
}
