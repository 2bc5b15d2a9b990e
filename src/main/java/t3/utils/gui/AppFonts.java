/*
 * Creates fonts lazily and caches one per FontKey. The first request for a key builds a bold font
 * from the display's system font, and later requests return that same Font.
 */
package t3.utils.gui;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * The fonts of {@link FontKey}, made once per program run.
 */
public final class AppFonts {

    private static final Map<FontKey, Font> FONTS = new EnumMap<>(FontKey.class);

    private AppFonts() {
    }

    public static synchronized Font get(FontKey key, Display display) {
        return FONTS.computeIfAbsent(key, k -> {
            FontData data = display.getSystemFont().getFontData()[0];
            // The height is scaled by 1.2 and rounded; a 9 pt system font gives round(10.8) = 11
            // pt.
            return new Font(display, data.getName(), Math.round(data.getHeight() * 1.2f), SWT.BOLD);
        });
    }
}
