/*
 * A JFace styler that overlays a fixed font and colours onto the ranges of a styled string it is
 * applied to.
 */
package t3.utils.gui;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.TextStyle;

/**
 * A styled-text style of a font and colours; null parts are left as they are.
 */
public class TextStyler extends StyledString.Styler {

    private final Font font;
    private final Color foreground;
    private final Color background;

    public TextStyler(Font font) {
        this(font, null, null);
    }

    public TextStyler(Font font, Color foreground, Color background) {
        this.font = font;
        this.foreground = foreground;
        this.background = background;
    }

    @Override
    public void applyStyles(TextStyle style) {
        // Each part is applied only when set, so a font-only styler keeps whatever foreground and
        // background the text already has.
        if (font != null) {
            style.font = font;
        }
        if (foreground != null) {
            style.foreground = foreground;
        }
        if (background != null) {
            style.background = background;
        }
    }
}
